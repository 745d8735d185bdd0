/*
 * Lets the signed-in user re-enter their password to confirm who they are before going on. The
 * screen shows the account's login ID and checks the typed password locally against that ID. A
 * match sets RESULT_OK and closes the screen, a blank or wrong password shows a short toast and
 * keeps it open, and the navigation bar's left button closes it with no result set.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.views.CustomizedEditText;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

public class ActivityVerifyPhonePassord extends ActivityClearDrawables
		implements View.OnClickListener {
	private TextView textPhonenum;
	private CustomizedEditText editPassword;
	private NavigationBar navbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone_passord);
		// The views are looked up first because initViews and setListener both use the fields
		// filled here.
		getViews();
		initViews();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void getViews() {
		textPhonenum = (TextView) findViewById(R.id.textPhonenumb);
		editPassword = (CustomizedEditText) findViewById(R.id.titleEditPassword);
		navbar = (NavigationBar) findViewById(R.id.navBar);
	}

	private void initViews() {
		textPhonenum.setText(ShuiDi.controller().getAccount().loginID());
	}

	private void setListener() {
		navbar.getLeftBn().setOnClickListener(this);
		findViewById(R.id.bnSubmit).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps an options menu from being shown.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnSubmit:
			tryVerifyPassword();
			break;

		default:
			// The left navigation button is matched by reference rather than by ID, so every other
			// click falls through to this check.
			if (v == navbar.getLeftBn()) {
				finish();
			}
			break;
		}
	}

	private void tryVerifyPassword() {
		// Trimming means a password made only of spaces counts as empty and is never sent to
		// localVerify.
		String password = editPassword.getText().toString().trim();
		if (password.length() == 0) {
			Toast.makeText(ActivityVerifyPhonePassord.this,
					"密码不会是空白吧，一定不会。。", Toast.LENGTH_SHORT).show();
		} else {
			// The check is made against the login ID of the current account, the same one shown at
			// the top of the screen.
			if (ShuiDi
					.controller()
					.getAccount()
					.localVerify(ShuiDi.controller().getAccount().loginID(),
							password)) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(ActivityVerifyPhonePassord.this, "密码错误了，请再次尝试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
