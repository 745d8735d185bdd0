/*
 * Handles sign-in either by phone and password or through the WEIXIN, QQ and SINA platforms of the
 * Umeng social library. Phone login checks the input and posts to phone_login.php. Third-party
 * login first gets the platform's uid and access token from UMShareAPI, which reports back through
 * this activity's UMAuthListener methods, then posts them to a platform-specific endpoint. Both
 * paths end in loginSuccess, which parses the returned user, stores its parts through the managers
 * and opens the main screen. Pressing back exits the app.
 */
package cn.bridaren.shuidi.ui.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.entity.User;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.my.AttentionChildsManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.EncryptUtils;
import cn.bridaren.shuidi.utils.SPUtils;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/account/login_activtiy")
public class LoginActivity extends BaseActivity implements UMAuthListener {

    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.et_login)
    EditText etLogin;
    @BindView(R.id.delete_phone_num)
    ImageView deleteNum;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.forgot_password)
    TextView forgotPassword;
    @BindView(R.id.login)
    Button login;
    @BindView(R.id.register)
    TextView register;


    @Override
    public int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        // The clear button is shown only while the phone field has focus.
        etLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (deleteNum != null) {
                    if (hasFocus) {
                        deleteNum.setVisibility(View.VISIBLE);
                    } else {
                        deleteNum.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        // Prefills the phone of the last logged-in user; getLoginedUserPhone falls back to stored
        // data when nothing is cached.
        etLogin.setText(UserInfoManager.getLoginedUserPhone(this));

    }

    @OnClick({R.id.delete_phone_num, R.id.forgot_password, R.id.login, R.id.register, R.id.weixin_login, R.id.qq_login, R.id.weibo_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.delete_phone_num:// 清除手机号
                etLogin.setText("");
                break;
            case R.id.forgot_password:   // 忘记密码
                ARouterConfig.Router("/account/forget_password");
                break;
            case R.id.login:// 手机号登录
                toPhoneLogin(this, etLogin.getText().toString().trim(), etPassword.getText().toString().trim());
                break;
            case R.id.register:// 注册
                ARouterConfig.Router("/account/register_activity");
                break;
            case R.id.weixin_login:// 微信登录
                // getPlatformInfo starts the platform authorisation, and the result comes back
                // through onComplete, onError or onCancel on this activity.
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
                break;
            case R.id.qq_login:// qq登录
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, this);
                break;
            case R.id.weibo_login://微博登录
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Pressing back on the login screen leaves the app through CommonUtils.exitApp.
        CommonUtils.exitApp(this);
    }

    /**
     * 检查手机号并提交去登录
     */
    public void toPhoneLogin(Context context, String phone, String password) {
        CommonUtils.hideInputMethod(this);

        // The phone must be non-empty and pass CommonUtils.isPhone. The password is only checked
        // for emptiness here, with no length rule.
        if (TextUtils.isEmpty(phone) || !CommonUtils.isPhone(phone)) {
            ToastUtils.showToast(context, R.string.phone_error);
        } else {
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showToast(context, R.string.password_error);
            } else {
                JSONObject param = new JSONObject();
                try {
                    param.put("phone", phone);
                    // The password is sent in the form returned by EncryptUtils.encodePassword,
                    // not as typed.
                    param.put("pw", EncryptUtils.encodePassword(password));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Login(param); // 手机号登录
            }
        }
    }

    /**
     * 手机号登录
     */
    private void Login(JSONObject param) {
        HttpUtils.postJson("phone_login.php", param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
                // showProgress in onStart is paired with hideProgress in onFinish, so the
                // indicator closes on both success and failure.
                showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                loginSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(LoginActivity.this, message);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    /**
     * 第三方登录
     */
    private void thirdLogin(SHARE_MEDIA platformName, final String id, String token) {
        JSONObject param = new JSONObject();
        // Stays empty, with an empty param object, for any platform other than the three handled
        // below.
        String url = "";
        try {
            // Each platform has its own endpoint and its own parameter names for the id and token
            // passed in from onComplete.
            if(platformName == SHARE_MEDIA.QQ){
                param.put("tx_key","YOUR_QQ_APP_ID");
                param.put("tx_openid",id);
                param.put("tx_token",token);
                url = "tx_login.php";
            }else if(platformName == SHARE_MEDIA.WEIXIN){
                param.put("wechat_openid",id);
                param.put("wechat_token",token);
                url = "wechat_login.php";
            }else if(platformName == SHARE_MEDIA.SINA){
                param.put("sina_uid", id);
                param.put("sina_token",token);
                url = "sina_login.php";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson(url, param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
                showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                loginSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(LoginActivity.this, message);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    private void loginSuccess(String data) {
        // Parses the success data into User with fastjson. If parsing yields null nothing is
        // stored, but navigation to the main screen still happens.
        final User user = JSON.parseObject(data, User.class); // 解析用户信息
        if(user!=null) {
            // setLoginUser caches the user, records its name and the login time, and persists it.
            // It calls getName on the value, so user_info must be present in the response.
            UserInfoManager.setLoginUser(this, user.getUser_info()); // 保存登陆信息
            FamilyInfoManager.setFamilyInfo(this, user.getFamily_info()); //保存亲友信息
            FamilyInfoManager.setFollowFamilys(this, user.getFollow_familys()); // 保存关注的家庭列表
            AttentionChildsManager.setAttentionChilds(this, user.getAttention_childs()); // 保存关注的孩子列表
            SPUtils.setUnrespondedInvites(this, user.getUnresponded_invites()); // 保存未回应的邀请
        }
        // The login screen is finished after routing, so pressing back on the main screen does not
        // come back here.
        ARouterConfig.Router("/main/main_activity");
        finish();
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        // The social SDK's map supplies the platform id under "uid" and the token under
        // "accessToken"; both go to thirdLogin together with the platform.
        String userId = map.get("uid");
        String accessToken = map.get("accessToken");
        thirdLogin(share_media,userId,accessToken);
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI, which needs it to finish the platform authorisation
        // and call back this listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
