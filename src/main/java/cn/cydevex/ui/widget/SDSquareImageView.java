/*
 * An SDImageView that measures itself as a square, using only the sizes its parent offers and
 * never the image's own size.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SDSquareImageView extends SDImageView {
    public SDSquareImageView(Context context) {
        super(context);
    }

    public SDSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SDSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int W = MeasureSpec.getSize(widthMeasureSpec);
        int H = MeasureSpec.getSize(heightMeasureSpec);
        int Wmode = MeasureSpec.getMode(widthMeasureSpec);
        int Hmode = MeasureSpec.getMode(heightMeasureSpec);
        // A side whose mode is 0, MeasureSpec.UNSPECIFIED, takes the other side's size. Otherwise
        // the smaller size wins, so 200 wide EXACTLY and 150 high AT_MOST gives 150 by 150.
        if(Wmode != Hmode){
            if(Wmode == 0) {
                W = H;
            } else if (Hmode == 0) {
                H = W;
            }else if(W > H) {
                W = H;
            }else {
                H = W;
            }
        } else if(W > H) {
            W = H;
        }else {
            H = W;
        }
        setMeasuredDimension(W, H);
    }
}
