/*
 * ImageView forced into a square whose side is the smaller of the two offered sizes.
 */
package cn.bridaren.shuidi.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// Modes and the drawable are ignored, and super.onMeasure is never called. For example,
		// 300 by 200 gives 200 by 200, and a size of 0 in either spec gives 0 by 0.
		if (w > h) {
			w = h;
		} else {
			h = w;
		}

		setMeasuredDimension(w, h);
	}

}
