package cn.cydevex.util;

import android.util.Log;

/**
 * Static logging helpers over android.util.Log under one tag.
 */
public class LogEx {
    /**
     * Every message goes out under this one tag, so logcat can be filtered by it.
     */
    private static final String kTag = "cydevex";

    public static void v(String msg) {
        Log.v(kTag, msg);
    }

    public static void d(String msg) {
        Log.d(kTag, msg);
    }

    public static void i(String msg) {
        Log.i(kTag, msg);
    }

    public static void w(String msg) {
        Log.w(kTag, msg);
    }

    public static void e(String msg) {
        Log.e(kTag, msg);
    }
}
