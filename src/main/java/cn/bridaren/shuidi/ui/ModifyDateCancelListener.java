package cn.bridaren.shuidi.ui;

import android.content.DialogInterface;

/**
 * Closing the date choice without choosing drops the long-pressed photo.
 */
class ModifyDateCancelListener implements DialogInterface.OnCancelListener {
    private final ActivityMain activity;

    ModifyDateCancelListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling gives no date, so the photo kept for the date picker is let go.
        activity.pendingMedia = null;
    }
}
