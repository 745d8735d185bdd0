/*
 * Second step of account recovery, built on ActivityInputVerificationCode, which supplies quHao,
 * phone and verificationCodeHash through initIntent. A submitted code is sent with the child's
 * name, sex and birthday to Account.lookForAccount. Success leads to password reset and then the
 * main screen, or, when more info is needed, to ActivityLookForAccountInputMoreInfo. An
 * alternative code can come back from ActivitySendShangXingMessage under request 101 and follows
 * the same path.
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

public class ActivityLookForAccountInputVerificationCode extends ActivityInputVerificationCode
        implements Account.OnGotVerificationCodeListener, Account.OnLookForAccountFinishedListener {

    private static final String kKeyBabyName = "baby name";
    private static final String kKeyBabyBirthday = "brithday";
    private static final String kKeyBabyIsGirl = "isGirl";

    /**
     * The child details ride along as extras next to the base fields, and onCreate reads them back
     * under the same keys.
     */
    public static void open(Activity activity, String babyName, long babyBirthday,
                            boolean babyIsGirl, String quHao, String phone,
                            String verificationCodeHash, int requestCode) {
        Intent intent = new Intent(activity, ActivityLookForAccountInputVerificationCode.class);
        initIntent(intent, "找回账号", null, null, quHao, phone, verificationCodeHash);
        intent.putExtra(kKeyBabyName, babyName);
        intent.putExtra(kKeyBabyBirthday, babyBirthday);
        intent.putExtra(kKeyBabyIsGirl, babyIsGirl);
        activity.startActivityForResult(intent, requestCode);
    }

    private String babyName;
    private boolean isGirl;
    private Long babyBirthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        babyName = intent.getStringExtra(kKeyBabyName);
        // A missing birthday extra becomes 0 epoch milliseconds.
        babyBirthday = intent.getLongExtra(kKeyBabyBirthday, 0);
        isGirl = intent.getBooleanExtra(kKeyBabyIsGirl, false);
    }

    @Override
    protected void tryResendVerificationCode() {
        SDProgressHUD.showProgressHUB(this);
        // Resends to the same country code and phone. On success onGotVerifiCode replaces
        // verificationCodeHash and restarts the resend timer.
        ShuiDi.controller().getAccount().getVerificationCode(quHao, phone, this);
    }

    @Override
    protected void submitVerificatinCode(String verificationCode) {
        lookForAccount(verificationCode);
    }

    private void lookForAccount(String verificationCode) {
        SDProgressHUD.showProgressHUB(this);
        Account account = ShuiDi.controller().getAccount();
        account.lookForAccount(phone, verificationCode, babyName, isGirl, babyBirthday, this);
    }

    @Override
    protected void onVerificationTipClicked() {
        // Request code 101 ties this launch to the branch in onActivityResult that submits the
        // returned code.
        ActivitySendShangXingMessage.open(this,phone,101);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a resend or lookup is pending.
        if(SDProgressHUD.isShowing(this))
            return;
        super.onBackPressed();
    }

    @Override
    public void onGotVerifiCode(boolean res, String verificationCode, boolean bindByOther, String errorMessage) {
        SDProgressHUD.dismiss(this);
        if (res) {
            verificationCodeHash = verificationCode;
            Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
            resetResendTimer();
        } else
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLookForAccountFinished(boolean res, boolean needMoreInfo, int moreInfoId, String errorMessage) {
        SDProgressHUD.dismiss(this);
        if (res) {
            // When no more info is needed, the set-password screen opens for result, and its
            // return under kReqResetPassword sends the user to main whatever the result code.
            if (!needMoreInfo)
                ActivitySetPassword.open(this, kReqResetPassword, "重置密码", null,
                        "你的登录手机号是" + phone + "，请重新设置密码。", null);
            else {
                ActivityLookForAccountInputMoreInfo.open(this, moreInfoId);
                // Finishing here means back from the more-info screen does not return to code
                // entry.
                finish();
            }
        } else
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    private static final int kReqResetPassword = 28;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(101==requestCode){
            if(RESULT_OK==resultCode){
                // The code returned by that screen goes straight to lookForAccount, in place of a
                // typed code.
                String verification = data.getStringExtra("shang_xing_verification");
                lookForAccount(verification);
            }
        }
        else if (requestCode == kReqResetPassword)
            ActivityRoot.toMain(this);
        else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
