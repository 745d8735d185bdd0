// Stand-in for the umeng update SDK (not served): lets the app's code run; there is no update
// service behind it, so no update is ever offered.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    private static UmengUpdateListener updateListener;

    /** Asks the update service for a newer version; without the service there is none to offer. */
    public static void forceUpdate(Context context) {
        if (updateListener != null) {
            updateListener.onUpdateReturned(UpdateStatus.No, null);
        }
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** Shows the offered update; no update is ever offered here, so there is nothing to show. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }

    /** Checks for a newer version in the background; without the service there is none. */
    public static void update(Context context) {
    }
}
