/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null",
 * and the one-argument forms use the fixed tag "shuidi".
 */
package cn.bridaren.shuidi.utils;

import android.util.Log;

/**
 * 日志
 */
public class AppLogUtils {

    private static final String TAG = "shuidi";

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
