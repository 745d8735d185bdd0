package cn.cydevex.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SDActionSheet extends FrameLayout implements View.OnClickListener {

    public static interface OnItemClickListener {
        public void onItemClick(int position);
    }

    private OnItemClickListener listener;


    protected SDActionSheet() {
        super(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 拦截事件，以防下层UI获取事件
        return true;
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        hide();
        // Each item view must carry an Integer tag as its position; the listener, when set,
        // is notified of the click.
        if (listener != null) {
            listener.onItemClick((Integer) v.getTag());
        }
    }
}
