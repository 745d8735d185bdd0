/*
 * Draws a bitmap across the drawable's width in three pieces: the leftmost leftWidth columns and
 * the rightmost rightWidth columns are each drawn once at the two ends, and the columns between
 * them are tiled to fill the gap. setRepeatParams must supply a bitmap before draw paints
 * anything. Draw reuses the two Rect fields as scratch space for every piece, so the vertical
 * placement worked out for the left piece carries over to the right and middle pieces.
 */
package cn.cydevex.ui.darwable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 横向平铺填充的Drawable
 *
 * 左右两端按原图绘制, 中间部分横向重复平铺
 */
public class XRepeatFillDrawable extends Drawable {
    public static enum Gravity {
        kTop,
        kBottom,
    }

    private Bitmap bitmap;
    private boolean fillHeight = true; // 是否要填充整个高度
    private Gravity gravity = Gravity.kTop;
    private int leftWidth;
    private int rightWidth;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Paint paint = new Paint();


    public void setRepeatParams(Bitmap bitmap, int leftWidth, int rightWidth, boolean fillHeight, Gravity gravity) {
        this.bitmap = bitmap;
        this.leftWidth = leftWidth;
        this.rightWidth = rightWidth;
        this.fillHeight = fillHeight;
        this.gravity = gravity;
    }

    /** Lets go of the bitmap; the drawable draws nothing until setRepeatParams gives it another. */
    public void clear() {
        bitmap = null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        Rect boundsRect = getBounds();

        // 左半部分
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = leftWidth;
        srcRect.bottom = bitmap.getHeight();
        dstRect.left = 0;
        dstRect.right = leftWidth;
        dstRect.top = 0;
        // When fillHeight is true the pieces are stretched to the bounds height. Otherwise, with
        // kBottom the bitmap's own height sits against bounds.bottom, and with kTop it starts at
        // 0.
        if (fillHeight) {
            dstRect.bottom = boundsRect.height();
        } else if (gravity == Gravity.kBottom) {
            dstRect.bottom = boundsRect.bottom;
            dstRect.top = dstRect.bottom - bitmap.getHeight();
        } else {
            dstRect.bottom = bitmap.getHeight();
        }
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        // 右半部分
        srcRect.top = 0;
        srcRect.right = bitmap.getWidth();
        srcRect.left = srcRect.right - rightWidth;
        srcRect.bottom = bitmap.getHeight();
        // dstRect.top and bottom keep the values set for the left piece, so all pieces share one
        // row.
        dstRect.right = boundsRect.width();
        dstRect.left = dstRect.right - rightWidth;
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        // 中间部分
        srcRect.left = leftWidth;
        srcRect.right = bitmap.getWidth() - rightWidth;
        srcRect.top = 0;
        srcRect.bottom = bitmap.getHeight();
        // When leftWidth plus rightWidth is at least the bitmap width there is no middle strip,
        // and the loop below would offset by zero or less and never end.
        if (srcRect.width() <= 0) {
            return;
        }
        dstRect.left = leftWidth;
        dstRect.right = srcRect.right;
        final int rightEdge = boundsRect.width() - rightWidth;
        // Example: a bitmap 30 wide with both ends 10 and bounds 55 wide give rightEdge 45. Copies
        // land at 10–20, 20–30 and 30–40, and the next one at 40–50 overshoots, which stops the
        // loop.
        while (dstRect.right <= rightEdge) { // 中间部分没有填充完
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            dstRect.offset(srcRect.width(), 0);
        }
        // 最后的部分
        dstRect.right = rightEdge;
        srcRect.right = srcRect.left + dstRect.width();
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
