package cn.cydevex.ui.graphics;

import android.graphics.Bitmap;

/**
 * Holds an icon scaled to a given size until it is released.
 */
public class BlurHelper {
    private Bitmap bitmap;

    public void setBitmap(Bitmap src, int width, int height) {
        release();
        if (src != null) {
            // createScaledBitmap may return src itself when the size already matches. It is then
            // copied so that release never recycles the caller's bitmap.
            bitmap = Bitmap.createScaledBitmap(src, width, height, true);
            if (bitmap == src)
                bitmap = src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
    }

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
