/*
 * Code-entry step of phone binding: the typed code, or one returned by
 * ActivitySendShangXingMessage, is sent with the phone through Account.bindPhone. Whether the
 * account already had a phone is recorded on creation. On success, a first-time bind also opens
 * the set-password screen, and this screen closes with RESULT_OK for its caller.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityBindPhoneInputVerificationCode extends ActivityInputVerificationCode implements Account.OnGotVerificationCodeListener, Account.OnBindPhoneFinishedListener {
    private static final int kReqShangxingVerify = 103;

    public static void open(Activity act, String qh, String phone, String verificationCodeHash, int reqId) {
        Intent itt = new Intent(act, ActivityBindPhoneInputVerificationCode.class);
        initIntent(itt, "绑定手机", null, null, qh, phone, verificationCodeHash);
        act.startActivityForResult(itt, reqId);
    }

    /**
     * Captured before binding, so after bindPhone succeeds it can still tell a first bind from a
     * number change.
     */
    private boolean hasPhoneBefore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasPhoneBefore = ShuiDi.controller().getAccount().hasPhoneNumber();
    }

    @Override
    protected void onVerificationTipClicked() {
        ActivitySendShangXingMessage.open(this, phone, kReqShangxingVerify);
    }

    @Override
    protected void tryResendVerificationCode() {
        ShuiDi.controller().getAccount().getBindPhoneVerificationCode(quHao, phone, this);
    }

    @Override
    protected void submitVerificatinCode(String verificationCode) {
        toSubmitVerificationCode(verificationCode);
    }

    private void toSubmitVerificationCode(String verificationCode) {
        SDProgressHUD.showProgressHUB(this);
        ShuiDi.controller().getAccount().bindPhone(phone, verificationCode, this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the bind request's HUD is showing; otherwise the caller gets
        // RESULT_CANCELED.
        if (!SDProgressHUD.isShowing(this)) {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public void onBindPhoneFinished(boolean res, String errorMessage) {
        SDProgressHUD.dismiss(this);
        if (res) {
            Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
            // The set-password screen opens only on a first bind, and this screen still finishes
            // right after.
            if (!hasPhoneBefore)
                ActivitySetPassword.open(this, 0, "设置密码", "设置密码后，可用手机号+密码登录水滴宝宝", null, "请设置一个密码");
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGotVerifiCode(boolean res, String verificationCode, boolean hasBindByOther, String errorMessage) {
        // Stores the new hash and restarts the resend countdown.
        this.verificationCodeHash = verificationCode;
        resetResendTimer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A code from the message screen is submitted at once, and a non-OK result does nothing.
        // Other request codes go to the base class.
        if (kReqShangxingVerify == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                String verificationCode = data.getStringExtra("shang_xing_verification");
                toSubmitVerificationCode(verificationCode);
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
