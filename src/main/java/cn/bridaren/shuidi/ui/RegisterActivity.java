/*
 * Runs the first registration step. It sends the phone number to
 * get_register_verification_code.php and blocks a new request with a 60-second countdown. Then it
 * checks the entered code and opens the password screen. verCodeRequest is non-null while a
 * request is in flight, and both request callbacks clear it. The server's hash_code is kept and
 * later passed with the phone and code to Account.checkVerCode.
 */
package cn.bridaren.shuidi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import cn.bridaren.shuidi.net.request.VerCodeRequest;
import cn.bridaren.shuidi.util.InputUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseRequest.JsonCallback so that the verification-code request reports back to this
 * activity.
 */
public class RegisterActivity extends BaseActivity implements BaseRequest.JsonCallback {
    @BindView(R.id.et_phone) EditText etPhone;
    @BindView(R.id.send_verCode)
    TextView sendVerCode;
    @BindView(R.id.et_verCode) EditText etVerCode;
    @BindView(R.id.next)
    Button next;
    @BindView(R.id.rootView)
    LinearLayout rootView;
    private VerCodeRequest verCodeRequest;
    /**
     * Stays null until a send succeeds with a non-empty hash_code, so checkVerCode receives null
     * before that.
     */
    private String hashCode = null;

    /**
     * Started for a result so that onActivityResult in the login selector can close itself after
     * registration completes.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent it = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(it, requestCode);
    }

    /**
     * Runs off the main thread. Each second it lowers countdownSeconds and posts the new value as
     * the message's what, so the first post is 59 and the last is 0. An interrupt is only printed
     * and the loop carries on.
     */
    public class CountdownThread extends Thread {
        @Override
        public void run()
        {
            countdownSeconds = 60;
            while (countdownSeconds > 0) {
                try
                {
                    Thread.sleep(1000);
                    countdownSeconds--;
                    countdownHandler.sendEmptyMessage(countdownSeconds);
                }
                catch (InterruptedException ie)
                {
                    ie.printStackTrace();
                }
            }
        }
    }
    /**
     * Written by the countdown thread and read by countdownHandler on the main thread.
     */
    private int countdownSeconds;
    /**
     * Created with no Looper while the activity is being built, so it runs on the main thread and
     * is allowed to change the button.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
                sendVerCode.setText("" + m.what);
            // The shared field, not m.what, decides when the label is restored and the button is
            // enabled again.
            if (countdownSeconds == 0) {
                sendVerCode.setText("发送验证码");
                sendVerCode.setEnabled(true);
            }
        }
    };

    View.OnClickListener sendVerCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requestVerCode();
        }
    };

    private void bindListeners() {
        sendVerCode.setOnClickListener(sendVerCodeClickListener);
    }

    /**
     * The button is disabled at once and enabled again on every path that does not go on to start
     * the countdown.
     */
    private void requestVerCode() {
        sendVerCode.setEnabled(false);
        String phoneStr = etPhone.getText().toString().trim();
        InputUtil.checkPhone(phoneStr);
        // Only an 11-character trimmed number is accepted, so "138 0000 0000" has length 13 and is
        // rejected.
        if ((!phoneStr.equals("")) && (phoneStr.length() == 11)) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("country_code", "86");
                jo.put("phone", phoneStr);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            // The JSON is signed after both fields are in place.
            RequestSigner.sign(jo);
            String url = ApiUrl.build("get_register_verification_code.php");
            // While an earlier request is still pending, no second request is sent.
            if (verCodeRequest != null) {
                sendVerCode.setEnabled(true);
                return;
            }

            verCodeRequest = new VerCodeRequest(url, jo, this);
            verCodeRequest.execute();
        } else {
            etPhone.setError("手机号不正确");
            showToast("手机号不正确");
            sendVerCode.setEnabled(true);
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public void onRequestFailed(Call call, Exception exception, int action) {
        // Falls back to the exception's description when it has no message.
        String message = exception.getMessage();
        showToast(message != null ? message : exception.toString());
        // Clearing the pending request lets the next tap send again.
        verCodeRequest = null;
        sendVerCode.setEnabled(true);
    }

    /**
     * A non-empty sd_errmsg means the server refused the request, so the button is enabled at
     * once. Otherwise the countdown keeps the button disabled until it reaches 0.
     */
    @Override
    public void onRequestSuccess(JSONObject json, int action) {
        verCodeRequest = null;
        if (!json.optString("sd_errmsg").equals("")) {
            showToast(json.optString("sd_errmsg"));
            sendVerCode.setEnabled(true);
        } else {
            CountdownThread countdown = new CountdownThread();
            countdown.start();
            // An empty hash_code keeps the previous hashCode value.
            if (!json.optString("hash_code").equals("")) {
                showToast("验证码发送成功");
                hashCode = json.optString("hash_code");
            }
        }
    }

    @Override
    public void onInit() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        bindListeners();
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean shouldShowBack() {
        return true;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 33 matches the password screen started in onViewClicked, and its success is
        // passed on to this screen's caller.
        if(requestCode == 33 && resultCode == RESULT_OK) {
            //注册完成
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.next)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.next://下一步
                String verCode = etVerCode.getText().toString().trim();
                String phone = etPhone.getText().toString().trim();

                Account account = ShuiDi.getManager().getAccount();
                // The password screen opens only when checkVerCode accepts the hash, phone and
                // code.
                if(account.checkVerCode(hashCode, phone, verCode)) {
                    RegisterSetPasswdActivity.launchForResult(this, 33, verCode, phone);
                }
                break;
        }
    }
}
