/*
 * FrameLayout holding one SurfaceView, created by every constructor, which is sized to the largest
 * 16:9 box that fits the offered width and height and placed at the frame's top-left corner.
 */
package cn.bridaren.shuidi.ui.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class PlayerFrameLayout extends FrameLayout {
	public SurfaceView surfaceView;

	public PlayerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSurface(context);
	}

	public PlayerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSurface(context);
	}

	public PlayerFrameLayout(Context context) {
		super(context);
		initSurface(context);
	}

	private void initSurface(Context context) {
		surfaceView = new SurfaceView(context);
		addView(surfaceView);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The surface fills the frame's own bounds, which onMeasure set to the 16:9 box.
		surfaceView.layout(0, 0, right - left, bottom - top);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int lw = MeasureSpec.getSize(widthMeasureSpec);
		int lwm = MeasureSpec.getMode(widthMeasureSpec);
		int lh = MeasureSpec.getSize(heightMeasureSpec);
		int lhm = MeasureSpec.getMode(heightMeasureSpec);

		float RATIO = 16.0f / 9.0f;

		float nRatio = (float) lw / lh;

		// Example: 1080x1920 gives a ratio of 0.5625, below 1.778, so the height becomes
		// 1080/1.778 = 607; 2000x1000 gives 2.0, so the width becomes 1777. A height of 0 makes
		// the ratio infinite or NaN, and both compare above RATIO, so the width becomes 0.
		if (Float.compare(nRatio, RATIO) > 0)
			lw = (int) (lh * RATIO);
		else
			lh = (int) (lw / RATIO);

		// Both specs are forced to EXACTLY whatever mode the parent gave, so the surface and the
		// frame take exactly this size.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(lw, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(lh, MeasureSpec.EXACTLY);
		surfaceView.measure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(lw, lh);
	}
}
