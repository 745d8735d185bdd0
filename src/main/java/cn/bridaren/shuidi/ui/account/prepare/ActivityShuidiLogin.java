/*
 * Phone number and password login screen. onCreate finds the views and sets up the inputs: the
 * phone field uses a phone keyboard with Next, the password field is masked and uses Done, and
 * each field gets an editor action listener holding this activity. A stored phone number is filled
 * in if there is one, and the backgrounds are created. onCreate then fetches Account and binds the
 * clicks. login() checks both fields with StrUtil, hides the keyboard, shows a progress overlay
 * and calls phoneLogin. onLoginFinished dismisses the overlay and either opens the root activity
 * or shows the error. A back press closes a showing overlay before it closes the screen.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import cn.cydevex.ui.UiUtil;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.cydevex.util.StrUtil;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.ui.ActivityRoot;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.account.ActivityForgetPasswordInputPhoneNum;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;
import cn.bridaren.shuidi.ui.views.TitledEditText;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

public class ActivityShuidiLogin extends BaseActivity implements
		View.OnClickListener, Account.OnLoginFinishedListener {

	private TitledEditText phoneInput;
	/**
	 * Package-private, unlike phoneInput, so other classes in this package can reach it.
	 */
	TitledEditText passwordInput;

	/**
	 * Stored so that onDestroy can release them through DrawableFactory.
	 */
	private ButtonDrawable loginButtonBackground;
	private ButtonDrawable2 phoneInputBackground;
	private ButtonDrawable2 headerBackground;

	private Account loginService;
	private SDNavigationBar navigationBar;

	private void findViews() {
		phoneInput = (TitledEditText) findViewById(R.id.phone_input);
		passwordInput = (TitledEditText) findViewById(R.id.password_input);
		navigationBar = (SDNavigationBar) findViewById(R.id.sdnb_bar);
	}

	private void setupInputs() {
		((TextView) findViewById(R.id.buttonForgetPassword)).getPaint()
				.setFlags(Paint.UNDERLINE_TEXT_FLAG);

		phoneInput.editText.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneInput.editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		phoneInput.editText
				.setOnEditorActionListener(new PhoneEditorActionListener(this));

		passwordInput.editText
				.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
						| EditorInfo.TYPE_CLASS_TEXT);
		passwordInput.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordInput.editText
				.setOnEditorActionListener(new PasswordEditorActionListener(
						this));
		// Clicks the phone field programmatically, the same call login() uses to send the user
		// back to a field that failed validation.
		phoneInput.performClick();

		// Prefill the phone number when one is available
		String phone = StrUtil.getPhoneNum(this);
		// A null or empty number leaves the field blank; otherwise the cursor moves to the end,
		// e.g. after an 11-digit number the selection is at 11.
		if (phone != null && phone.length() != 0) {
			phoneInput.editText.setText(phone);
			phoneInput.editText.setSelection(phone.length());
		}

		View loginButton = findViewById(R.id.loginButton);
		loginButtonBackground = DrawableFactory.createButtonDrawable(getResources());
		loginButton.setBackgroundDrawable(loginButtonBackground);

		phoneInputBackground = DrawableFactory.createBackgroundDrawable(getResources());
		phoneInput.setBackgroundDrawable(phoneInputBackground);

		// The password panel is not released through the factory, unlike the other three
		// backgrounds.
		ButtonDrawable2 passwordInputBackground = DrawableFactory.createBackgroundDrawable(getResources());
		passwordInput.setBackgroundDrawable(passwordInputBackground);

		headerBackground = DrawableFactory.createBackgroundDrawable(getResources());
		findViewById(R.id.loginHeader).setBackgroundDrawable(headerBackground);
	}

	private void bindListeners() {
		navigationBar.getLeftBn().setOnClickListener(this);
		findViewById(R.id.loginButton).setOnClickListener(this);
		findViewById(R.id.buttonForgetPassword).setOnClickListener(this);
	}

	/**
	 * Checks the phone number before the password, so when both are invalid only the phone error
	 * shows and only the phone field is clicked. The request is sent only after both checks pass.
	 */
	final void login() {
		String phone = phoneInput.editText.getText().toString();
		String password = passwordInput.editText.getText().toString();

		if (!StrUtil.checkPhoneNum(phone)) {
			Toast.makeText(this, R.string.errprrInvalidPhoneNumberFormat,
					Toast.LENGTH_SHORT).show();
			phoneInput.performClick();
		} else if (!StrUtil.checkPassword(password)) {
			Toast.makeText(this, R.string.errorPasswordLengthLess6,
					Toast.LENGTH_SHORT).show();
			passwordInput.performClick();
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getSystemService may return null, so the keyboard is only hidden when the manager
			// exists.
			if (imm != null) {
				imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
			}

			SDProgressHUD.showProgressHUB(this, "登录中...");
			// This activity is the listener, so onLoginFinished dismisses the overlay shown just
			// above.
			loginService.phoneLogin(phone, password, this);
		}
	}

	@Override
	public void onLoginFinished(boolean success, int errorCode, String errorMsg) {
		SDProgressHUD.dismiss(this);
		if (success) {
			ActivityRoot.open(this);
		} else {
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// A showing loading dialog consumes the back press
		if (SDProgressHUD.isShowing(this)) {
			SDProgressHUD.dismiss(this);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard on every click, including the back button, before dispatching on the
		// view id.
		UiUtil.hideSoftInput(this);

		switch (v.getId()) {
		case R.id.id_left_nav_button:
			finish();
			break;
		case R.id.buttonForgetPassword:
			ActivityForgetPasswordInputPhoneNum.open(this);
			break;
		case R.id.loginButton:
			login();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		findViews();
		setupInputs();
		// Set before bindListeners, and input events are only delivered after onCreate returns, so
		// login() never runs with it unset.
		loginService = ShuiDi.controller().getAccount();
		bindListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}

	@Override
	public void onDestroy() {
		DrawableFactory.release(loginButtonBackground);
		DrawableFactory.release(phoneInputBackground);
		DrawableFactory.release(headerBackground);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so that the Umeng analytics agent can track the time
		// spent on this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
