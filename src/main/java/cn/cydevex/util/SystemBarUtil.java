package cn.cydevex.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Lays a screen under a translucent status bar, keeping its top bar clear of it.
 */
public class SystemBarUtil {

    /** Makes the status bar translucent and pads topView down by the status bar's height. */
    public static void applyTranslucent(Activity activity, View topView) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The height comes from the framework's status_bar_height dimen; when that is missing it
        // is 0 and the padding stays as it was.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        // Adds to the existing top padding, so each call pads further.
        topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + height, topView.getPaddingRight(),
                topView.getPaddingBottom());
    }
}
