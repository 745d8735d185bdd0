package cn.cydevex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.TypedValue;

import java.util.UUID;

/**
 * Unit conversions and facts about the installed app and the device.
 */
public class Util {

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel: 3dp at density 1.5 is 4.5, giving 5 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Unlike dp, this also follows the user's font scale setting.
     */
    public static int spToPx(int sp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    /** The versionName of the running package, or "" when the package manager does not know it. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The device's ANDROID_ID; a random 32-hex-digit id where the system gives none usable. */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing or very short id is replaced by a random one. It is not stored, so each call
        // returns a different id.
        if (id == null || id.length() < 8) {
            // A UUID without its dashes is 32 hex digits.
            id = UUID.randomUUID().toString().replace("-", "");
        }
        return id;
    }
}
