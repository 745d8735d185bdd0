/*
 * Runs StartActivity.init only while all three permissions in PERMISSION_INIT are held. If they
 * are not held, it asks for them and finishes the job in the result callback.
 */
package cn.bridaren.shuidi.ui;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class StartActivityPermissionsDispatcher {
    private static final int REQUEST_INIT = 0;

    private static final String[] PERMISSION_INIT = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION"};

    private StartActivityPermissionsDispatcher() {
    }

    static void initWithCheck(StartActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INIT)) {
            target.init();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_INIT, REQUEST_INIT);
        }
    }

    static void onRequestPermissionsResult(StartActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INIT:
                // Below target SDK 23 the result array is not used. The permissions are checked
                // directly, and nothing happens if they are still missing.
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_INIT)) {
                    return;
                }
                // init runs only when verifyPermissions accepts the results. On denial, nothing
                // further happens here.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.init();
                }
                break;
            default:
                break;
        }
    }
}
