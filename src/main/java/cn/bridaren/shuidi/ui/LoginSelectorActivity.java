/*
 * Shows the sign-in choices. Phone login and registration open other screens for a result. The
 * WeChat, QQ and Weibo buttons start a third-party authorization, and the openId and token it
 * yields are passed to the account manager to log in. If that login fails, the same openId and
 * token are used to register a new account on the platform the attempt came from. A successful
 * login or registration opens the main screen and finishes with RESULT_OK. The three openId fields
 * record which platform the current attempt belongs to.
 */
package cn.bridaren.shuidi.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.mgr.account.Account;
import cn.bridaren.shuidi.util.Logger;
import cn.bridaren.shuidi.wxapi.WechatAuthHelper;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.b.n;

import java.util.HashMap;

/**
 * The activity is the listener for every callback it implements, and the casts at each Account
 * call choose whether the result comes back to onVerifyResult or onUpdateResult.
 */
public class LoginSelectorActivity extends BaseActivity implements Handler.Callback, Account.VerifyCallback, Account.ThirdPartyCallback, WechatAuthHelper.WechatAuthListener, PlatformActionListener {
    @BindView(R.id.phone_login) Button phoneLogin;
    @BindView(R.id.register) Button register;
    @BindView(R.id.weixin_login) ImageView weixinLogin;
    @BindView(R.id.qq_login) ImageView qqLogin;
    @BindView(R.id.weibo_login) ImageView weiboLogin;
    @BindView(R.id.rootView)
    LinearLayout rootView;
    /**
     * After loginWithThirdParty at most one of these three ids is non-null, and onVerifyResult
     * reads which one is set to decide how to register.
     */
    private String qqOpenId;
    private String weiboOpenId;
    private String wechatOpenId;
    /**
     * Holds the token for whichever platform is in progress, and is reused unchanged by the
     * registration call.
     */
    private String accessToken;

    public static void launch(Activity activity) {
        Intent it = new Intent(activity, LoginSelectorActivity.class);
        activity.startActivity(it);
    }

    /**
     * On failure the fallback registration is chosen as follows. Error code 3 with a QQ id
     * registers with QQ, and code 4 with a Weibo id registers with Weibo. Any other case with a
     * WeChat id registers with WeChat, whatever the code. Otherwise a toast is shown. For example,
     * a QQ attempt failing with code 5 has no WeChat id set, so it only shows the toast. While a
     * registration runs the progress dialog stays up until onUpdateResult.
     */
    @Override
    public void onVerifyResult(boolean successful, int errorCode, String hashInfo) {
        if (successful) {
            Logger.debug("第三方登录成功！");
            hideProgress();
            // Setting RESULT_OK before finishing lets a caller that started this screen for a
            // result see the success.
            MainActivity.launch(this);
            setResult(RESULT_OK);
            finish();
        } else {
            Logger.debug("第三方登录失败！ errorCode:" + errorCode);
            if (errorCode == 3 && qqOpenId != null ) {
                Account account = ShuiDi.getManager().getAccount();
                account.registerWithQQ(getResources().getString(R.string.qq_open_appid),
                        qqOpenId, accessToken, (Account.ThirdPartyCallback) this);
            } else if(errorCode == 4 && weiboOpenId != null) {
                Account account = ShuiDi.getManager().getAccount();
                account.registerWithWeibo(weiboOpenId, accessToken, (Account.ThirdPartyCallback) this);
            } else {
                if (wechatOpenId != null) {
                    Account account = ShuiDi.getManager().getAccount();
                    account.registerWithWechat(wechatOpenId, accessToken, (Account.ThirdPartyCallback) this);
                } else {
                    showToast("登录请求失败，请重试！");
                    hideProgress();
                }
            }

        }
    }

    /**
     * Clearing all three ids first stops a stale id from an earlier platform from steering
     * onVerifyResult's fallback. A name that matches none of the branches sends nothing.
     */
    private void loginWithThirdParty(String platformName, String openId, String token) {
        qqOpenId = null;
        weiboOpenId = null;
        wechatOpenId = null;
        if (platformName == QQ.NAME) {
            accessToken = token;
            qqOpenId = openId;
            showProgress(false, "请稍后...");
            ShuiDi.getManager().getAccount().loginWithQQ(getResources().getString(R.string.qq_open_appid), qqOpenId, accessToken, (Account.VerifyCallback) this);
        } else if (platformName == Wechat.NAME) {
            wechatOpenId = openId;
            accessToken = token;
            showProgress(false, "请稍后...");
            ShuiDi.getManager().getAccount().loginWithWechat(wechatOpenId, accessToken, (Account.VerifyCallback) this);
        } else if (platformName == SinaWeibo.NAME) {
            accessToken = token;
            weiboOpenId = openId;
            showProgress(false, "请稍后...");
            ShuiDi.getManager().getAccount().loginWithWeibo(weiboOpenId, accessToken, (Account.VerifyCallback) this);
        }
    }

    /**
     * SSO is turned off and any valid stored authorization is removed, so the user is always asked
     * to authorize again. The outcome of showUser arrives in onComplete, onError or onCancel.
     */
    private void authorizeThirdParty(String name) {
        Platform platform = ShareSDK.getPlatform(name);
        platform.SSOSetting(false);
        platform.setPlatformActionListener(this);
        if (platform != null) {
            if (platform.isAuthValid()) {
                platform.removeAccount(true);
            }
            platform.showUser(null);
        }
    }

