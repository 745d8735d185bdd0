/*
 * A FrameLayout whose height comes from the width it is offered, divided by a width-to-height
 * ratio. The ratio is read from the FixedWHRatio styleable attribute or set at runtime through
 * setWHRatio. Every child is measured with exactly that width and height, so each child fills the
 * same box of that ratio.
 */
package cn.bridaren.shuidi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.bridaren.shuidi.R;

/**
 * 按照指定的宽高比 修改显示内容
 */
public class FixedWHRatioFrameLayout extends FrameLayout {
    private float whRatio = 1.0f;

    public FixedWHRatioFrameLayout(Context context) {
        super(context);
    }

    public FixedWHRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initByAttr(attrs);
    }

    public FixedWHRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initByAttr(attrs);
    }

    private void initByAttr(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray taArray = getContext().obtainStyledAttributes(attrs, R.styleable.FixedWHRatio);
            // Index 0 is the first attribute of the FixedWHRatio styleable array. If the attribute
            // is absent, the ratio stays 1f and the layout is square.
            whRatio = taArray.getFloat(0, 1f);
            taArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getMode(widthMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);
        MeasureSpec.getMode(heightMeasureSpec);
        //一般是根据宽来计算 子空间的宽高
        int destWidth = widthSize;
        // Only the offered width is used; the height spec is read but ignored. Example: a width of
        // 300 with a ratio of 1.5 gives a height of 200, with any fraction dropped by the int
        // cast.
        int destHeight = (int) (destWidth / whRatio);
        measureChildren(MeasureSpec.makeMeasureSpec(destWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(destHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(destWidth, destHeight);
    }

    public void setWHRatio(float wHRatio) {
        this.whRatio = wHRatio;
        // requestLayout makes onMeasure run again so the new ratio takes effect.
        requestLayout();
    }
}
