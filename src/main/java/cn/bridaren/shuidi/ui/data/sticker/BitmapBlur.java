package cn.bridaren.shuidi.ui.data.sticker;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap for the sticker backgrounds: a box blur of the given radius, run horizontally
 * and then vertically over a copy, so the source is left untouched.
 */
public class BitmapBlur {

    /**
     * A radius of 0 gives a window of 1 and leaves every pixel unchanged.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // The first pass runs along rows (step 1, rows w apart) into tmp. The second runs along
        // columns (step w, columns 1 apart) back into pixels, whose first contents are no longer
        // needed.
        boxBlur(pixels, tmp, w, h, radius, w, 1);
        boxBlur(tmp, pixels, h, w, radius, 1, w);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel with its neighbours along one axis: lines of length len, count lines,
     * step between pixels of a line, lineStep between lines.
     */
    private static void boxBlur(int[] in, int[] out, int len, int count, int radius, int lineStep, int step) {
        // Edge pixels are counted repeatedly, so the divisor is always the full window. With
        // radius 2, pixel 0 averages 3×p0 + p1 + p2 over 5.
        int window = radius * 2 + 1;
        for (int line = 0; line < count; ++line) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; ++i) {
                int p = in[base + clamp(i, len) * step];
                // The unsigned shift keeps alpha at 0..255 instead of going negative for opaque
                // pixels.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; ++i) {
                // Each average is truncated and stays within 0..255, so the channels never spill
                // into each other when packed.
                out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Sliding the window drops the pixel at i−radius and adds the one at i+radius+1,
                // so each step costs the same whatever the radius.
                int pOut = in[base + clamp(i - radius, len) * step];
                int pIn = in[base + clamp(i + radius + 1, len) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
