/*
 * First step of registration: request an SMS code for a phone number, then verify the typed code
 * before moving to the set-password screen. getVeriCode stores the server's hash_code. toNext
 * accepts the code only when the MD5 hex of code plus phone equals that hash, and then passes
 * phone and code on through the router. The code check is done on the device; the next step makes
 * no request.
 */
package cn.bridaren.shuidi.ui.account;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.EncryptUtils;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.bridaren.shuidi.widget.CountDownButton;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path="/account/register_activity")
public class RegisterActivity extends BaseActivity {
    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.activity_register_getcode_btn)
    CountDownButton getCodeBtn;
    @BindView(R.id.et_verCode)
    EditText etVerCode;
    @BindView(R.id.next)
    Button next;

    /**
     * Null until a code request succeeds. Each success overwrites it, so only the newest code
     * passes toNext.
     */
    private String verCodeHash;

    @Override
    public int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.register);
        // Initially any text enables the button; after that the watcher requires exactly 11
        // characters.
        getCodeBtn.setEnabled(!TextUtils.isEmpty(etPhone.getText()));
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                getCodeBtn.setEnabled(s.length()==11&&!TextUtils.isEmpty(s.toString()));
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    @OnClick({R.id.activity_register_getcode_btn, R.id.headview_nomal_back, R.id.next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
            case R.id.activity_register_getcode_btn:
                toPhoneVerification(this, etPhone.getText().toString().trim());
                break;
            case R.id.next:

                toNext();
                break;
        }
        
    }

    /**
     * 跳转下一步
     */
    private void toNext() {
        CommonUtils.hideInputMethod(this);
        final String vercode = etVerCode.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();

        if (TextUtils.isEmpty(vercode)) {
            ToastUtils.showToast(this, R.string.please_input_ver_code);
        } else {
            // The code comes before the phone in the hashed string. The phone must match the one
            // used for the request, or the hash differs.
            final String md5Hashcode = EncryptUtils.toMD5Hex(vercode + phone);
            if (TextUtils.equals(verCodeHash, md5Hashcode)) {
                // 跳转到设置密码界面
                ARouterConfig.Router("/account/set_password_activity", phone, vercode);
            } else {
                ToastUtils.showToast(this, R.string.input_error_ver_code);
            }
        }
    }

    /**
     * 检查手机号并获取验证码
     */
    public void toPhoneVerification(Context context, String phone) {
        CommonUtils.hideInputMethod(this);
        if (TextUtils.isEmpty(phone) || !CommonUtils.isPhone(phone)) {
            ToastUtils.showToast(context, R.string.phone_error);
        } else {
            JSONObject param = new JSONObject();
            try {
                // The country code is fixed at 86.
                param.put("country_code", "86");
                param.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            getVeriCode(param); // 发送获取验证码请求
        }
    }

    /**
     * 发送获取验证码请求
     */
    private void getVeriCode(JSONObject param) {
        HttpUtils.postJson("get_verification_code.php", param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {

            }

            @Override
            public void onSuccess(String message, String data) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    ToastUtils.showToast(RegisterActivity.this, R.string.send_ver_code_success);
                    // Stores the hash that toNext compares against; the success toast is shown
                    // before it is read.
                    verCodeHash = jsonObject.optString("hash_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(RegisterActivity.this, message);
                // On failure the stored hash is left unchanged and the button's countdown is
                // removed.
                getCodeBtn.removeCountDown();
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
