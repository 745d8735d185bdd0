/*
 * Draws an album frame holding three photos as one 4500 ms moment. prepare loads the three images
 * once and picks a layout: three side-by-side columns, or a left half with the right half split
 * into top and bottom when the second photo is wider than tall. On each draw the elapsed play time
 * drives a staggered entrance. The first photo fades in over 200 ms, the second starts at 400 ms
 * and the third at 800 ms, and each then zooms slowly. Before they appear, the second and third
 * slots show the photo unzoomed under a shade. The frame's text, if any, is drawn last.
 */
package cn.bridaren.shuidi.ui.data.player.originalPlayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.background.data.album.IAlbumFrame;

import java.util.List;

public class ThreePhotoMoment extends Moment {
	enum LayoutType {
		LAYOUT_111, LAYOUT_12
	}

	private Bitmap firstBitmap;
	private Bitmap secondBitmap;
	private Bitmap thirdBitmap;

	private long elapsed;
	private LayoutType layoutType;
	private float firstScale;
	private float secondScale;
	private float thirdScale;
	// 当二位三位要消失的时候会切换它们的值
	private boolean secondVisible = true;
	/**
	 * Only drawLayout111 reads and clears these flags; once false they stay false for this
	 * instance.
	 */
	private boolean thirdVisible = true;
	// 第三张图出现会比第二张图延时0.4S出现
	private long secondDelay;
	private long thirdDelay;

	public ThreePhotoMoment(IAlbumFrame item, Moment overlay) {
		super(item, overlay);
		duration = 4500;
		secondDelay = 400;
		// Gives a third delay of 800 ms from the start of the moment.
		thirdDelay = 400 + secondDelay;
	}

	// 计算缩放比例
	private float scaleAt(long delay) {
		// Returns 1 before the delay and for 200 ms after it, then grows 0.00008 per ms. For
		// example, the first photo at elapsed 4500 gets 1 + 0.00008 * 4300 = 1.344.
		long phase = elapsed - delay;
		if (phase < 200) {
			return 1;
		}
		return 1 + 0.00008f * (phase - 200);
	}

	private void drawPhoto(Canvas canvas, RectF dst, Bitmap bitmap, float scale,
			long delay) {
		// Fades in during the first 200 ms after the delay, passing the milliseconds into the
		// fade, and then draws at the given scale.
		if (elapsed - delay < 200) {
			drawFadeIn(canvas, dst, bitmap, elapsed - delay);
		} else {
			drawPhoto(canvas, dst, bitmap, scale);
		}
	}

	private void drawLayout111(Canvas canvas, Rect dst) {

		RectF first = new RectF();
		first.left = 0;
		first.top = 0;
		// Integer division, and it assumes dst starts at 0. For example, 1080 wide gives columns
		// 0–358, 360–718 and 720–1080, with 2 px separators between them; the third column takes
		// the remainder.
		float width = (dst.right / 3 - 2);
		first.right = width;
		first.bottom = dst.bottom;
		RectF line2 = new RectF();
		line2.left = width;
		line2.right = width + 2;
		line2.top = 0;
		line2.bottom = dst.bottom;

		RectF r = new RectF();
		// At exactly 200 ms the fade-in branch still runs with 200.
		if (elapsed > 200) {
			drawPhoto(canvas, first, firstBitmap, firstScale, 0);
		} else {
			drawFadeIn(canvas, first, firstBitmap, elapsed);
		}

		// 画第一道黑边
		drawSeparate(canvas, line2);
		// 平移矩阵
		first.offset(first.width() + 2, 0);
		line2.left = first.right;
		line2.right = line2.left + 2;
		r.top = first.top;
		r.bottom = first.bottom;
		r.left = line2.right;
		r.right = dst.right;

		// 画一虚化白色
		if (secondVisible) {
			drawPhoto(canvas, first, secondBitmap, 1.0f);
			drawShade(canvas, first);
		}
		if (thirdVisible) {
			drawPhoto(canvas, r, thirdBitmap, 1.0f);
			drawShade(canvas, r);
		}

		if (elapsed > secondDelay) {
			if (elapsed - secondDelay > 200) {
				// 画第二张图片
				drawPhoto(canvas, first, secondBitmap, secondScale, secondDelay);
				secondVisible = false;
			} else {
				drawFadeIn(canvas, first, secondBitmap, elapsed - secondDelay);
			}
			if (elapsed > thirdDelay) {
				if (elapsed - thirdDelay > 200) {
					// 画第三张图片
					drawPhoto(canvas, r, thirdBitmap, thirdScale, thirdDelay);
					thirdVisible = false;
				} else {
					drawFadeIn(canvas, r, thirdBitmap, elapsed - thirdDelay);
				}
			}
		}

		// 画第二道黑边
		drawSeparate(canvas, line2);

		if (albumFrame.text() != null)
			drawText(canvas, dst, albumFrame.text(), elapsed);
	}

