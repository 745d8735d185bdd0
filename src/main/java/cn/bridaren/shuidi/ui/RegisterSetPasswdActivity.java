/*
 * Completes registration. It takes the verification code and phone from the extras and collects a
 * nickname and password. It posts them to phone_verify_register.php and, when that succeeds, logs
 * in at once through phone_login.php with the same credentials. The login data is parsed into a
 * User, each part is stored through its manager, and the app routes to the main screen. The
 * progress dialog stays up from submit until a registration failure or onLoginResult.
 */
package cn.bridaren.shuidi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.entity.User;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.my.AttentionChildsManager;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.EncryptUtils;
import cn.bridaren.shuidi.utils.SPUtils;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started for a result by RegisterActivity, which finishes when this screen returns RESULT_OK.
 */
public class RegisterSetPasswdActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.edit)
    TextView edit;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.commit)
    Button commit;
    /**
     * Filled by initDatas from the extras, while nickname and password are filled in onViewClicked
     * before submitRegister runs.
     */
    private String verCode;
    private String phoneNum;
    private String nickname;
    private String password;

    /**
     * The code goes under STRING2 and the phone under STRING1, and initDatas reads the same keys,
     * so both sides must change together.
     */
    public static void launchForResult(Activity activity, int requestCode, String verCode, String phoneNum) {
        Intent intent = new Intent(activity, RegisterSetPasswdActivity.class);
        intent.putExtra(CommonConstants.STRING2, verCode);
        intent.putExtra(CommonConstants.STRING1, phoneNum);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Needs nickname and password to be set already. A JSONException is only printed, and the
     * request is still sent.
     */
    private void submitRegister() {
        showProgress("请稍后...");

        JSONObject jo = new JSONObject();
        try {
            jo.put("phone", phoneNum);
            jo.put("name", nickname);
            jo.put("code", verCode);
            // The password is sent only in its EncryptUtils encoding.
            jo.put("pw", EncryptUtils.encodePassword(password));
        } catch (JSONException je) {
            je.printStackTrace();
        }

        HttpUtils.postJson("phone_verify_register.php", jo, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            // The message and data are not read, because any success leads straight to the
            // automatic login.
            @Override
            public void onSuccess(String message, String data) {
                onRequestSuccess();
            }

            // The user stays on this screen and can submit again.
            @Override
            public void onFail(int code, String message) {
                hideProgress();
                ToastUtils.showToast(RegisterSetPasswdActivity.this, message);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public void onRequestSuccess() {
        //注册完成，自动登录
        // Logs in with the plain password just entered. The progress dialog stays up until
        // onLoginResult.
        JSONObject param = new JSONObject();
        try {
            param.put("phone", phoneNum);
            param.put("pw", EncryptUtils.encodePassword(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The pw field uses the same EncryptUtils encoding as the registration request.
        HttpUtils.postJson("phone_login.php", param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            @Override
            public void onSuccess(String message, String data) {
                onLoginResult(true, data);
            }

            @Override
            public void onFail(int code, String message) {
                onLoginResult(false, message);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * hashInfo holds the login data JSON on success and the failure message otherwise.
     */
    public void onLoginResult(boolean successful, String hashInfo) {
        hideProgress();
        if(successful) {
            // A null parse skips storing the user but still routes to the main screen.
            User user = JSON.parseObject(hashInfo, User.class);
            if (user != null) {
                UserInfoManager.setLoginUser(this, user.getUser_info());
                FamilyInfoManager.setFamilyInfo(this, user.getFamily_info());
                FamilyInfoManager.setFollowFamilys(this, user.getFollow_familys());
                AttentionChildsManager.setAttentionChilds(this, user.getAttention_childs());
                SPUtils.setUnrespondedInvites(this, user.getUnresponded_invites());
            }
            ARouterConfig.Router("/main/main_activity");
        }
        // RESULT_OK is set even when login fails, so RegisterActivity still finishes on return.
        // This activity finishes itself here only after a successful login.
        setResult(RESULT_OK);
        if (successful) {
            finish();
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_set_passwd;
    }

    @Override
    protected void initViews() {
        title.setText("注册");
        edit.setVisibility(View.GONE);
    }

    /**
     * Missing either extra closes the screen, since registering needs both the phone and the code.
     */
    @Override
    protected void initDatas() {
        Intent intent = getIntent();
        verCode = intent.getStringExtra(CommonConstants.STRING2);
        phoneNum = intent.getStringExtra(CommonConstants.STRING1);

        if (verCode == null || phoneNum == null) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * The back button finishes without setting a result, so RegisterActivity stays open.
     */
    @OnClick({R.id.back, R.id.commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back://返回键
                finish();
                break;
            case R.id.commit://确认
                nickname = etName.getText().toString().trim();
                // The nickname is trimmed and must be non-empty.
                if (nickname == null || nickname.equals("")) {
                    etName.setError("请设置昵称");
                    return;
                }
                password = etPassword.getText().toString().trim();
                // A trimmed password shorter than 6 characters is rejected, so "abc12" fails and
                // "abc123" passes.
                if (password == null || password.equals("") || password.length() < 6) {
                    etPassword.setError("密码格式不正确");
                    return;
                }
                submitRegister();
                break;
        }
    }
}
