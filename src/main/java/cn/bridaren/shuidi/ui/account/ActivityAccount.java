/*
 * Shows the account settings screen, with one titled button for changing the phone number and one
 * for changing the password. onCreate inflates the layout and then runs findViews, setupViews and
 * setListeners in that order, because the later two use the button fields that findViews assigns.
 * The phone-change screen is started with request code 28. When it returns RESULT_OK, the subtitle
 * is read again from the account so it shows the new number. Both backgrounds come from
 * DrawableFactory and are handed back to it in onDestroy.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.TitledButton;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

public class ActivityAccount extends BaseActivity implements
		View.OnClickListener {

	private TitledButton changePhoneButton;

	private TitledButton changePasswordButton;

	/**
	 * Kept as fields so that onDestroy can pass these same instances to DrawableFactory.release.
	 */
	private ButtonDrawable phoneBackground;
	private ButtonDrawable passwordBackground;

	private void findViews() {
		changePhoneButton = (TitledButton) findViewById(R.id.buttonChangePhone);
		changePasswordButton = (TitledButton) findViewById(R.id.buttonChangePassword);
	}

	private void setupViews() {
		phoneBackground = DrawableFactory.createTitledButtonBackground(getResources());
		passwordBackground = DrawableFactory.createTitledButtonBackground(getResources());
		changePhoneButton.setBackgroundDrawable(phoneBackground);
		changePasswordButton.setBackgroundDrawable(passwordBackground);

		// The number is read from the Account held by the shared controller when the screen is
		// built; onActivityResult is the only place that refreshes it afterwards.
		changePhoneButton.subtitleView.setText(ShuiDi.controller()
				.getAccount().getPhoneNumber());
	}

	private void setListeners() {
		((SDNavigationBar) findViewById(R.id.sdnb_bar)).getLeftBn()
				.setOnClickListener(this);
		changePasswordButton.setOnClickListener(this);
		changePhoneButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 28 is the request code used when starting the phone change screen
		if (requestCode == 28) {
			// Only a successful result refreshes the subtitle; a cancelled or failed change leaves
			// the old number on screen.
			if (resultCode == Activity.RESULT_OK) {
				this.changePhoneButton.subtitleView.setText(ShuiDi
						.controller().getAccount().getPhoneNumber());
			}
		}
		// Every result, whether matched above or not, is still passed on to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The navigation bar's left button, registered in setListeners, just closes this screen.
		case R.id.id_left_nav_button:
			finish();
			break;
		case R.id.buttonChangePassword:
			// Opened with request code 0, which onActivityResult does not match, so nothing on
			// this screen changes after a password change.
			ActivitySetPassword.open(this, 0, "修改密码", null, null, null);
			break;
		case R.id.buttonChangePhone:
			// Request code 28 must stay equal to the value tested in onActivityResult, or the
			// phone subtitle will not refresh after a change.
			ActivityBindPhoneInputNum.open(this,
					28, "更改手机号",
					"更改手机号后，旧的手机号将不能登录水滴，你可以使用新的手机号登录",
					getResources().getString(R.string.qu_hao), "请输入新的手机号码", true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		// findViews must run before setupViews and setListeners, since both dereference the button
		// fields it assigns.
		findViews();
		setupViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		DrawableFactory.release(phoneBackground);
		DrawableFactory.release(passwordBackground);
		super.onDestroy();
	}
}
