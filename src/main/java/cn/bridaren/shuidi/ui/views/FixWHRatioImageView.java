/*
 * Image view whose measured size keeps width divided by height equal to a ratio, read from XML or
 * set at runtime. onMeasure takes the side given exactly by its measure spec and derives the other
 * side from the ratio.
 */
package cn.bridaren.shuidi.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.cydevex.common_lib.R;

/**
 * 一个宽高比固定的ImageView
 * 必须设置宽还是高是确定可以变化的,符合下面中的一种
 * 1: 宽为match_parent,高为wrap_content
 * 2: 宽为固定值,高为wrap_content
 * 3: 宽为wrap_content,高为固定值
 */
public class FixWHRatioImageView extends ImageView {
    /**
     * Width divided by height; stays 1 when no attributes are given, as with the one-argument
     * constructor.
     */
    private float ratio = 1;

    public FixWHRatioImageView(Context context) {
        super(context);
    }

    public FixWHRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public FixWHRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }


    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FixedWHRatio);
            // Reads the first attribute of the styleable and falls back to 1 when it is unset.
            ratio = typedArray.getFloat(0, 1);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int w_mode = MeasureSpec.getMode(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int h_mode = MeasureSpec.getMode(heightMeasureSpec);
        // Exact width wins: width 300 and ratio 1.5 give height 200. With only the height exact,
        // height 200 gives width 300. In any other case the spec's width size is taken as the
        // width.
        if (w_mode == MeasureSpec.EXACTLY) {
            h = (int) (w / ratio);
        } else if (h_mode == MeasureSpec.EXACTLY) {
            w = (int) (h * ratio);
        } else {
            h = (int) (w / ratio);
        }
        setMeasuredDimension(w, h);
    }

    public void setWHRatio(float ratio) {
        this.ratio = ratio;
        // requestLayout makes onMeasure run again with the new ratio.
        requestLayout();
    }
}
