/*
 * Lets the user bind or replace the phone number on the current account in two network round
 * trips. sendVerificationCode posts the typed number, stores the returned hash and starts a
 * 60-second countdown on the send button. Tapping next checks the typed code on the client against
 * that hash through the account object; only on a match does bindPhone post the number, code and
 * token. On success it refreshes the stored user info and closes. initViews dereferences
 * accountInfo, so it relies on initData having filled that field from the app manager.
 */
package cn.bridaren.shuidi.ui.userCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.api.ApiUrl;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.RequestSigner;
import cn.bridaren.shuidi.base.callback.JsonCallback;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.mgr.account.Account2;
import cn.bridaren.shuidi.net.request.JsonPostRequest;
import cn.bridaren.shuidi.util.InputUtil;

import okhttp3.e;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyBindPhoneActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.edit)
    TextView edit;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.send_verCode)
    TextView sendVerCode;
    @BindView(R.id.et_verCode)
    EditText etVerCode;
    @BindView(R.id.next)
    TextView next;
    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.tips_phone_occupancy)
    TextView tipsPhoneOccupancy;

    /**
     * Written by the countdown thread and read by the handler on the main thread; 0 means the
     * button goes back to its send state.
     */
    private int countdownSeconds;
    private Account2 accountInfo;
    /**
     * Stays null until a send succeeds; the next button compares the typed code against this
     * value.
     */
    private String verifyHashCode;

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_bind_phone;
    }

    @Override
    protected void initViews() {
        title.setText("绑定手机号");
        edit.setVisibility(View.GONE);
        tipsPhoneOccupancy.setVisibility(View.GONE);
        // There are three cases. With no phone, the user is asked for a number. With a bound
        // phone, the user is asked for a new number and the title changes. With a phone that is
        // present but not bound, the number is prefilled so only the code is needed.
        if (!accountInfo.hasPhone()) {
            etPhone.setHint("请输入你的手机号");
            title.setText("绑定手机号");
        } else {
            if (accountInfo.isPhoneBound()) {
                etPhone.setHint("请输入你的新手机号");
                title.setText("绑定新手机号");
            } else {
                etPhone.setText(accountInfo.getPhone());
            }
        }
        sendVerCode.setOnClickListener(sendCodeClickListener);
    }


    @Override
    protected void initData() {
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        accountInfo = ShuiDi.getManager().getAccount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(Activity.RESULT_OK);
    }

    /**
     * The no-argument Handler attaches to the looper of the thread that builds the activity, so
     * these label updates run on the UI thread. msg.what carries the seconds left (59, 58, … 0);
     * at 0 the label resets and the button is enabled again.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sendVerCode.setText("" + msg.what);
            if (countdownSeconds == 0) {
                sendVerCode.setText("发送验证码");
                sendVerCode.setEnabled(true);
            }
        }
    };

    View.OnClickListener sendCodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sendVerificationCode();
        }
    };

    public static void startForResult(Activity activity, int requestCode) {

        activity.startActivityForResult(new Intent(activity, ModifyBindPhoneActivity.class), requestCode);

    }

    /**
     * 倒计时
     */
    public class CountdownThread extends Thread {
        @Override
        public void run() {
            // Each pass sleeps one second, decrements and posts, so sixty messages go out and the
            // last carries 0. An interrupt prints the trace and repeats that tick without
            // decrementing.
            countdownSeconds = 60;
            while (countdownSeconds > 0) {
                try {
                    Thread.sleep(1000);
                    countdownSeconds--;
                    countdownHandler.sendEmptyMessage(countdownSeconds);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 绑定手机号
     *
     * @param phone 手机号
     */
    private void bindPhone(String phone, String code) {
        JSONObject userObiect = new JSONObject();
        try {
            userObiect.put("phone", phone);
            userObiect.put("code", code);
            userObiect.put("token", accountInfo.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestSigner.sign(userObiect);
        String url = ApiUrl.getUrl("set_user_info.php");
        new JsonPostRequest(url, userObiect, new JsonCallback() {
            @Override
            public void onFailure(final e call, final Exception e, int id) {
                showToast(e.getMessage() != null ? e.getMessage() : "验证失败");

            }

            @Override
            public void onSuccess(JSONObject response, int id) {
                // optInt returns 0 when the key is absent, so a reply without sd_errno also takes
                // the success branch.
                if (response.optInt("sd_errno") == 0) {
                    showToast("绑定成功");
                    // The shared account is updated from the reply so other screens see the new
                    // number, then RESULT_OK is set and the screen closes.
                    ShuiDi.getManager().getAccount().updateUserInfo(response);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(response.optString("sd_errmsg"));
                }
            }
        }).execute();
    }

    /*
    发送验证码
	 */
    private void sendVerificationCode() {
        // Disabled first so repeated taps cannot start a second request while one is pending. Each
        // failure path enables it again; on success it stays disabled until the countdown reaches
        // 0.
        sendVerCode.setEnabled(false);

        String phone = etPhone.getText().toString().trim();
        InputUtil.checkPhoneNumber(phone);
        // Only the length is enforced: after trimming, the entry must have exactly 11 characters,
        // so a 10- or 12-character entry is rejected.
        if (phone.equals("") || phone.length() != 11) {
            etPhone.setError("手机号不正确");
            showToast("手机号不正确");
            sendVerCode.setEnabled(true);
            return;
        }

        JSONObject userObiect = new JSONObject();
        try {
            // The country code is always sent as 86.
            userObiect.put("country_code", "86");
            userObiect.put("phone", phone);
            userObiect.put("token", accountInfo.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestSigner.sign(userObiect);
        String url = ApiUrl.getUrl("get_bind_verification_code.php");
        new JsonPostRequest(url, userObiect, new JsonCallback() {
            @Override
            public void onFailure(final e call, final Exception e, int id) {
                // Hidden at the start of each reply so that a warning from an earlier attempt
                // disappears.
                tipsPhoneOccupancy.setVisibility(View.GONE);
                showToast(e.getMessage() != null ? e.getMessage() : "网络异常");
                sendVerCode.setEnabled(true);
            }

            @Override
            public void onSuccess(JSONObject response, int id) {
                tipsPhoneOccupancy.setVisibility(View.GONE);
                // There are three outcomes. Code 0 stores the hash and starts the countdown. Code
                // 2 means the number belongs to another account and shows the tip. Any other code
                // shows the server's message and enables the button again.
                if (response.optInt("sd_errno") == 0) {
                    showToast("验证码发送成功");
                    verifyHashCode = response.optString("hash_code");
                    (new CountdownThread()).start();//开始倒计时
                } else if (response.optInt("sd_errno") == 2) {
                    sendVerCode.setEnabled(true);
                    showToast("绑定了其他账号");
                    tipsPhoneOccupancy.setVisibility(View.VISIBLE);
                } else {
                    sendVerCode.setEnabled(true);
                    showToast(response.optString("sd_errmsg"));
                }
            }
        }).execute();
    }

    /**
     * tips_phone_occupancy is bound here but falls to the default case, so tapping it does
     * nothing.
     */
    @OnClick({R.id.back, R.id.next, R.id.tips_phone_occupancy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.next:
                String verCode = etVerCode.getText().toString().trim();
                String phone = etPhone.getText().toString().trim();
                // Uses the hash from the last successful send; the typed code is sent again with
                // the bind request.
                if (ShuiDi.getManager().getAccount().checkVerificationCode(verifyHashCode, phone, verCode)) {
                    bindPhone(phone, verCode);
                } else {
                    showToast("验证码错误");
                }
                break;
            default:
                break;
        }
    }
}
