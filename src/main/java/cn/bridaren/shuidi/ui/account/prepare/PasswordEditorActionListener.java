/*
 * Handles keyboard actions on the password field: only the done action calls the activity's login
 * and is consumed.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The password field's "done" key logs in.
 */
class PasswordEditorActionListener implements TextView.OnEditorActionListener {
	private final ActivityShuidiLogin activity;

	PasswordEditorActionListener(ActivityShuidiLogin activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves other actions to the field's default handling.
		if (actionId != EditorInfo.IME_ACTION_DONE)
			return false;
		activity.login();
		return true;
	}
}
