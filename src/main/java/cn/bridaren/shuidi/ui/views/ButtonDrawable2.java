package cn.bridaren.shuidi.ui.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Bitmap background drawn in nine parts: the corners keep the sizes given by the top, left,
 * bottom and right insets, the edges and the centre stretch. Zero insets stretch the whole bitmap.
 */
public class ButtonDrawable2 extends Drawable {
	private Bitmap bitmap;
	private int top, left, bottom, right;
	/**
	 * Filtering smooths the stretched edges and centre.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect src = new Rect();
	private final Rect dst = new Rect();

	/**
	 * The insets are in bitmap pixels and are used unscaled as destination pixels as well.
	 */
	public void setBitmap(Bitmap bitmap, int top, int left, int bottom, int right) {
		this.bitmap = bitmap;
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		invalidateSelf();
	}

	/**
	 * Recycles the bitmap; the drawable draws nothing afterwards.
	 */
	public void release() {
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}

	@Override
	public void draw(Canvas canvas) {
		// Never draws from a bitmap that was recycled after being set.
		if (bitmap == null || bitmap.isRecycled())
			return;
		Rect b = getBounds();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// Example: a bitmap 30 wide with left = right = 10 in bounds 0..100 gives sx {0,10,20,30}
		// and dx {0,10,90,100}. Each corner stays 10 px and the middle 10 px stretches to 80.
		int[] sx = { 0, left, w - right, w };
		int[] sy = { 0, top, h - bottom, h };
		int[] dx = { b.left, b.left + left, b.right - right, b.right };
		int[] dy = { b.top, b.top + top, b.bottom - bottom, b.bottom };
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 3; ++j) {
				// Skips empty cells. Zero insets make empty corner strips, and bounds smaller than
				// the insets make negative spans.
				if (sx[i + 1] <= sx[i] || sy[j + 1] <= sy[j] || dx[i + 1] <= dx[i] || dy[j + 1] <= dy[j])
					continue;
				src.set(sx[i], sy[j], sx[i + 1], sy[j + 1]);
				dst.set(dx[i], dy[j], dx[i + 1], dy[j + 1]);
				canvas.drawBitmap(bitmap, src, dst, paint);
			}
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent, since the bitmap and the alpha set through setAlpha may both leave
		// see-through pixels.
		return PixelFormat.TRANSLUCENT;
	}
}
