/*
 * Phone-number login screen. tryLogin checks the phone and password formats with StrUtil, shows a
 * progress HUD and calls Account.phoneLogin with this activity as the listener. onLoginFinished
 * dismisses the HUD and either moves to the main screen through ActivityRoot.toMain or shows the
 * returned error message. The phone field is prefilled from the device number when one is
 * available. Other buttons open the forgot-password and contact screens.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.UiUtil;
import cn.cydevex.util.StrUtil;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.ui.ActivityRoot;
import cn.bridaren.shuidi.ui.account.ActivityForgetPasswordInputPhoneNum;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.views.CustomizedEditText;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityLogin extends ActivityClearDrawables implements View.OnClickListener, Account.OnLoginFinishedListener {
    private static final String kLoginProgressText = "登录中...";

    private Account account;

    private CustomizedEditText textUsername;
    private CustomizedEditText textPassword;

    public static void open(Context context) {
        Intent intent = new Intent(context, ActivityLogin.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before the views are set up, because tryLogin uses it.
        account = ShuiDi.controller().getAccount();

        setContentView(R.layout.activity_login_phone);

        getViews();

        setListeners();

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void getViews() {
        textUsername = (CustomizedEditText) findViewById(R.id.textUsername);
        textPassword = (CustomizedEditText) findViewById(R.id.textPassword);
    }

    private void setListeners() {
        findViewById(R.id.bnNavbarLeft).setOnClickListener(this);
        findViewById(R.id.bnLogin).setOnClickListener(this);
        findViewById(R.id.bnForgetPassword).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
    }

    private void initViews() {
        textUsername.setInputType(InputType.TYPE_CLASS_PHONE);
        textUsername.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Any editor action on the phone field, not only NEXT, moves to the password field;
        // returning true consumes the event.
        textUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                textPassword.performClick();
                return true;
            }
        });

        textPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        textPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Any editor action on the password field submits the login.
        textPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                tryLogin();

                return true;
            }
        });

        // The prefilled number places the cursor at its end; an 11-digit number gives selection
        // 11.
        textUsername.performClick();
        String num = StrUtil.getPhoneNum(this);
        if (null != num && num.length() != 0) {
            textUsername.setText(num);
            textUsername.setSelection(num.length());
        }
    }

    @Override
    public void onBackPressed() {
        if (!SDProgressHUD.isShowing(this)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnLogin:
                tryLogin();
                break;
            case R.id.bnForgetPassword:
                toForgetPassword();
                break;
            case R.id.btn_help:
                ActivityContactMe.open(this);
                break;
            case R.id.bnNavbarLeft:
                finish();
                break;
        }
    }

    private void tryLogin() {
        // The username is trimmed but the password is not, so spaces in the password are kept and
        // sent.
        String username = textUsername.getText().toString().trim();
        String password = textPassword.getText().toString();
        if (!StrUtil.checkPhoneNum(username)) {
            Toast.makeText(this, R.string.toast_username_format_error, Toast.LENGTH_SHORT).show();
            textUsername.performClick();
        } else if (!StrUtil.checkPassword(password)) {
            Toast.makeText(this, R.string.toast_password_format_error, Toast.LENGTH_SHORT).show();
            textPassword.performClick();
        } else {
            // The keyboard is hidden before the HUD appears and the request is sent.
            UiUtil.hideSoftInput(this);

            SDProgressHUD.showProgressHUB(this, kLoginProgressText);
            account.phoneLogin(username, password, this);
        }
    }

    private void toForgetPassword() {
        ActivityForgetPasswordInputPhoneNum.open(this);
    }

    /**
     * Request code checked in onActivityResult: RESULT_OK there goes to the main screen and any
     * other result calls closeAll.
     */
    private static final int kReqActivityBindPhoneInputNum = 1986;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (kReqActivityBindPhoneInputNum == requestCode) {
            if (RESULT_OK == resultCode) {
                ActivityRoot.toMain(this);
            } else {
                closeAll();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginFinished(boolean res, int errorCode, String errorMessage) {
        SDProgressHUD.dismiss(this);
        if (res) {
            ActivityRoot.toMain(this);
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
