/*
 * Receives the result of a nickname change for the baby info screen; after dismissing the progress
 * HUD it either calls the activity's refreshViews() or toasts the server's error text.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.widget.Toast;

import cn.bridaren.shuidi.background.relationship.child.MyChildInfo;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

/**
 * Shows the child's new name once the server has it.
 */
class UpdateBabyNameCallback implements MyChildInfo.ModifyNicknameListener {
	private final ActivityBabyInfo activity;

	UpdateBabyNameCallback(ActivityBabyInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onModifyNichnameFinished(boolean succ, String errMsg) {
		SDProgressHUD.dismiss(activity);
		if (succ)
			activity.refreshViews();
		else
			Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
	}
}
