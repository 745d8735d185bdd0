/*
 * A FrameLayout whose height always follows its width. onMeasure takes the offered width, derives
 * the height as width divided by ratio, and measures every child at exactly that size, whatever
 * height the parent offered.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.cydevex.common_lib.R;

/**
 * 固定宽高比的FrameLayout。 直接用宽度来等比缩放高度
 */
public class FixedWHRatioFrameLayout extends FrameLayout {

    /**
     * Width over height; it stays 1 when the layout is built without an attribute set.
     */
    private float ratio = 1.0f;

    public FixedWHRatioFrameLayout(Context context) {
        super(context);
    }

    public FixedWHRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttrs(attrs);
    }

    public FixedWHRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttrs(attrs);
    }

    private void loadAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FixedWHRatio);
            ratio = ta.getFloat(R.styleable.FixedWHRatio_ratio, 1.0f);
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int W = MeasureSpec.getSize(widthMeasureSpec);
        final int Wmode = MeasureSpec.getMode(widthMeasureSpec);
        final int H = MeasureSpec.getSize(heightMeasureSpec);
        final int Hmode = MeasureSpec.getMode(heightMeasureSpec);

        // Example: width 300 with ratio 1.5 gives height 200, and a fractional result is truncated
        // toward zero.
        int calculatedHeight = (int) (1.0f*W/ratio);

        // Both specs become EXACTLY, so children are measured to the computed box whatever mode
        // the parent used.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(W, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(calculatedHeight,MeasureSpec.EXACTLY);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(W, calculatedHeight);
    }

    public void setWHRatio(float ratio) {
        this.ratio = ratio;
        // The new ratio takes effect on the next measure pass, which requestLayout schedules.
        requestLayout();
    }
}
