/*
 * Receives the result of a birthday change for the baby info screen; on success it rewrites the
 * birthday subtitle, reading the date back from the activity's babyInfo, otherwise it toasts the
 * server's message.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.widget.Toast;

import cn.bridaren.shuidi.background.relationship.child.MyChildInfo;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

/**
 * Shows the child's new birthday once the server has it.
 */
class UpdateBabyBirthdayCallback implements MyChildInfo.ModifyBirthDayListener {
	private final ActivityBabyInfo activity;

	UpdateBabyBirthdayCallback(ActivityBabyInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onModifyBirthDayFinished(boolean succ, String errMsg) {
		// The HUD is dismissed before branching, so it closes on failure as well as on success.
		SDProgressHUD.dismiss(activity);
		if (succ)
			activity.birthdayButton.subtitleView.setText(ActivityBabyInfo.formatDate(activity, activity.babyInfo.birthday()));
		else
			Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
	}
}
