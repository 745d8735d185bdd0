/*
 * Handles keyboard actions on the phone field: only the next action is consumed, and it triggers
 * the password input's click handling.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The phone field's "next" key moves on to the password field.
 */
class PhoneEditorActionListener implements TextView.OnEditorActionListener {
	private final ActivityShuidiLogin activity;

	PhoneEditorActionListener(ActivityShuidiLogin activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves other actions to the field's default handling.
		if (actionId != EditorInfo.IME_ACTION_NEXT)
			return false;
		// Runs the password input's own click handling rather than moving focus directly.
		activity.passwordInput.performClick();
		return true;
	}
}
