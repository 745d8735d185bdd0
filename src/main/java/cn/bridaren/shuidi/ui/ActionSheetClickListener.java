/*
 * Routes a choice from the main screen's edit sheet. The date change is delegated to ActivityMain,
 * while deleting, moving and copying each start their own screen.
 */
package cn.bridaren.shuidi.ui;

import android.content.Intent;

import cn.bridaren.shuidi.ui.main.ActivityBatchTrash;
import cn.bridaren.shuidi.ui.main.ActivityMoveOrCopyMedia;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;

/**
 * The main screen's photo actions: 28 change the photos' date, 29 delete photos, 30 move and 31
 * copy photos to another child.
 */
class ActionSheetClickListener implements SDEditSheet.OnEditItemSelectedListener {
    private final ActivityMain activity;

    ActionSheetClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onEditItemSelected(int action) {
        // Any other action code matches no case and does nothing.
        switch (action) {
            case 28:
                activity.openBatchModifyDate();
                break;
            case 29:
                activity.startActivity(new Intent(activity, ActivityBatchTrash.class));
                break;
            case 30:
                // Move and copy open the same screen and differ only in which boolean extra, "is
                // move" or "is copy", is set to true.
                activity.startActivity(new Intent(activity, ActivityMoveOrCopyMedia.class).putExtra("is move", true));
                break;
            case 31:
                activity.startActivity(new Intent(activity, ActivityMoveOrCopyMedia.class).putExtra("is copy", true));
                break;
        }
    }
}
