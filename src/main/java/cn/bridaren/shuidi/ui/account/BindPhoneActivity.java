/*
 * Screen for binding a phone number to the logged-in account or changing it, reusing the
 * registration layout with relabelled texts. Requesting a code posts the phone number and keeps
 * the returned hash_code in verCodeHash. On submit, the entered code is hashed together with the
 * phone number and compared to that hash before the phone number and code are posted to
 * set_user_info.php. A successful bind replaces the stored user, posts a phone-refresh event on
 * EventBus and closes the screen.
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
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.entity.UserInfoBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.EncryptUtils;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.bridaren.shuidi.widget.CountDownButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号和换绑手机号
 */
@Route(path = "/account/bindphone_activity")
public class BindPhoneActivity extends BaseActivity {
    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.tv_desc)
    TextView desc;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.activity_register_getcode_btn)
    CountDownButton getCodeBtn;
    @BindView(R.id.et_verCode)
    EditText etVerCode;
    @BindView(R.id.next)
    Button next;

    //验证码hash值
    private String verCodeHash;

    @Override
    public int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.bind_phone);
        next.setText(R.string.bind);
        desc.setVisibility(View.GONE);
        //设置获取验证码按钮是否可点击
        getCodeBtn.setEnabled(!TextUtils.isEmpty(etPhone.getText()));
        //监听手机号输入变化，改变获取验证码按钮点击与不可点击
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The code button is enabled only when exactly 11 characters are entered. The
                // number's format is checked later by CommonUtils.isPhone, when the button is
                // pressed.
                getCodeBtn.setEnabled(editable.length() == 11 && !TextUtils.isEmpty(editable.toString()));
            }
        });
    }

    @Override
    protected void initDatas() {
        UserInfoBo userInfoBo = UserInfoManager.getLoginedUser(this);
        if (userInfoBo != null) {
            // A stored phone equal to the unbind string marks an account that has no phone yet.
            if (TextUtils.equals(userInfoBo.getPhone(), getString(R.string.unbind))) {
                //未绑定
                etPhone.setHint(R.string.please_input_phone);
            } else {
                //已绑定
                if (userInfoBo.getPhone_verify() == 1) {//手机号已验证，输入新手机号
                    etPhone.setHint(R.string.please_input_newphone);
                } else {//手机号未验证，展示旧手机号
                    // An unverified number is prefilled so the user can request a code for it
                    // without retyping it.
                    etPhone.setText(userInfoBo.getPhone());
                }
            }
        }
    }

    @OnClick({R.id.headview_nomal_back, R.id.activity_register_getcode_btn, R.id.next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
            case R.id.activity_register_getcode_btn://获取验证码
                toPhoneVerification(this, etPhone.getText().toString().trim());
                break;
            case R.id.next:
                toBind();
                break;
        }
    }

    //验证码
    private void toBind() {
        CommonUtils.hideInputMethod(this);
        String vercode = etVerCode.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        // The code is checked here only for being empty. A wrong code is caught by the hash
        // comparison below.
        if (TextUtils.isEmpty(vercode)) { //验证码为空
            ToastUtils.showToast(this, R.string.please_input_ver_code);
        } else {
            // Example: code 1234 and phone 13800000000 give the MD5 hex of 123413800000000, which
            // must equal the hash from the last code request. If no request has succeeded yet,
            // verCodeHash is still null, the comparison fails and the error toast is shown.
            String md5Hashcode = EncryptUtils.toMD5Hex(vercode + phone);
            if (TextUtils.equals(verCodeHash, md5Hashcode)) {
                //发起本程式的后台，进行绑定操作
                bindCommit(phone, vercode);
            } else {
                ToastUtils.showToast(this, R.string.input_error_ver_code);
            }
        }
    }

    /**
     * 绑定或者换绑
     */
    private void bindCommit(String phone, String vercode) {
        //封装请求参数
        JSONObject param = new JSONObject();
        try {
            param.put("phone", phone);
            param.put("code", vercode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // showProgress in onStart is paired with hideProgress in onFinish.
        HttpUtils.postJson("set_user_info.php", param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
                showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                // The success toast appears before data is parsed. If data is not valid JSON, the
                // exception is printed and the screen stays open without saving the user.
                ToastUtils.showToast(BindPhoneActivity.this, R.string.bind_success);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    UserInfoBo bo = JSON.parseObject(jsonObject.optString("user_info"), UserInfoBo.class);
                    // When the response carries no token, the token already stored for this login
                    // is copied onto the new user, so setLoginUser keeps the session.
                    if (bo != null && TextUtils.isEmpty(bo.getToken())) {
                        bo.setToken(UserInfoManager.getLoginedUserToken(BindPhoneActivity.this));
                    }
                    UserInfoManager.setLoginUser(BindPhoneActivity.this, bo);
                    // The refresh event is posted only after the new user has been saved.
                    EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_PHONE));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(BindPhoneActivity.this, message);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    /**
     * 手机验证码
     */
    public void toPhoneVerification(Context context, String phone) {
        CommonUtils.hideInputMethod(this);
        // The phone number is checked here for being non-empty and for its format. The context
        // argument is used only for the failure toast.
        if (!TextUtils.isEmpty(phone) && CommonUtils.isPhone(phone)) {//手机
            JSONObject param = new JSONObject();
            try {
                param.put("country_code", "86");
                param.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException from put is only printed, and the request is still sent with
            // whatever fields were added.
            getVeriCode(param);
        } else {
            ToastUtils.showToast(context, R.string.phone_error);
        }
    }

    //获取验证码接口
    private void getVeriCode(JSONObject param) {
        HttpUtils.postJson("get_bind_verification_code.php", param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {

            }

            @Override
            public void onSuccess(String message, String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    ToastUtils.showToast(BindPhoneActivity.this, R.string.send_ver_code_success);
                    // Each successful request overwrites verCodeHash, so only the most recent code
                    // can pass toBind.
                    verCodeHash = jsonObject.optString("hash_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(BindPhoneActivity.this, message);
                // removeCountDown is called only on failure. On success, the button's countdown is
                // left as it is.
                getCodeBtn.removeCountDown();
            }

            @Override
            public void onFinish() {

            }
        });
    }

}
