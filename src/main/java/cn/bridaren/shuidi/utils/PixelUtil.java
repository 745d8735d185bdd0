/*
 * Converts dp to pixels and reads the screen width and height from display metrics.
 */
package cn.bridaren.shuidi.utils;

import android.content.Context;

/**
 * 尺寸换算与屏幕大小
 */
public class PixelUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 1 dp at density 1.5 gives 2 instead of the
        // truncated 1.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
