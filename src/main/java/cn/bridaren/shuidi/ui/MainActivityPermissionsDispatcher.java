/*
 * Checks runtime permissions before calling MainActivity's guarded capture methods. Each WithCheck
 * method calls the target at once when the permission is held, and otherwise asks the system using
 * its own request code. onRequestPermissionsResult maps that code back and calls the method only
 * if the grant results verify; denial has no separate handling.
 */
package cn.bridaren.shuidi.ui;

import android.Manifest;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    /**
     * Request codes 1 to 3 must stay distinct so the result switch can tell the requests apart;
     * camera and video share the CAMERA permission but not a code.
     */
    private static final int REQUEST_OPENRECORDVOICE = 1;

    private static final String[] PERMISSION_OPENRECORDVOICE = new String[] {  Manifest.permission.RECORD_AUDIO };

    private static final int REQUEST_OPENCAMERA = 2;

    private static final String[] PERMISSION_OPENCAMERA = new String[] {  Manifest.permission.CAMERA };

    private static final int REQUEST_OPENVIDEOCAMERA = 3;

    private static final String[] PERMISSION_OPENVIDEOCAMERA = new String[] {  Manifest.permission.CAMERA };


    private MainActivityPermissionsDispatcher() {
    }

    static void openRecordVoiceWithCheck(@NonNull MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENRECORDVOICE)) {
            target.openRecordVoice();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENRECORDVOICE, REQUEST_OPENRECORDVOICE);
        }
    }

    static void openCameraWithCheck(@NonNull MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERA)) {
            target.openCamera();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
        }
    }

    static void openVideoCameraWithCheck(@NonNull MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENVIDEOCAMERA)) {
            target.openVideoCamera();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENVIDEOCAMERA, REQUEST_OPENVIDEOCAMERA);
        }
    }

    static void onRequestPermissionsResult(@NonNull MainActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENRECORDVOICE:
                // For a target SDK below M (API 23), the permission is also rechecked with
                // hasSelfPermissions; any failing check leaves the switch without calling the
                // target.
                if ((PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENRECORDVOICE)) ||
                        !PermissionUtils.verifyPermissions(grantResults)) {
                    break;
                }
                target.openRecordVoice();
                break;
            case REQUEST_OPENCAMERA:
                if ((PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERA)) ||
                        !PermissionUtils.verifyPermissions(grantResults)) {
                    break;
                }
                target.openCamera();
                break;
            case REQUEST_OPENVIDEOCAMERA:
                if ((PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENVIDEOCAMERA)) ||
                        !PermissionUtils.verifyPermissions(grantResults)) {
                    break;
                }
                target.openVideoCamera();
                break;
            // Request codes not issued by this class are ignored.
            default:
                break;
        }
    }
}
