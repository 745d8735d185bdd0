/*
 * First step of password recovery: a phone-number entry screen built on ActivityEditText, whose
 * country-code list QuHaoPuller fills in the background. trySubmitText checks the number, keeps it
 * with the chosen code, and asks the account layer for a verification code. A successful callback
 * opens the verification-code screen for a result, and an OK result from there closes this screen
 * with OK as well.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.cydevex.util.StrUtil;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.account.QuHaoPuller;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.widget.CountryListView;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.List;

public class ActivityForgetPasswordInputPhoneNum extends ActivityEditText
        implements Account.OnForgetPasswordRequireVerifycationCodeFinishedListener, QuHaoPuller.QuHaoPullerListener {
    private static final int kReqInputVerificationCode = 28;
    private String phone;
    private String quHao;

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, ActivityForgetPasswordInputPhoneNum.class);
        ActivityEditText.initOpenIntentForPhone(intent,
                "找回密码", null, "请确定你的手机号已注册水滴",
                null, null,
                activity.getResources().getString(R.string.qu_hao), "请输入手机号码", true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pull runs asynchronously; onQuHaoPullFinished replaces the country list only when it
        // succeeds with a non-null list.
        new QuHaoPuller().execute(this);
        EditText editText = (EditText) findViewById(R.id.editText);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        ((Button) findViewById(R.id.bnSubmit)).setText("下一步");
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the code request's HUD is showing.
        if (!SDProgressHUD.isShowing(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean trySubmitText(String text, String quhao) {
        text = text.trim();
        phone = text;
        quHao = quhao;
        if (!StrUtil.checkPhoneNum(text)) {
            Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
        } else {
            SDProgressHUD.showProgressHUB(this);
            Account a = ShuiDi.controller().getAccount();
            a.forgetPasswordRequireVerificationCode(quhao, text, this);
        }
        return false;
    }

    @Override
    public void onForgetPasswordRequireVerifycationCodeFinished(boolean res, boolean hasChild, String verificationCode, String errorMessage) {
        SDProgressHUD.dismiss(this);
        if (res) {
            ActivityForgetPasswordInputVerificationCode.open(this, quHao, phone, verificationCode, hasChild, kReqInputVerificationCode);
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK return is passed up so the opener can close too; super still runs for every
        // result.
        if (kReqInputVerificationCode == requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onQuHaoPullFinished(boolean res, String tips, List<CountryListView.CountryItem> items) {
        if (res && items != null) {
            countryListView.setItems(items);
        }
    }
}
