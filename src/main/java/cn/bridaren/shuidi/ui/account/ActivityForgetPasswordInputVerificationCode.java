/*
 * Runs the verification-code step of password recovery on top of the shared code-entry screen.
 * Resends go through the account controller. A submitted code goes one of two ways: to the
 * baby-birthday screen if the launch intent flagged a child, or straight to the server, whose
 * success opens the set-password screen. A progress HUD is shown before each request, and the
 * listener callbacks dismiss it. A code returned from ActivitySendShangXingMessage goes down the
 * same submission path.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.ui.ActivityRoot;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityForgetPasswordInputVerificationCode extends ActivityInputVerificationCode
        implements Account.OnForgetPasswordRequireVerifycationCodeFinishedListener,
        Account.OnForgetPasswordReportVerificationCodeFinishedListener {
    private static final String kKeyHasChild = "hasChild";
    private static final int kReqResetPassword = 40;
    /**
     * Read once in onCreate from the launch extra; false if the caller omitted it.
     */
    private boolean hasChild = false;

    /**
     * The caller receives this screen's result under requestCode. The title is fixed, and the two
     * nulls leave those base-class fields unset.
     */
    public static void open(Activity activity, String quHao, String phone, String verificationCodeHash, boolean hasChild, int requestCode) {
        Intent intent = new Intent(activity, ActivityForgetPasswordInputVerificationCode.class);
        ActivityInputVerificationCode.initIntent(intent,
                "找回密码",
                null, null,
                quHao, phone,
                verificationCodeHash);
        intent.putExtra(kKeyHasChild, hasChild);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onVerificationTipClicked() {
        ActivitySendShangXingMessage.open(this, phone, kTagActivityForgetPasswordInputVerificationCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasChild = getIntent().getBooleanExtra(kKeyHasChild, false);
    }

    @Override
    public void onBackPressed() {
        // While a request's HUD is up, back is ignored, so the screen cannot close before the
        // callback dismisses the HUD.
        if (!SDProgressHUD.isShowing(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void tryResendVerificationCode() {
        SDProgressHUD.showProgressHUB(this);
        Account a = ShuiDi.controller().getAccount();
        // This activity is the listener, so the reply arrives in
        // onForgetPasswordRequireVerifycationCodeFinished.
        a.forgetPasswordRequireVerificationCode(quHao, phone, this);
    }

    //verification 是 发送者输入的
    @Override
    protected void submitVerificatinCode(String verification) {
        toSubmitVerification(verification);
    }

    /**
     * Shared by typed codes and codes returned from the other screen.
     */
    private void toSubmitVerification(String verification) {
        Account a = ShuiDi.controller().getAccount();
        if (hasChild) {
            ActivityForgetPasswordInputBabyBirthday.open(this, phone, verification);
        } else {
            SDProgressHUD.showProgressHUB(this);
            a.forgetPasswordReportVerificationCode(phone, verification, 0, this);
        }
    }

    @Override
    public void onForgetPasswordRequireVerifycationCodeFinished(boolean res, boolean hasChild, String codeHase, String errorMessage) {
        SDProgressHUD.dismiss(this);
        if (res) {
            // Replaces the stored hash with the one from this resend, so later checks match the
            // newest code.
            verificationCodeHash = codeHase;
            Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
            // Restarts the countdown only on success, so a failed send can be retried at once.
            resetResendTimer();
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onForgetPasswordReportVerificationCodeFinished(boolean res, String errorMessage) {
        SDProgressHUD.dismiss(this);
        if (res) {
            ActivitySetPassword.open(this, kReqResetPassword, "设置密码", null, null, null);
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes returned from ActivitySendShangXingMessage are submitted only on RESULT_OK; a
        // cancel leaves this screen as it is.
        if (kTagActivityForgetPasswordInputVerificationCode == requestCode) {
            if (RESULT_OK == resultCode) {
                String verification = data.getStringExtra("shang_xing_verification");
                toSubmitVerification(verification);
            }
        } else if (requestCode == kReqResetPassword) {
            // Any result from the set-password screen, even a cancel, routes to the main screen.
            ActivityRoot.toMain(this);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
