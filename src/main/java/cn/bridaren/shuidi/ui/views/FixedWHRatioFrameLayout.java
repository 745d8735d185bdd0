/*
 * Frame layout whose height is always derived from its width and a width-to-height ratio, with
 * every child measured to exactly that size.
 */
package cn.bridaren.shuidi.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixedWHRatioFrameLayout extends FrameLayout {

    /**
     * Width divided by height. The default of 1.0 gives a square.
     */
    private float ratio = 1.0f;

    public FixedWHRatioFrameLayout(Context context) {
        super(context);
    }

    public FixedWHRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedWHRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The height spec and both modes are ignored. For example, a width of 500 at ratio 1.25
        // gives 400, and the int cast truncates any fraction.
        int measuredHeight = (int) (width / ratio);
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, measuredHeight);
    }

    public void setWHRatio(float ratio) {
        this.ratio = ratio;
        // requestLayout makes a changed ratio take effect on the next measure pass.
        requestLayout();
    }
}
