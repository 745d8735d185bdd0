/*
 * Verification-code step of a phone appeal: the code typed on the shared code-entry screen is sent
 * with the phone through Account.appealForPhone, and success closes the screen with RESULT_OK.
 * Resending asks for a fresh code and stores its hash. The other path, through
 * ActivitySendShangXingMessage, returns a code that is submitted directly.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityAppealInputVerification extends ActivityInputVerificationCode implements Account.OnGotVerificationCodeListener, Account.OnAppealForPhoneFinishedListener {
    private static final int kReqShangxingVerify = 104;

    /**
     * Passes the area code, phone, code hash and title as extras for the base code-entry screen.
     */
    public static void open(Activity act, String quHao, String phone, String verificationCodeHash, int reqId)
    {
        Intent itt = new Intent(act, ActivityAppealInputVerification.class);
        itt.putExtra("quhao", quHao);
        itt.putExtra("phone", phone);
        itt.putExtra("verification", verificationCodeHash);
        itt.putExtra("title", "申诉");
        act.startActivityForResult(itt, reqId);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a request's progress HUD is showing.
        if (!SDProgressHUD.isShowing(this))
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onVerificationTipClicked() {
        ActivitySendShangXingMessage.open(this, phone, kReqShangxingVerify);
    }

    @Override
    protected void tryResendVerificationCode() {
        ShuiDi.controller().getAccount().getVerificationCode(quHao, phone, this);
    }

    @Override
    protected void submitVerificatinCode(String verificationCode) {
        toSubmitVerificationCode(verificationCode);
    }

    /**
     * Shared by typed codes and by codes returned from the message screen; the HUD stays up until
     * onAppealForPhoneFinished.
     */
    private void toSubmitVerificationCode(String verificationCode) {
        SDProgressHUD.showProgressHUB(this);
        ShuiDi.controller().getAccount().appealForPhone(phone, verificationCode, this);
    }

    @Override
    public void onGotVerifiCode(boolean res, String verificationCode, boolean hasBindByOther, String errorMessage) {
        // On success the new hash replaces the old one and the resend countdown restarts.
        if (res) {
            verificationCodeHash = verificationCode;
            resetResendTimer();
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAppealForPhoneFinished(boolean res, String message) {
        SDProgressHUD.dismiss(this);

        if (res) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the message-screen result is handled here, and other request codes go to the base
        // class. A non-OK result submits nothing.
        if (kReqShangxingVerify == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                String verificationCode = data.getStringExtra("shang_xing_verification");
                toSubmitVerificationCode(verificationCode);
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
