/*
 * Keeps the app version code last migrated in default preferences and routes update checks and
 * runs to Version3Update. needUpdate passes the stored code, which is 0 when none is saved.
 * updateFinished stores the installed package's version code, whatever number it is given.
 */
package cn.bridaren.shuidi.background.versionUpdate;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.DefaultPerference;

public class VersionUpdateManager {
    public static boolean needUpdate() {
        int frontVer = frontVersionCode();
        if (Version3Update.needUpdate(frontVer)) {
            return true;
        }
        return false;
    }

    public static void updateFinished(int currentVersionCode) {
        // commit writes synchronously, so needUpdate reads the new value right after this returns.
        DefaultPerference.perference().edit().putInt(kKeyVersionCode, currentVersionCode()).commit();
    }

    public static void update(VersionUpdateManager.UpdateVersionListener l) {
        Version3Update.update(l);
    }

    private static int frontVersionCode() {
        int code = DefaultPerference.perference().getInt(kKeyVersionCode, 0);
        return code;
    }

    private static int currentVersionCode() {
        // Stays 0 if the package lookup throws.
        int currentVersionCode = 0;
        ShuiDi app = ShuiDi.instance();
        PackageManager manager = app.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(app.getPackageName(), 0);
            currentVersionCode = info.versionCode;
        } catch (Exception e) {
            LogEx.e(e.toString());
        }
        return currentVersionCode;
    }

    private static final String kKeyVersionCode = "versionCode";

    public interface UpdateVersionListener {
        void updateProgressUpdate(String info);

        void onVersionUpdateFinished();
    }
}
