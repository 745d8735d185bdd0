/*
 * Runs a password reset screen in three network steps. requestVerCode sends the typed phone number
 * to ask for a verification code, stores the returned hash code, starts a 60-second
 * CountdownThread whose messages the handler turns into button text, and shows the birthday row
 * when the response reports a child. submit checks the typed code locally against that hash,
 * fetches the account with phone, code and an optional birthday, saves it, and only then calls
 * resetPassword. resetPassword posts the encoded new password with the account token; on success
 * it refreshes the account, opens MainActivity and returns RESULT_OK to the caller.
 */
package cn.bridaren.shuidi.ui.retrievepassword;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.api.ApiUrl;
import cn.bridaren.shuidi.net.request.JsonPostRequest;
import cn.bridaren.shuidi.net.request.StringPostRequest;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.RequestSigner;
import cn.bridaren.shuidi.base.callback.JsonCallback;
import cn.bridaren.shuidi.base.callback.StringCallback;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.util.PasswordEncoder;
import cn.bridaren.shuidi.util.DateUtil;
import cn.bridaren.shuidi.ui.MainActivity;

import java.util.Calendar;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.edit)
    TextView edit;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_ver_Code)
    EditText etVerCode;
    @BindView(R.id.getVerCode)
    Button getVerCode;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.commit)
    Button commit;
    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.birthday)
    TextView birthday;
    @BindView(R.id.select_birth)
    LinearLayout selectBirth;

    /**
     * Set only by requestVerCode and reused by submit, so the reset uses the number from the last
     * code request, not whatever the phone field holds at submit time.
     */
    private String phone;

    private String verCode;

    private String password;

    /**
     * Seconds left before another code may be requested; written by CountdownThread and read by
     * the handler.
     */
    private int countdown;

    // 生日弹窗
    private DatePickerDialog datePickerDialog;
    /**
     * Holds the chosen birthday; it starts at the current time, is moved by onDateSet, and its
     * millisecond value is what submit sends.
     */
    private Calendar calendar;

    /**
     * Null until a verification-code response carries a non-empty hash_code; submit passes it to
     * verifyCode together with phone and the typed code.
     */
    private String hashCode = null;

    /**
     * Created along with the activity, so its messages run on that thread and may touch views.
     * Each message's what is the remaining seconds; when countdown reaches 0 the button text, red
     * background and enabled state are restored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getVerCode.setText(msg.what + "");
            if (countdown == 0) {
                getVerCode.setBackgroundResource(R.drawable.button_style_red_radius);
                getVerCode.setText("发送验证码");
                getVerCode.setEnabled(true);
            }
        }
    };

    /**
     * The caller's onActivityResult receives RESULT_OK only after a successful reset.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, RetrievePasswordActivity.class),
                requestCode);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_retrieve_password;
    }

    @Override
    protected void initViews() {
        edit.setVisibility(View.GONE);
        title.setText("找回密码");

        // Defaults the birthday to today; the row stays hidden until a code response reports
        // has_child equal to 1.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        birthday.setText(DateUtil.format(calendar.getTimeInMillis(), "yyyy-MM-dd"));

        selectBirth.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and routes clicks on the four @OnClick ids to onViewClicked.
        ButterKnife.bind(this);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months are zero-based, hence the +1; the text is not zero-padded, so year
        // 2015, month 2, day 7 shows 2015-3-7.
        birthday.setText(year + "-" + (month + 1) + "-" + day);
        calendar.set(year, month, day);
    }

    @OnClick({R.id.back, R.id.getVerCode, R.id.commit, R.id.birthday})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.getVerCode:
                requestVerCode();
                break;
            case R.id.commit:
                submit();
                break;
            case R.id.birthday:
                // A new dialog is built on each tap and opens at the date currently held in
                // calendar.
                datePickerDialog = new DatePickerDialog(getContext(), this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
        }
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * 提交/验证用户信息,更换密码
     */
    private void submit() {
        verCode = etVerCode.getText().toString().trim();
        password = etPassword.getText().toString().trim();

        // Checks run in order and stop at the first failure: an empty code, a code that does not
        // match hashCode for this phone, then a password shorter than 6 characters, so 12345 is
        // rejected.
        if (verCode == null || verCode.length() == 0) {
            etVerCode.setError("验证码不正确");
            showToast("验证码不正确");
        } else if (!ShuiDi.getManager().getAccountManager().verifyCode(hashCode, phone, verCode)) {
            // 验证码错误了
            etVerCode.setError("验证码不正确");
            showToast("验证码不正确");
        } else if (password == null || password.length() < 6) {
            etPassword.setError("密码格式不正确");
            showToast("密码格式不正确");
        } else {
            // Zero means no birthday; it is set only when the birthday row is visible, and 0 keeps
            // the child object out of the request.
            long toSubmitBirthDay = 0;
            if (selectBirth.getVisibility() == View.VISIBLE) {
                toSubmitBirthDay = calendar.getTimeInMillis();
            }
            showLoading(false);
            JSONObject params = new JSONObject();
            try {
                params.put("phone", phone);
                params.put("code", verCode);
                if (0 != toSubmitBirthDay) {
                    JSONObject child = new JSONObject();
                    // Milliseconds are cut to whole seconds, e.g. 1500000000123 ms is sent as
                    // 1500000000.
                    child.put("b", toSubmitBirthDay / 1000);
                    params.put("child", child);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestSigner.sign(params);
            String url = ApiUrl.build("get_account_info.php");
            JsonPostRequest request = new JsonPostRequest(url, params, new JsonCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dismissLoading();
                }

                @Override
                public void onResponse(JSONObject jsonObject, int id) {
                    String error = jsonObject.optString("sd_errmsg");
                    // optString yields an empty string when sd_errmsg is absent, so only a
                    // non-empty message counts as a server error.
                    if (!error.equals("")) {
                        showToast(jsonObject.optString("sd_errmsg"));
                        dismissLoading();
                    } else {
                        JSONObject accountJob = jsonObject.optJSONObject("account");
                        // With no account object the loading indicator is dismissed and the flow
                        // stops there.
                        if (accountJob == null) {
                            dismissLoading();
                        } else {
                            // The account is saved before resetPassword runs, and that method
                            // reads the token from the same account manager. The loading indicator
                            // stays up until resetPassword's callback dismisses it.
                            ShuiDi.getManager().getAccountManager().saveAccount(accountJob);
                            resetPassword();
                        }
                    }
                }
            });
            request.execute();
        }
    }

    /**
     * 找回密码
     */
    private void resetPassword() {
        JSONObject params = new JSONObject();
        try {
            // Only the encoded password is sent; the plain value stays in the field for
            // setPassword after success.
            params.put("pwd", PasswordEncoder.encode(password));
            params.put("token", ShuiDi.getManager().getAccountManager().getToken());
        } catch (JSONException e) {
        }
        RequestSigner.sign(params);
        String url = ApiUrl.build("reset_password.php");
        StringPostRequest request = new StringPostRequest(url, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();

                showToast(e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                dismissLoading();

                String error = "";
                try {
                    // If the body is not valid JSON the exception is ignored, error stays empty
                    // and the success path follows.
                    error = new JSONObject(response).optString("sd_errmsg");
                } catch (JSONException e) {
                }
                if (!error.equals("")) {
                    showToast(error);
                    return;
                }

                // On success the local account gets the new password and is refreshed,
                // MainActivity is opened, and this screen finishes with RESULT_OK.
                ShuiDi.getManager().getAccountManager().setPassword(password);
                ShuiDi.getManager().getAccountManager().refresh();

                MainActivity.start(RetrievePasswordActivity.this);

                setResult(RESULT_OK);
                finish();
            }
        });
        request.execute();
    }

    /**
     * 请求验证码
     */
    public void requestVerCode() {
        phone = etPhone.getText().toString().trim();
        // Only exactly 11 characters pass, so a 10-digit entry is rejected; the characters
        // themselves are not checked to be digits.
        if (phone.equals("") || phone.length() != 11) {
            showToast("手机号不合法");
        } else {
            showLoading(false);
            JSONObject params = new JSONObject();
            try {
                // The country code is fixed at 86 for every request.
                params.put("country_code", 86);
                params.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestSigner.sign(params);
            String url = ApiUrl.build("get_reset_password_verification_code.php");
            JsonPostRequest request = new JsonPostRequest(url, params, new JsonCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dismissLoading();
                    showToast(e.getMessage());
                }

                @Override
                public void onResponse(JSONObject json, int id) {
                    dismissLoading();
                    String error = json.optString("sd_errmsg");
                    if (!error.equals("")) {
                        showToast(json.optString("sd_errmsg"));
                        // Re-enabling here keeps the button usable after the server refuses the
                        // request.
                        getVerCode.setEnabled(true);
                    } else {
                        // The countdown starts only on success; the button stays disabled and gray
                        // until the handler sees countdown reach 0.
                        new CountdownThread().start();
                        getVerCode.setEnabled(false);
                        getVerCode.setBackgroundResource(R.drawable.button_style_gray_radius);
                        // hashCode is replaced only when the response holds a non-empty hash_code;
                        // otherwise the previous value, or null, remains.
                        if (!json.optString("hash_code").equals("")) {
                            showToast("验证码发送成功");
                            hashCode = json.optString("hash_code");
                        }

                        // optInt returns 0 when has_child is missing, which hides the birthday row
                        // and so leaves the birthday out of submit.
                        if (json.optInt("has_child") == 1) {
                            selectBirth.setVisibility(View.VISIBLE);
                        } else {
                            selectBirth.setVisibility(View.GONE);
                        }
                    }
                }
            });
            request.execute();
        }
    }

    /**
     * 倒计时的线程
     */
    public class CountdownThread extends Thread {
        @Override
        public void run() {
            // Each pass sleeps one second, decrements and posts the new value: the button shows 59
            // after one second, and sixty seconds in, a message with 0 restores it. An interrupt
            // skips that second's decrement and the loop sleeps again.
            countdown = 60;
            while (countdown > 0) {
                try {
                    Thread.sleep(1000);
                    countdown--;
                    handler.sendEmptyMessage(countdown);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
