package cn.bridaren.shuidi.ui.account.relationship;

import android.view.View;

import cn.bridaren.shuidi.ui.widget.SDAlertDlg;

/**
 * A tapped delete icon selects the person its tag holds and asks for confirmation; the screen
 * removes the person when the dialog is confirmed.
 */
class RemovePersonClickListener implements View.OnClickListener {
    private final ActivityRemovePerson activity;

    RemovePersonClickListener(ActivityRemovePerson activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Stored before the dialog opens, so the confirm callback knows which person to remove.
        activity.selectedItem = v.getTag();
        SDAlertDlg.showDlg("删除亲友", "确定要删除吗？", activity, activity);
    }
}
