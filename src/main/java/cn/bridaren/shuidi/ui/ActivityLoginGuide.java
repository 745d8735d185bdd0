/*
 * Offers the login choices: a third-party platform login through OpenUtils, or the phone-number
 * login and registration screens. A successful platform login keeps the token and platform ID in
 * fields and calls the matching Account login. If that fails with the platform's unregistered
 * code, a dialog offers to register, and the same fields feed the register call. Whichever of
 * txOpenID and sinaUid is non-null marks the platform in progress, so both are cleared at the
 * start of each successful result and when registration is declined. Success in either login or
 * register leads to ActivityRoot.toMain.
 */
package cn.bridaren.shuidi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.ui.account.ActivityRegisterInputPhoneNum;
import cn.bridaren.shuidi.ui.account.prepare.ActivityLogin;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityLoginGuide extends ActivityClearDrawables implements OpenUtils.LoginCallback, Account.OnLoginFinishedListener
        , SDAlertDlg.SDAlertDlgClickListener, Account.OnRegisterFinishedListener {

    /**
     * Progress text shown while the server login runs.
     */
    private static final String kLoginProgressText = "登录中...";

    private Account account;
    /**
     * Access token from the last successful platform login, reused if the user agrees to register.
     */
    private String token;
    private String txOpenID;
    private String sinaUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        account = ShuiDi.controller().getAccount();

        setContentView(R.layout.activity_login_guide);
    }


    /**
     * Dispatches the four entry buttons; only the two platform buttons stay on this screen and
     * wait for onLoginResult.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_by_qq:
                OpenUtils.instance().login(this, OpenUtils.PlatformType.kPlatformTencentWeibo, this);
                break;
            case R.id.login_by_weibo:
                OpenUtils.instance().login(this, OpenUtils.PlatformType.kPlatformSina, this);
                break;
            case R.id.login_by_phoneNumber:     //跳转进入ActivityLogin activity
                ActivityLogin.open(this);
                break;
            case R.id.register:                 //跳转进入ActivityRegisterInputPhoneNum activity
                ActivityRegisterInputPhoneNum.open(this);
                break;
        }
    }

    @Override
    public void onLoginResult(OpenUtils.PlatformType type, OpenUtils.ResultCode result, String desc, Bundle values) {
        switch (result) {
            case kResultOk:
                // Both IDs are reset first, so only the platform just used is marked non-null.
                txOpenID = null;
                sinaUid = null;

                // Any platform other than kPlatformTencentWeibo takes the sina path.
                if (type == OpenUtils.PlatformType.kPlatformTencentWeibo) {
                    token = values.getString("tencent_token_1");
                    txOpenID = values.getString("tencent_openid_1");
                    SDProgressHUD.showProgressHUB(this, kLoginProgressText);
                    account.tencentLogin(getResources().getString(R.string.qq_open_appid), txOpenID, token, this);
                } else {
                    token = values.getString("sina_token");
                    sinaUid = values.getString("sina_uid");
                    SDProgressHUD.showProgressHUB(this, kLoginProgressText);
                    account.sinaLogin(sinaUid, token, this);
                }

                break;
            // Each failure code only shows a toast; the stored fields are left unchanged.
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
        }
    }

    @Override
    public void onLoginFinished(boolean res, int errorCode, String errorMessage) {
        // The progress HUD shown before the login call is dismissed on every outcome.
        SDProgressHUD.dismiss(this);
        if (res) {
           ActivityRoot.toMain(this);
        } else {
            String passportTypeName = null;
            // Only error code 3 with a QQ ID set, or 4 with a Weibo UID set, leads to the register
            // prompt. Any other failure shows the server message and returns. Example: with
            // sinaUid set and error code 3, the toast is shown.
            if (txOpenID != null && 3 == errorCode) {
                passportTypeName = "QQ帐号";
            }
            else if(sinaUid != null && 4 == errorCode){
                passportTypeName = "微博帐号";
            }else {

                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                return;
            }

            String message = "你登录的" + passportTypeName + "未注册过水滴，是否立即注册？";
            SDAlertDlg.showDlg("注册提示", message, this, this);
        }
    }

    @Override
    public void onAlertDlgClicked(boolean isConfirm) {
        if (isConfirm) {
            SDProgressHUD.showProgressHUB(ActivityLoginGuide.this, "正在注册...");
            // A non-null txOpenID selects the QQ register call; otherwise the sina UID and token
            // from the last login are used.
            if (txOpenID != null) {
                account.tencentRegister(getResources().getString(R.string.qq_open_appid), txOpenID, token, this);
            } else {
                account.sinaRegister(sinaUid, token, this);
            }
        } else {
            // Declining clears the platform markers, so the next result starts fresh.
            txOpenID = null;
            sinaUid = null;
        }
    }

    @Override
    public void onRegisterFinished(boolean res, String errorMessage) {
        // Dismisses the HUD shown when registration started, before acting on the result.
        SDProgressHUD.dismiss(ActivityLoginGuide.this);
        if (res) {
            ActivityRoot.toMain(this);
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
