package cn.bridaren.shuidi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class MediaSelectorGridView extends GridView {

    public MediaSelectorGridView(Context context) {
        super(context);
    }

    public MediaSelectorGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaSelectorGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 　下面是处理因ScrollView 加载 GridView 导致GridView显示不全的问题
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int expandSpec = View.MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private OnTouchInvalidPositionListener mTouchInvalidPosListener;

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
    }

    /**
     * Only when a listener is set: a touch that lands on no item still goes through the grid's
     * normal handling, but the listener's return value decides whether the event counts as
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchInvalidPosListener == null) {
            return super.onTouchEvent(event);
        }

        if (!isEnabled()) {
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            return isClickable() || isLongClickable();
        }

        final int motionPosition = pointToPosition((int) event.getX(), (int) event.getY());
        if (motionPosition == INVALID_POSITION) {
            super.onTouchEvent(event);
            return mTouchInvalidPosListener.onTouchInvalidPosition(event.getActionMasked(), this);
        }

        return super.onTouchEvent(event);
    }

    /**
     * when touching the blank space in MediaSelectorGridView , this listener
     * will be called ,if it set.
     */
    public interface OnTouchInvalidPositionListener {
        /**
         * @return Return true if the listener has consumed the event, false
         * otherwise.
         */
        boolean onTouchInvalidPosition(int action, View gridView);
    }

}
