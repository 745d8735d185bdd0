/*
 * First registration screen, built on ActivityEditText: the user enters a phone number with a
 * country code, and the app asks for a registration verification code. The reply in
 * onGotVerifiCode opens the code-entry screen, or the bound-phone screen when the number is
 * already bound, whose OK result closes this screen too. Country codes load in the background into
 * the inherited country list. onLoginResult and onRegisterFinished handle a third-party login by
 * registering directly and going to the main screen.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.cydevex.util.StrUtil;
import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.account.QuHaoPuller;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.ActivityRoot;
import cn.bridaren.shuidi.ui.widget.CountryListView;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.List;

public class ActivityRegisterInputPhoneNum extends ActivityEditText implements Account.OnGotVerificationCodeListener, QuHaoPuller.QuHaoPullerListener, View.OnClickListener, OpenUtils.LoginCallback, Account.OnRegisterFinishedListener {

	public static void open(Activity at) {
		Intent intent = new Intent(at, ActivityRegisterInputPhoneNum.class);
		ActivityEditText.initOpenIntentForPhone(intent, "注册", null, null, null, null, at.getResources().getString(R.string.qu_hao), "请输入您的手机号码", true);
		at.startActivity(intent);
	}

	/**
	 * Always returns false; the outcome arrives later in onGotVerifiCode. For country code 86 the
	 * number must also be exactly 11 digits, so 1380013800 (10 digits) is rejected even if
	 * checkPhoneNum accepts it.
	 */
	@Override
	protected boolean trySubmitText(String t, String quHao) {
		this.quHao = quHao;
		String text = t.trim();
		if (StrUtil.checkPhoneNum(text)) {
			if(quHao.equals("86")){
				//中国的
				if(!checkChinesePhoneNum(text)){
					Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			SDProgressHUD.showProgressHUB(this);
			Account acc = ShuiDi.controller().getAccount();
			acc.getRegisterVerificationCode(quHao, text, this);
			// phone and quHao are kept because the callback passes them on to the next screen.
			phone = text;
			this.quHao = quHao;
		} else {
			Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	private String quHao, phone;
	/**
	 * Request code for the bound-phone screen, matched in onActivityResult.
	 */
	private static final int kReqNexStep = 28;
	private Account account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Country codes load asynchronously; the list is filled in onQuHaoPullFinished.
		new QuHaoPuller().execute(this);

		EditText edit = (EditText) findViewById(R.id.editText);
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		// Prefilled with the device's own number when StrUtil returns a non-empty one.
		String phoneNum = StrUtil.getPhoneNum(this);
		if(null != phoneNum && phoneNum.length() != 0){
			edit.setText(phoneNum);
		}
		
		(((Button) findViewById(R.id.bnSubmit))).setText("下一步");
		
		account = ShuiDi.controller().getAccount();
	}
	
	@Override
	protected void onResume() {
		// While the country list is open on return, the soft keyboard is kept hidden.
		if (countryListView.isShowing()) {
			closeBoard();
		}
		super.onResume();
	}
	
	public void closeBoard(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public void onGotVerifiCode(boolean succ, String verififcationCodeToken, boolean isBind, String errorTips) {
		SDProgressHUD.dismiss(this);
		if (succ) {
			ActivityRegisterInputVerificationCode.open(this, quHao, phone, verififcationCodeToken);
		} else if (isBind) {
			ActivityPhoneHasBindByOther.open(this, quHao, phone, kReqNexStep);
		} else {
			Toast.makeText(this, errorTips, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (SDProgressHUD.isShowing(this)) {
			return;
		}
		super.onBackPressed();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK from the bound-phone screen closes this one with OK as well; any other request
		// code is left to the base class.
		if (kReqNexStep == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onQuHaoPullFinished(boolean succ, String errorTips, List<CountryListView.CountryItem> items) {
		// On failure the list keeps whatever items it already had.
		if (succ && items != null) {
			countryListView.setItems(items);
		}
	}

	@Override
	public void onLoginResult(OpenUtils.PlatformType platform, OpenUtils.ResultCode resultCode, String resultTips, Bundle values) {
		
		// Only kResultOk starts a registration; Tencent Weibo has its own branch and every other
		// platform takes the Sina path. Each error code maps to its own toast.
		switch (resultCode) {
		case kResultOk:
			if(platform == OpenUtils.PlatformType.kPlatformTencentWeibo){
				String appid = values.getString("tencent_token_1");
				String token = values.getString("tencent_openid_1");
				SDProgressHUD.showProgressHUB(this,"注册中...");
				account.tencentRegister(getResources().getString(R.string.qq_open_appid), token, appid, this);
			}else{
				String appid = values.getString("sina_token");
				String sinaUid = values.getString("sina_uid");
				SDProgressHUD.showProgressHUB(this,"注册中...");
				account.sinaRegister(sinaUid, appid, this);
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

	@Override
	public void onRegisterFinished(boolean succ, String errorMsg) {
		SDProgressHUD.dismiss(this);
		if (succ) {
			ActivityRoot.toMain(this);
		} else {
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	private static String kChinesePhoneNumReg = "[0-9]{11}$";
	/**
	 * matches needs the whole string to fit, so only exactly 11 ASCII digits pass: +8613800138000
	 * fails, and null returns false.
	 */
	public static boolean checkChinesePhoneNum(String phoneNum) {
		return phoneNum == null ? false : phoneNum.matches(kChinesePhoneNumReg);
	}
}
