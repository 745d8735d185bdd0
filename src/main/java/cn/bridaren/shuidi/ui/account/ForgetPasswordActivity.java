/*
 * Runs the forgotten-password screen: the user requests an SMS code for a phone number, types the
 * code and a new password, and may pick a child's birth date. toPhoneVerification asks the server
 * for a code, stores the returned hash_code in verCodeHash, and shows or hides the birth-date row
 * according to has_child. toCommit checks the typed code against that hash and requests the
 * account to obtain a token. resetPassword then sends the encoded new password with that token. A
 * code must therefore be requested before a commit can pass the hash check.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.EncryptUtils;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.bridaren.shuidi.widget.CountDownButton;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/account/forget_password")
public class ForgetPasswordActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener{

    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.activity_register_getcode_btn)
    CountDownButton getCodeBtn;
    @BindView(R.id.et_verCode)
    EditText etVerCode;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.select_birth)
    LinearLayout selectBirth;
    @BindView(R.id.commit)
    Button commit;

    /**
     * Hash returned by the last successful code request. It is null until then, and toCommit
     * compares the MD5 hex of the typed code plus phone against it.
     */
    private String verCodeHash;

    /**
     * Holds the chosen birth date. It starts at the current time in initViews and is updated by
     * onDateSet, and its millis are sent only when the birth-date row is visible.
     */
    private Calendar birthSelectCalendar; // 用来装日期的
    private DatePickerDialog datePickerDialog;
    @BindView(R.id.birthday)
    TextView birthday;



    @Override
    public int getContentView() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.forget_password);
        // The initial state only needs some text; after each edit the watcher below requires
        // exactly 11 characters.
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
        birthSelectCalendar = Calendar.getInstance();
        // Defaults to now, so the date field and the dialog open on the current day until the user
        // picks one.
        birthSelectCalendar.setTimeInMillis(System.currentTimeMillis());
        this.birthday.setText(TimeUtil.formatDate(birthSelectCalendar.getTimeInMillis(), "yyyy-MM-dd"));
    }

    @Override
    protected void initDatas() {

    }

    @OnClick({R.id.activity_register_getcode_btn, R.id.headview_nomal_back, R.id.birthday, R.id.commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
            case R.id.activity_register_getcode_btn: // 点击获取验证码

                toPhoneVerification(this, etPhone.getText().toString().trim());
                break;
            case R.id.birthday:
                // The dialog opens on the calendar's current value and reports back to onDateSet
                // on this activity. Calendar.MONTH is zero-based, which matches what
                // DatePickerDialog expects.
                datePickerDialog = new DatePickerDialog(this, this, birthSelectCalendar
                        .get(Calendar.YEAR), birthSelectCalendar.get(Calendar.MONTH),
                        birthSelectCalendar.get(Calendar.DAY_OF_MONTH));
                // month index from 0 ..
                datePickerDialog.show();
                break;
            case R.id.commit:  // 提交
                toCommit();
                break;
        }
    }

    /**
     * 提交
     */
    private void toCommit() {
        CommonUtils.hideInputMethod(this);
        final String vercode = etVerCode.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();
        // 0 means no child birth date. The child object is added to the request only when this is
        // non-zero, that is, when the birth-date row was shown.
        long childBirthTime = 0;
        if (selectBirth.getVisibility() == View.VISIBLE) {
            childBirthTime = birthSelectCalendar.getTimeInMillis();
        }

        if (TextUtils.isEmpty(vercode)) {
            ToastUtils.showToast(this, R.string.please_input_ver_code);
        } else {
            // The server's hash_code is compared with the MD5 hex of the code followed by the
            // phone. The phone must be the same one the code was requested for, so editing it
            // after requesting makes the match fail.
            final String md5Hashcode = EncryptUtils.toMD5Hex(vercode + phone);
            if (!TextUtils.equals(verCodeHash, md5Hashcode)) {
                ToastUtils.showToast(this, R.string.input_error_ver_code);
                return;
            }
            // The minimum password length is 6 characters after trimming.
            if (TextUtils.isEmpty(password) || password.length() < 6) {
                ToastUtils.showToast(this, R.string.password_length_error);
            } else {
                JSONObject param = new JSONObject();
                try {
                    param.put("phone", phone);
                    param.put("code", vercode);
                    if (childBirthTime != 0) {
                        JSONObject childInfo = new JSONObject();
                        // Milliseconds are sent as whole seconds, e.g. 1,500,000,000,123 ms
                        // becomes 1,500,000,000.
                        childInfo.put("b", childBirthTime/1000);
                        param.put("child", childInfo);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This first request trades phone and code, plus the optional child birth time,
                // for the account. Its token authorises the password reset that follows.
                HttpUtils.postJson("get_account_info.php", param, new OnHttpListener() {
                    @Override
                    public void onStart(String url, JSONObject request) {

                    }

                    @Override
                    public void onSuccess(String message, String data) {

                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // Reads account.token from the response data and chains straight into
                            // resetPassword with the password already checked above.
                            String token = jsonObject.optJSONObject("account").optString("token");
                            resetPassword(password, token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFail(int code, String message) {
                        ToastUtils.showToast(ForgetPasswordActivity.this, message);
                    }

                    @Override
                    public void onFinish() {

                    }
                });



            }
        }
    }

    /**
     * 设置密码
     */
    private void resetPassword(String password, String token) {
        JSONObject param = new JSONObject();
        try {
            // The password goes through EncryptUtils.encodePassword, the same encoding
            // LoginActivity applies for phone login.
            param.put("pwd", EncryptUtils.encodePassword(password));
            param.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("reset_password.php", param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {

            }

            @Override
            public void onSuccess(String message, String data) {
                // Only a successful reset closes the screen; on failure the screen stays open and
                // shows the server message.
                ToastUtils.showToast(ForgetPasswordActivity.this, R.string.my_change_success);
                finish();
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(ForgetPasswordActivity.this, message);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * 检查手机号并获取验证码
     */
    public void toPhoneVerification(Context context, String phone) {
        CommonUtils.hideInputMethod(this);
        // Rejects empty or non-phone input before any request, and leaves the stored hash
        // untouched.
        if (TextUtils.isEmpty(phone) || !CommonUtils.isPhone(phone)) {
            ToastUtils.showToast(context, R.string.phone_error);
            return;
        }
        JSONObject param = new JSONObject();
        try {
            // The country code is fixed at 86 for every request.
            param.put("country_code", "86");
            param.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.postJson("get_reset_password_verification_code.php", param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {

            }

            @Override
            public void onSuccess(String message, String data) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    ToastUtils.showToast(ForgetPasswordActivity.this, R.string.send_ver_code_success);
                    // Each successful request replaces the stored hash, so only the most recent
                    // code verifies.
                    verCodeHash = jsonObject.optString("hash_code");
                    if (selectBirth != null) {
                        // has_child equal to 1 shows the birth-date row. Any other value,
                        // including a missing field (optInt gives 0), hides it, which also stops
                        // toCommit from sending a birth time.
                        if (jsonObject.optInt("has_child") == 1) {
                            selectBirth.setVisibility(View.VISIBLE);
                        } else {
                            selectBirth.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(ForgetPasswordActivity.this, message);
                // On failure verCodeHash keeps its previous value and the code button's countdown
                // is removed.
                if (getCodeBtn != null) getCodeBtn.removeCountDown();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The month arrives zero-based, so 1 is added for display. Unlike initViews the parts are
        // not zero-padded, e.g. month 0 and day 5 show as "-1-5" after the year.
        this.birthday.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
        // Only year, month and day are replaced; the time of day stays from when the calendar was
        // created, so the sent value keeps that clock part.
        birthSelectCalendar.set(year, month, dayOfMonth);
    }
}
