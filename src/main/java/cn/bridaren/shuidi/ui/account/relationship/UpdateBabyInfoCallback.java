/*
 * Handles the delete-child reply for the baby info screen; on failure the screen stays open and
 * the server's message is toasted.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.widget.Toast;

import cn.bridaren.shuidi.background.relationship.family.MyFamily;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

/**
 * Closes the page with RESULT_OK once the child is deleted.
 */
class UpdateBabyInfoCallback implements MyFamily.DeleteChildListener {
	private final ActivityBabyInfo activity;

	UpdateBabyInfoCallback(ActivityBabyInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onDeleteChildFinish(boolean succ, String errMsg) {
		SDProgressHUD.dismiss(activity);
		if (succ) {
			// setResult must come before finish() for the calling screen to receive RESULT_OK.
			activity.setResult(android.app.Activity.RESULT_OK);
			activity.finish();
		} else
			Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
	}
}
