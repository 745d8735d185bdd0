/*
 * Registration code-entry screen built on ActivityInputVerificationCode: resend asks Account for a
 * new code for quHao and phone, and a successful reply stores the new token in
 * verificationCodeHash and restarts the resend timer.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityRegisterInputVerificationCode extends ActivityInputVerificationCode implements Account.OnGotVerificationCodeListener {

	public static void open(Activity at, String quHao, String phone, String verificationCodeToken) {
		Intent intent = new Intent(at, ActivityRegisterInputVerificationCode.class);
		ActivityRegisterInputVerificationCode.initIntent(intent, "注册", null, null, quHao, phone, verificationCodeToken);
		at.startActivity(intent); 
	}
	
	@Override
	protected void tryResendVerificationCode() {
		SDProgressHUD.showProgressHUB(this);
		Account account = ShuiDi.controller().getAccount();
		account.getRegisterVerificationCode(quHao, phone, this);
	}

	@Override
	protected void submitVerificatinCode(String code) {
		// The code is not checked here; it goes to the password screen and is passed to
		// Account.register, and this screen finishes so back skips it.
		ActivityRegisterInputPassword.open(this, phone, code);
		finish();
	}
	
	@Override
	protected void onVerificationTipClicked() {
		ActivitySendShangXingMessage.open(this, phone,100);
	}

	@Override
	public void onGotVerifiCode(boolean succ, String verififcationCodeToken, boolean isBind, String errorTips) {
		SDProgressHUD.dismiss(this);
		if (succ) {
			verificationCodeHash = verififcationCodeToken;
			Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
			resetResendTimer();
		} else {
			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}
}
