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
import cn.bridaren.shuidi.api.ApiUrl;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseRequest;
import cn.bridaren.shuidi.base.RequestSigner;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.mgr.account.Account;
import cn.bridaren.shuidi.net.request.RegisterRequest;
import cn.bridaren.shuidi.util.PasswordEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last registration step. It collects a nickname and password, registers with the code and phone
 * from the previous screen, then logs in straight away.
 */
public class RegisterSetPasswdActivity extends BaseActivity implements BaseRequest.JsonCallback, Account.LoginCallback {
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
    private String verCode;
    private String phoneNum;
    private String nickname;
    private String password;

    /**
     * Both extras are required. initData finishes the activity if either one is missing.
     */
    public static void launchForResult(Activity activity, int requestCode, String verCode, String phoneNum) {
        Intent intent = new Intent(activity, RegisterSetPasswdActivity.class);
        intent.putExtra("verCode", verCode);
        intent.putExtra("phoneNum", phoneNum);
        activity.startActivityForResult(intent, requestCode);
    }

    private void submitRegister() {
        showProgress(false, "请稍后...");

        JSONObject jo = new JSONObject();
        try {
            jo.put("phone", phoneNum);
            jo.put("name", nickname);
            jo.put("code", verCode);
            // Only the encoded password is sent. The raw password stays in the field for the
            // follow-up phone login.
            jo.put("pw", PasswordEncoder.encode(password));
        } catch (JSONException je) {
            je.printStackTrace();
        }

        RequestSigner.sign(jo);
        String url = ApiUrl.build("phone_verify_register.php");

        RegisterRequest registerRequest = new RegisterRequest(url, jo, this);
        registerRequest.execute();
    }

    @Override
    public void onRequestFailed(Call call, Exception exception, int action) {
        hideProgress();
        showMessage(exception.getMessage());
    }

    @Override
    public void onRequestSuccess(JSONObject json, int action) {
        //注册完成，自动登录
        Account account = ShuiDi.getManager().getAccount();
        // Logs in with the plain password just entered. The progress dialog stays up until
        // onLoginResult.
        account.loginWithPhone(getActivity(), phoneNum, password, this);
    }

    @Override
    public void onLoginResult(boolean successful, String hashInfo) {
        hideProgress();
        if(successful) {
            try {
                JSONObject userInfo = new JSONObject(hashInfo);
                ShuiDi.getManager().getAccount().saveUserInfo(userInfo);
                MainActivity.launch(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // RESULT_OK is set even when login fails, so RegisterActivity still finishes on return.
        // This activity does not finish itself here.
        setResult(RESULT_OK);
    }

    @Override
    public void onInit() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_passwd;
    }

    @Override
    protected void initView() {
        title.setText("注册");
        edit.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        verCode = intent.getStringExtra("verCode");
        phoneNum = intent.getStringExtra("phoneNum");

        if (verCode == null || phoneNum == null) {
            // finish does not stop initialisation; the rest of setup still runs with null fields.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.back, R.id.commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back://返回键
                finish();
                break;
            case R.id.commit://确认
                nickname = etName.getText().toString().trim();
                if (nickname == null || nickname.equals("")) {
                    etName.setError("请设置昵称");
                    return;
                }
                password = etPassword.getText().toString().trim();
                // The password must be at least 6 characters after trimming.
                if (password == null || password.equals("") || password.length() < 6) {
                    etPassword.setError("密码格式不正确");
                    return;
                }
                submitRegister();
                break;
        }
    }

    @Override
    public boolean shouldShowBack() {
        return true;
    }
}
