/*
 * Sets up the bucket-list screen for plain selection: it turns off auto-open and the from-computer
 * entry, and its picker intent targets ActivitySelectMediasForSelect.
 */
package cn.bridaren.shuidi.ui.tools.selectMediaFromPhone;

import android.content.Intent;

public class ActivitySelectBucketForSelect extends ActivitySelectMediasSelectBucket {
    @Override
    protected boolean shouldAutoOpenBucket() {
        return false;
    }

    @Override
    protected boolean hasFromComputerEntry() {
        return false;
    }

    @Override
    protected Intent createPickerIntent() {
        return new Intent(this, ActivitySelectMediasForSelect.class);
    }

}
