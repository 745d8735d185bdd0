/*
 * Image view whose measured height follows its width through a width-to-height ratio read from
 * XML.
 */
package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.bridaren.shuidi.R;

public class WhRatioImageView extends ImageView {

    private float ratio;
    private Context context;

    public WhRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readRatio(attrs);
    }

    private int toPixels(float in) {
        return new Float(in).intValue();
    }

    private void readRatio(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WhRatioImageView);
        // Reads attribute index 0 of the styleable, with 1.5 when the attribute is absent.
        ratio = a.getFloat(0, 1.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is width / ratio, truncated toward zero: width 300 with ratio 1.5 gives 200. The
        // height spec from the parent is not used.
        int height = toPixels((float) width / ratio);
        setMeasuredDimension(width, height);
    }
}
