/*
 * Receives the result of a gender change for the baby info screen and, after closing the progress
 * HUD, either asks the activity to refresh its gender display or toasts the error text.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.widget.Toast;

import cn.bridaren.shuidi.background.relationship.child.MyChildInfo;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

/**
 * Shows the child's new gender once the server has it.
 */
class UpdateBabyGenderCallback implements MyChildInfo.ModifyBoyGirlListener {
	private final ActivityBabyInfo activity;

	UpdateBabyGenderCallback(ActivityBabyInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onModifyBoyGirlFinished(boolean succ, String errMsg) {
		SDProgressHUD.dismiss(activity);
		if (succ)
			activity.refreshGender();
		else
			Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
	}
}
