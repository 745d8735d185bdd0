/*
 * Entry login screen offering Sina and Tencent third-party login, phone login, registration,
 * account lookup, a forgotten-password flow and help. A third-party button starts an OpenUtils
 * login with this activity as the callback. onLoginResult receives the platform token, shows a
 * progress overlay and calls Account's tencentLogin or sinaLogin. onLoginFinished then dismisses
 * the overlay and either opens the root activity or shows the error text. onActivityResult must
 * forward results to OpenUtils for those third-party flows to complete. The four button
 * backgrounds come from DrawableFactory and go back to it in onDestroy.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.ui.ActivityRoot;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.account.ActivityForgetPasswordInputPhoneNum;
import cn.bridaren.shuidi.ui.account.ActivityLookForAccountInputPhoneBabyInfo;
import cn.bridaren.shuidi.ui.account.ActivityRegisterInputPhoneNum;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;

public class ActivityNewLogin extends BaseActivity implements
		View.OnClickListener, OpenUtils.LoginCallback, Account.OnLoginFinishedListener {

	/**
	 * Fields so that onDestroy can release the exact instances that were set on the buttons.
	 */
	private ButtonDrawable sinaBackground;
	private ButtonDrawable qzoneBackground;
	private ButtonDrawable phoneLoginBackground;
	private ButtonDrawable registerBackground;

	/**
	 * Taken from the shared controller in onCreate; onLoginResult uses it to turn a platform token
	 * into a server login.
	 */
	private Account loginService;

	private void initViews() {
	}

	private void bindClickListeners() {
		findViewById(R.id.buttonLoginHelp).setOnClickListener(this);
		findViewById(R.id.sina).setOnClickListener(this);
		findViewById(R.id.qzone).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.lookforbaby).setOnClickListener(this);
		findViewById(R.id.buttonForgetPassword).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
	}

	private void setupButtonBackgrounds() {
		sinaBackground = DrawableFactory.createButtonDrawable(getResources());
		qzoneBackground = DrawableFactory.createButtonDrawable(getResources());
		phoneLoginBackground = DrawableFactory.createButtonDrawable(getResources());
		registerBackground = DrawableFactory.createButtonDrawable(getResources());

		findViewById(R.id.login).setBackgroundDrawable(phoneLoginBackground);
		findViewById(R.id.sina).setBackgroundDrawable(sinaBackground);
		findViewById(R.id.qzone).setBackgroundDrawable(qzoneBackground);
		findViewById(R.id.register).setBackgroundDrawable(registerBackground);
	}

	private void openShuidiLogin() {
		startActivity(new Intent(this, ActivityShuidiLogin.class));
	}

	private void openRegister() {
		ActivityRegisterInputPhoneNum.open(this);
	}

	private void openLookForAccount() {
		startActivity(new Intent(this,
				ActivityLookForAccountInputPhoneBabyInfo.class));
	}

	private void openForgetPassword() {
		ActivityForgetPasswordInputPhoneNum.open(this);
	}

	/**
	 * Reached when an OpenUtils login started in onClick ends. Only kResultOk goes on to the
	 * server login; each listed error code shows a short toast; any other code shows nothing.
	 */
	@Override
	public void onLoginResult(OpenUtils.PlatformType platform,
			OpenUtils.ResultCode result, String resultInfo,
			Bundle platformProvidedResult) {
		switch (result) {
		case kResultOk:
			// Every platform other than kPlatformTencentWeibo falls into the Sina branch; onClick
			// only ever starts these two platforms.
			if (platform == OpenUtils.PlatformType.kPlatformTencentWeibo) {
				// These bundle keys must match the ones OpenUtils stores the token and open id
				// under, or null values are sent to the server login.
				String accessToken = platformProvidedResult
						.getString("tencent_token_1");
				String openId = platformProvidedResult
						.getString("tencent_openid_1");
				SDProgressHUD.showProgressHUB(this, "登录中...");
				// Passing this routes the server's answer to onLoginFinished, which dismisses the
				// overlay shown just above.
				loginService.tencentLogin(
						getResources().getString(R.string.qzone_app_id), openId,
						accessToken, this);
			} else {
				String accessToken = platformProvidedResult
						.getString("sina_token");
				String uid = platformProvidedResult
						.getString("sina_uid");
				SDProgressHUD.showProgressHUB(this, "登录中...");
				loginService.sinaLogin(uid, accessToken, this);
			}
			break;
		case kResultNetError:
			Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
			break;
		case kIoError:
			Toast.makeText(this, "IO错误", Toast.LENGTH_SHORT).show();
			break;
		case kJsonError:
			Toast.makeText(this, "网络数据解析错误", Toast.LENGTH_SHORT).show();
			break;
		case kResultTimeout:
			Toast.makeText(this, "服务器超时", Toast.LENGTH_SHORT).show();
			break;
		case kResultUnknowError:
			Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared completion point for both tencentLogin and sinaLogin. The overlay is dismissed first
	 * in either case; on success the root activity is opened without finishing this one.
	 */
	@Override
	public void onLoginFinished(boolean isOK, int errorCode, String errorMsg) {
		SDProgressHUD.dismiss(this);
		if (isOK) {
			ActivityRoot.open(this);
		} else {
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hand the result back to the third-party login flow
		OpenUtils.onActivityResult(requestCode, resultCode, data);
		// OpenUtils receives every result before the superclass does, because the third-party
		// login flows complete through this callback.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonLoginHelp:
			startActivity(new Intent(this, ActivityLoginHelp.class));
			break;
		case R.id.sina:
			// The result does not return here but arrives later through onLoginResult, with this
			// activity passed as the callback.
			OpenUtils.instance().login(this, OpenUtils.PlatformType.kPlatformSina, this);
			break;
		case R.id.qzone:
			OpenUtils.instance().login(this, OpenUtils.PlatformType.kPlatformTencentWeibo, this);
			break;
		case R.id.login:
			openShuidiLogin();
			break;
		case R.id.register:
			openRegister();
			break;
		case R.id.lookforbaby:
			openLookForAccount();
			break;
		case R.id.buttonForgetPassword:
			openForgetPassword();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the listeners are bound, so no click or login callback can see it unset.
		loginService = ShuiDi.controller().getAccount();

		setContentView(R.layout.activity_new_login);
		initViews();
		bindClickListeners();
		setupButtonBackgrounds();
	}

	@Override
	protected void onDestroy() {
		// Releases each of the four backgrounds made in setupButtonBackgrounds before the
		// superclass tears the activity down.
		DrawableFactory.release(qzoneBackground);
		DrawableFactory.release(sinaBackground);
		DrawableFactory.release(phoneLoginBackground);
		DrawableFactory.release(registerBackground);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
