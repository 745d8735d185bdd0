package cn.bridaren.shuidi.ui;

import cn.bridaren.shuidi.ui.account.prepare.ActivityInputBabyInfo;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;

/**
 * Answer to "add a child first": agreeing opens the screen that adds a child.
 */
class AddChildDialogListener implements SDAlertDlg.SDAlertDlgClickListener {
    private final ActivityMain activity;

    AddChildDialogListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onAlertDlgClicked(boolean positive) {
        // A negative answer does nothing here.
        if (positive)
            ActivityInputBabyInfo.open(activity);
    }
}
