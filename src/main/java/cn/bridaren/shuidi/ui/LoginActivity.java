/*
 * Phone-and-password login screen. It passes the trimmed inputs to the account manager with itself
 * as the LoginCallback and handles the reply in onLoginResult. A reply counts as a login only if
 * it parses as JSON with a non-empty token; then the user info is stored, the main screen opens
 * and this screen closes with RESULT_OK. Any other reply becomes a toast built from sd_errno and
 * sd_errmsg when it parses. Register and password-retrieval screens open for result, and a
 * successful one also sets RESULT_OK. finish overrides the result to RESULT_CANCELED whenever the
 * stored user id is 0.
 */
package cn.bridaren.shuidi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.mgr.account.Account;
import cn.bridaren.shuidi.ui.retrievepassword.RetrievePasswordActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements Account.LoginCallback {
    @BindView(R.id.et_login)
    EditText etLogin;//手机号
    @BindView(R.id.et_password)
    EditText etPassword;//密码
    @BindView(R.id.login)
    Button login;//登录
    @BindView(R.id.register)
    TextView register;//免费注册
    @BindView(R.id.forgot_password)
    TextView forgotPassword;//忘记密码
    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.delete_phone_num)
    ImageView deleteNum;//删除手机号

    /**
     * These request codes are how onActivityResult tells the two child screens apart, so they must
     * differ.
     */
    private int registerRequestCode = 13;
    private int forgotRequestCode = 14;

    /**
     * 启动该activity，该activity会返回requestCode
     */
    public static void launch(Activity activity, int requestCode) {
        // When this screen finishes, the caller receives RESULT_OK or RESULT_CANCELED under
        // requestCode.
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onLoginResult(boolean success, String result) {//响应登录事件
        hideProgress();//隐藏进度条
        if (success) {//如果登录成功
            JSONObject userJsonObj = null;//处理用户json字符串
            try {
                userJsonObj = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The success flag alone is not enough: an unparseable body or an empty or absent
            // token, which optString returns as "", is handled as a failure.
            if (userJsonObj == null || userJsonObj.optString("token").isEmpty()) {//登录失败
                //获得服务器返回的出错信息
                try {
                    // Re-parses result. If it is not JSON at all, the generic failure string and
                    // the raw text are shown instead. JSON without these keys shows code 0 and an
                    // empty message.
                    JSONObject json = new JSONObject(result);
                    showToast("error code:" + json.optInt("sd_errno", 0) + " errormsg:" + json.optString("sd_errmsg", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.login_fail) + " " + result);//登录失败
                }
            } else {//登录成功
                // User info is stored before finish runs its user-id check, so the RESULT_OK set
                // below is kept only if the stored id is non-zero by then.
                ShuiDi.getManager().getAccountManager().updateUserInfo(userJsonObj);//更新用户信息
                MainActivity.launch(this);//进入主界面
                setResult(RESULT_OK);
                finish();//直接退出登录界面
            }
        } else {
            // A JSON failure body gives the code and message toast and returns. Otherwise,
            // including a null result, the raw result is shown.
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    showToast("error code:" + json.optInt("sd_errno", 0) + " errormsg:" + json.optString("sd_errmsg", ""));
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            showToast(result);
        }

    }

    @Override
    public void onInit() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        etLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button is visible only while the phone field has focus.
                if (hasFocus)
                    deleteNum.setVisibility(View.VISIBLE);
                else
                    deleteNum.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData() {
        // Prefills the phone field from the stored user-center JSON. An unparseable value sets
        // empty text, and a missing entry leaves the field untouched.
        String json = ShuiDi.getManager().getSettings().getString("UserCenter", null);//获取手机号
        if (json != null) {
            JSONObject ucObj;
            String ph = "";
            try {
                ucObj = new JSONObject(json);
                ph = ucObj.optString("ph", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            etLogin.setText(ph);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful register or password reset only sets RESULT_OK and this screen stays open;
        // finish can still replace the result if no user id is stored.
        if (requestCode == registerRequestCode && resultCode == RESULT_OK) {//如果注册成功
            setResult(RESULT_OK);
        }
        if (requestCode == forgotRequestCode && resultCode == RESULT_OK) {//如果修改密码成功
            setResult(RESULT_OK);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        rootView.setBackgroundColor(0xffffffff);//设置background的颜色

    }

    @Override
    public void finish() {
        // A user id of 0 is treated as not logged in, and the result is set to RESULT_CANCELED
        // before finish hands it to the caller.
        if (ShuiDi.getManager().getAccountManager().getUserId() == 0) {
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
    }

    /**
     * 对监听器进行统一处理
     */
    @OnClick({R.id.login, R.id.register, R.id.forgot_password, R.id.delete_phone_num})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.login://监听登录
                // Both inputs are trimmed, so leading or trailing spaces never reach login.
                ShuiDi.getManager().getAccountManager().login(getContext(),
                        etLogin.getText().toString().trim(),
                        etPassword.getText().toString().trim(),
                        this);
                break;
            case R.id.register://监听注册
                RegisterActivity.launchForResult(this, registerRequestCode);
                break;
            case R.id.forgot_password://监听忘记密码
                RetrievePasswordActivity.launchForResult(this, forgotRequestCode);
                break;
            case R.id.delete_phone_num://监听是否删除已经填写的手机号
                etLogin.setText("");
        }
    }

    /**
     * 是否显示返回键
     *
     * @return true 显示返回键
     */
    @Override
    public boolean shouldShowBack() {
        return true;
    }

}
