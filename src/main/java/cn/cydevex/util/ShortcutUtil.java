package cn.cydevex.util;

import android.content.Context;
import android.content.Intent;

/**
 * Puts a launcher shortcut to one of the app's activities on the home screen.
 */
public class ShortcutUtil {

    public static void addShortcut(Context context, int iconRes, Class<?> activity, String name) {
        Intent launch = new Intent(context, activity);
        // MAIN plus LAUNCHER makes the shortcut start the activity the way a launcher icon does.
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
        // Asks the launcher not to add a second shortcut with the same name.
        install.putExtra("duplicate", false);
        context.sendBroadcast(install);
    }
}