    @Override
    public void onInit() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_loginselector;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override public boolean shouldShowBack() {
        return true;
    }

    /**
     * Request codes 10 and 11 are the phone login and registration screens started in
     * onViewClicked, and either returning RESULT_OK closes this selector as well.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 10 && resultCode == RESULT_OK) {
            finish();
        }
        if(requestCode == 11 && resultCode == RESULT_OK) {
            finish();
        }
        hideProgress();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The helper's listener is cleared first so that a later WeChat result is not delivered to
     * this activity again. The token and openId are read from the extras under the keys the helper
     * fills.
     */
    @Override
    public void onWechatResult(boolean successful, String errMsg, Bundle extra) {
        WechatAuthHelper.clearListener();
        if(successful) {
            String token = extra.getString("weixin_token_yb");
            String openId = extra.getString("weixin_open_id_yb");
            loginWithThirdParty(Wechat.NAME, openId, token);
        } else {
            Logger.debug(errMsg);
            hideProgress();
            showToast(errMsg);
        }
    }

    //用户向第三方授权不成功
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        hideProgress();
        // MSG_AUTH_ERROR is paired with this activity, whose handleMessage maps that code to a
        // toast, and this is done only for action 8.
        if (action == 8) {
            n.a(MSG_AUTH_ERROR, this);
        }
        throwable.printStackTrace();
    }

    /**
     * A cancelled authorization drops every platform id, so no later verify failure can register
     * with it.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        qqOpenId = null;
        weiboOpenId = null;
        wechatOpenId = null;
        Logger.debug("授权取消！");
        hideProgress();
        n.a(MSG_AUTH_CANCEL, this);
    }

    /**
     * Receives the outcome of the registerWith calls. Success ends the same way as a successful
     * login, and a null hint falls back to a generic failure text.
     */
    @Override
    public void onUpdateResult(boolean successful, String errorHint) {
        hideProgress();
        if(successful) {
            MainActivity.launch(this);
            setResult(RESULT_OK);
            finish();
        } else {
            showToast((errorHint == null) ? "注册失败！" : errorHint);
        }
    }

    /**
     * The platform's stored user id is used as the openId, and platform.getName() selects the
     * branch in loginWithThirdParty. When the platform or its store is null the method only logs.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        Logger.debug("授权完成");
        if (platform != null && platform.getDb() != null) {
            n.a(MSG_AUTH_COMPLETE, this);
            String userId = platform.getDb().getUserId();
            String userName = platform.getDb().getUserName();
            String token = platform.getDb().getToken();
            platform.getDb().getUserIcon();
            Logger.debug("userName: " + userName);
            Logger.debug("userId: " + userId);

            loginWithThirdParty(platform.getName(), userId, token);
        } else {
            Logger.debug("获取验证信息失败！");
        }
    }

    /**
     * rootView is used right after super.onCreate, so the base class must have bound the views by
     * then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView.setBackgroundColor(Color.WHITE);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each MSG code maps to a short toast, and unknown codes are ignored. Returning false leaves
     * the message marked as not handled.
     */
    @Override
    public boolean handleMessage(Message m) {
        switch (m.what) {
            case MSG_AUTH_CANCEL: {
                Toast.makeText(this, "授权取消", Toast.LENGTH_SHORT).show();
            } break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(this, "授权错误", Toast.LENGTH_SHORT).show();
            } break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(this, "授权完成", Toast.LENGTH_SHORT).show();
            } break;
            case MSG_LOGINING: {
                Toast.makeText(this, "正在登录...", Toast.LENGTH_SHORT).show();
            } break;
            case MSG_USERID_FOUND: {
                Toast.makeText(this, "收到用户信息！", Toast.LENGTH_SHORT).show();
            } break;
        }
        return false;
    }

    /**
     * Request codes 10 and 11 must match the checks in onActivityResult. WeChat goes through
     * WechatAuthHelper and answers in onWechatResult, while QQ and Weibo go through ShareSDK.
     */
    @OnClick({R.id.phone_login, R.id.register, R.id.weixin_login, R.id.qq_login, R.id.weibo_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.phone_login://手机登录
                LoginActivity.launch(this, 10);

                break;
            case R.id.register://注册账号
                RegisterActivity.launchForResult(this, 11);

                break;
            case R.id.weixin_login://微信登录
                showProgress(false, "正在验证！");
                WechatAuthHelper.setListener(this);
                WechatAuthHelper.getInstance().sendAuthRequest();
                break;
            case R.id.qq_login://QQ Login
                showProgress(false, "正在验证！");
                authorizeThirdParty(QQ.NAME);
                break;
            case R.id.weibo_login://新浪微博登录
                showProgress(false, "正在验证！");
                authorizeThirdParty(SinaWeibo.NAME);
                break;
        }
    }

    /**
     * The five codes are distinct because handleMessage switches on them.
     */
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;
    private static final int MSG_LOGINING = 2;
    private static final int MSG_USERID_FOUND = 1;

}