	private void drawLayout12(Canvas canvas, Rect dst) {
		RectF firstRect = new RectF();
		firstRect.left = 0;
		firstRect.top = 0;
		// For example, 1080x720 gives a left half 0–539, a separator 539–541 and a right half
		// 541–1080. The right half is then split into 0–359 and 361–720 tall.
		firstRect.right = (dst.right / 2 - 1);
		firstRect.bottom = dst.bottom;
		RectF firstLine = new RectF();
		firstLine.left = firstRect.right;
		firstLine.right = firstRect.right + 2;
		firstLine.top = 0;
		firstLine.bottom = dst.bottom;

		if (elapsed < thirdDelay) {
			if (frontMoment != null) {
				frontMoment.draw(canvas, dst);
				drawShade(canvas, dst, elapsed);
			}
		} else {
			if (frontMoment != null) {
				frontMoment.release();
				frontMoment = null;
			}
		}

		if (elapsed > 200) {
			drawPhoto(canvas, firstRect, firstBitmap, firstScale, 0);
		} else {
			// 淡入打印显示
			drawFadeIn(canvas, firstRect, firstBitmap, elapsed);
		}

		// 画第一道黑边
		drawSeparate(canvas, firstLine);

		firstRect.left = firstLine.right;
		firstRect.right = dst.right;

		// 平移矩阵 放开右半边
		firstRect.top = 0;
		firstRect.bottom = (dst.bottom / 2 - 1);
		firstLine.left = firstRect.left;
		firstLine.right = firstRect.right;
		firstLine.top = firstRect.bottom;
		firstLine.bottom = firstRect.bottom + 2;

		// 画一虚化白色
		drawPhoto(canvas, firstRect, secondBitmap, 1.0f);
		drawShade(canvas, firstRect);

		RectF r = new RectF();
		r.top = firstLine.bottom;
		r.bottom = dst.bottom;
		r.left = firstRect.left;
		r.right = firstRect.right;

		drawPhoto(canvas, r, thirdBitmap, 1.0f);
		drawShade(canvas, r);

		if (elapsed > secondDelay) {
			// 画第二张图片
			if (elapsed - secondDelay > 200) {
				drawPhoto(canvas, firstRect, secondBitmap, secondScale,
						secondDelay);
			} else
				drawFadeIn(canvas, firstRect, secondBitmap, elapsed - secondDelay);

			if (elapsed > thirdDelay) {
				// 画第三张图片
				if (elapsed - thirdDelay > 200) {
					drawPhoto(canvas, r, thirdBitmap, thirdScale, thirdDelay);
				} else
					drawFadeIn(canvas, r, thirdBitmap, elapsed - thirdDelay);
			}
		}

		// 画第二道黑边
		drawSeparate(canvas, firstLine);

		if (albumFrame.text() != null)
			drawText(canvas, dst, albumFrame.text(), elapsed);
	}

	private void updateScales() {
		// Scales are updated only while beginTime is -1 and within the 4500 ms duration, so the
		// zoom holds at its last value otherwise.
		if (beginTime == -1 && elapsed <= duration) {
			firstScale = scaleAt(0);
			secondScale = scaleAt(secondDelay);
			thirdScale = scaleAt(thirdDelay);
		}
	}

	@Override
	public void release() {
		// Clearing firstBitmap makes a later prepare load the images again.
		if (firstBitmap != null && !firstBitmap.isRecycled()) {
			firstBitmap = null;
		}

		if (secondBitmap != null && !secondBitmap.isRecycled()) {
			secondBitmap = null;
		}

		if (thirdBitmap != null && !thirdBitmap.isRecycled()) {
			thirdBitmap = null;
		}

	}

	@Override
	public void draw(Canvas canvas, Rect dst) {
		// elapsed is read once per draw, so the scales and the layout use the same time.
		elapsed = getPlayedTime();
		updateScales();
		if (layoutType == LayoutType.LAYOUT_111) {
			drawLayout111(canvas, dst);
		} else {
			drawLayout12(canvas, dst);
		}
	}

	@Override
	public boolean needPrepare() {
		// Always true, so tryStart prepares this on a PrepareThread and startFirst prepares it
		// inline.
		return true;
	}

	@Override
	public void prepare() {
		super.prepare();
		if (frontMoment != null) {
			// Don't draw overlay when there are three photos
			frontMoment.release();
			frontMoment = null;
		}
		// Loads only once per instance, and photos() must hold at least three entries. For
		// example, an 800x600 second photo selects LAYOUT_12, while a null or portrait one selects
		// LAYOUT_111.
		if (firstBitmap == null) {
			List<String> photoUrl = albumFrame.photos();
			firstBitmap = Util.loadImage(photoUrl.get(0), 640);
			secondBitmap = Util.loadImage(photoUrl.get(1), 640);
			thirdBitmap = Util.loadImage(photoUrl.get(2), 640);

			if (secondBitmap != null
					&& secondBitmap.getWidth() > secondBitmap.getHeight()) {
				layoutType = LayoutType.LAYOUT_12;
			} else {
				layoutType = LayoutType.LAYOUT_111;
			}

		}
	}

}
