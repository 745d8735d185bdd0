/*
 * Handles the choice dialog for a long-pressed photo, whose media is held in
 * ActivityMain.pendingMedia.
 */
package cn.bridaren.shuidi.ui;

import android.content.DialogInterface;

import cn.bridaren.shuidi.ui.widget.SDDatePickerDlg;

import java.util.Calendar;

/**
 * Choice on a long-pressed photo: 0 picks a new date for it, 1 changes the date of many photos,
 * 2 cancels.
 */
class ModifyDateChoiceListener implements DialogInterface.OnClickListener {
    private final ActivityMain activity;

    ModifyDateChoiceListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Dismisses the dialog first, so it is gone before the picker or the new screen appears.
        dialogInterface.dismiss();
        switch (which) {
            case 0:
                Calendar taken = Calendar.getInstance();
                // Presets the picker to the photo's taken date. pendingMedia must be non-null
                // here, and unlike in the other branches it stays set.
                taken.setTimeInMillis(activity.pendingMedia.takenTimeMillis());
                activity.dialog = new SDDatePickerDlg(activity);
                activity.dialog.setDatePickerCallBack(activity);
                activity.dialog.updateDate(taken.get(Calendar.YEAR), taken.get(Calendar.MONTH), taken.get(Calendar.DAY_OF_MONTH));
                activity.dialog.show();
                break;
            case 1:
                // The other branches clear pendingMedia, since no single photo remains in play.
                activity.pendingMedia = null;
                activity.openBatchModifyDate();
                break;
            default:
                activity.pendingMedia = null;
                break;
        }
    }
}
