/*
 * Returns the screen width in pixels from the resources' display metrics.
 */
package cn.bridaren.shuidi.utils;

import android.content.Context;

/**
 * 系统信息
 */
public class AppSysUtils {

    public static int getSysScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
