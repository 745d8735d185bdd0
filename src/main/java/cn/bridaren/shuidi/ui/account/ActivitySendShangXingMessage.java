/*
 * Guides the user through verifying a phone number by sending an SMS and then waiting for the
 * server to confirm it. onCreate starts VerifyRecvNumberPuller, and its callback stores the
 * VerifyMessage and shows the code and the receiving number the user must text. The send button
 * passes these to ActivitySendSMSForVerificationCode. When that screen returns RESULT_OK, an
 * SMSWebSocket keyed by the message id is opened. Its result arrives on the handler, which either
 * opens the password screen or returns the code to the caller, depending on currentActivityTag.
 * The smsWebSocket field is the shared state: non-null means a check is pending.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.account.SMSWebSocket;
import cn.bridaren.shuidi.background.account.VerifyRecvNumberPuller;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.net.URI;

public class ActivitySendShangXingMessage extends ActivityClearDrawables implements View.OnClickListener, VerifyRecvNumberPuller.VerifyRecvNumverPullListener {
    /**
     * Intent extra keys; kShangXingVerification carries the verified code back in the result
     * Intent.
     */
    public static final String kPhone = "phone";
    public static final String kCurrentActivityTag = "current_activity_tag";
    public static final String kShangXingVerification = "shang_xing_verification";
    /**
     * Request code for the SMS-sending screen; onActivityResult matches on it before connecting
     * the socket.
     */
    public static final int kActivitySendShangXingMessageRequestCode = 1;

    private String phone;
    private NavigationBar navigationBar;
    private TextView message;
    private Button bnSend;
    private FrameLayout progressLL;

    /**
     * Set only when the puller succeeds; while it is null the send button does nothing and
     * onActivityResult does not connect.
     */
    private VerifyRecvNumberPuller.VerifyMessage msg;
    /**
     * Non-null only while a verification check is pending; closeSMSWebSocket clears it.
     */
    private SMSWebSocket smsWebSocket;
    /**
     * Chooses the action after success: 100 opens the password screen, 101 to 104 return the code
     * to the caller, and any other value only shows a toast. It reads as 0 if the extra is
     * missing.
     */
    private int currentActivityTag;

    public static void open (Activity activity, String phone, int currentActivityTag) {
        Intent intent = new Intent(activity, ActivitySendShangXingMessage.class);
        intent.putExtra(kPhone, phone);
        intent.putExtra(kCurrentActivityTag, currentActivityTag);
        // The tag doubles as the request code, so a caller opening with tag 102 sees requestCode
        // 102 in its own onActivityResult.
        activity.startActivityForResult(intent, currentActivityTag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_shangxing_message);
        SDProgressHUD.showProgressHUB(this);

        phone = getIntent().getStringExtra(kPhone);
        currentActivityTag = getIntent().getIntExtra(kCurrentActivityTag, 0);
        // The result comes back through verifyRecvNumberPullFinished, which also dismisses the HUD
        // shown above.
        new VerifyRecvNumberPuller().execute(phone, this);

        getViews();
        setListeners();
    }

    private void getViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navBar);
        message = (TextView) findViewById(R.id.message);
        bnSend = (Button) findViewById(R.id.bnSend);
        progressLL = (FrameLayout) findViewById(R.id.progressLL);
        // The overlay starts visible and is hidden only by a handler result or by a back or
        // navigation press.
        showProgress();
    }

    private void setListeners() {
        navigationBar.getLeftBn().setOnClickListener(this);
        bnSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                // When the overlay is still up, any pending socket is shut down before the
                // activity finishes.
                if (progressLL.getVisibility() == View.VISIBLE){
                    dismissProgress();
                    closeSMSWebSocket();
                }
                finish();
                break;
            case R.id.bnSend:
                // Taps made before the SMS content has loaded are ignored.
                if (msg != null) {
                    // An open socket means an earlier SMS is still being checked, so a second send
                    // is refused with a toast.
                    if (smsWebSocket != null) {
                        Toast.makeText(this, "正在校验信息，请稍后再发", Toast.LENGTH_LONG).show();
                    } else {
                        ActivitySendSMSForVerificationCode.openForResult(this, msg.activeCode, msg.rPhone, kActivitySendShangXingMessageRequestCode);
                    }
                }
                break;
        }
    }

    public void smsWebSocketConnect(String id) {
        // Only one socket is kept; any previous one is closed first.
        if (smsWebSocket != null) closeSMSWebSocket();
        String url = "ws://sms.example:8890/?id=" + id;
        try {
            smsWebSocket = new SMSWebSocket(new URI(url), handler);
            smsWebSocket.connect();
        } catch (Exception e) {
            // If the URI or the connect fails, the field is cleared, so the user can send again.
            closeSMSWebSocket();
        }
    }

    // Receives the verification result from the SMS web socket; arg1 == 0 means success
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every result ends the check: the overlay is hidden and the socket is dropped before
            // the outcome is handled.
            dismissProgress();
            closeSMSWebSocket();
            boolean res;
            if (msg.arg1 == 0) {
                res = true;
            } else {
                res = false;
            }
            // A null obj leaves the code as an empty string, which is still passed on.
            String verificationCode = "";
            if (msg.obj != null) {
                verificationCode = (String)msg.obj;
            }
            if (res) {
                Toast.makeText(ActivitySendShangXingMessage.this, "验证成功", Toast.LENGTH_LONG).show();
                // For example, tag 100 opens ActivityRegisterInputPassword with the phone and code
                // and finishes this screen. Tags 101 to 104 return the code under
                // kShangXingVerification with RESULT_OK.
                if (currentActivityTag == 100) {
                    ActivityRegisterInputPassword.open(ActivitySendShangXingMessage.this, phone, verificationCode);
                    ActivitySendShangXingMessage.this.finish();
                } else if (currentActivityTag == 101
                        || currentActivityTag == 103
                        || currentActivityTag == 104
                        || currentActivityTag == 102){
                    Intent intent = new Intent();
                    intent.putExtra(kShangXingVerification, verificationCode);
                    ActivitySendShangXingMessage.this.setResult(Activity.RESULT_OK, intent);
                    ActivitySendShangXingMessage.this.finish();
                }
            } else {
                Toast.makeText(ActivitySendShangXingMessage.this, "验证失败", Toast.LENGTH_LONG).show();
            }
        }
    };

    private void closeSMSWebSocket() {
        if (smsWebSocket != null) {
            smsWebSocket.close();
            smsWebSocket = null;
        }
    }

    private void showProgress(){
        progressLL.setVisibility(View.VISIBLE);
    }

    private void dismissProgress(){
        progressLL.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The first back press only cancels the pending check and hides the overlay; a later press
        // leaves the screen.
        if (progressLL.getVisibility() == View.VISIBLE){
            dismissProgress();
            closeSMSWebSocket();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void verifyRecvNumberPullFinished(boolean res, String tips, VerifyRecvNumberPuller.VerifyMessage msg) {
        SDProgressHUD.dismiss(this);
        if (res) {
            // Kept for the send button and for the socket id used after the SMS screen returns.
            this.msg = msg;
            String sms = "";
            // The code and the target number are set off in bold and their own color, and
            // Html.fromHtml turns the markup into styled text.
            sms += "<font color='#808080'>编辑短信内容 </font>";
            sms += "<font color='#576d96'><b>" + msg.activeCode + "</b></font>";
            sms += "<font color='#808080'> 到 </font>";
            sms += "<font color='#576d96'><b>" + msg.rPhone + "</b></font>";
            sms += "<font color='#b2b2b2'>（仅由运营商收取正常短信费用）</font>";
            Spanned htmlStyleText = Html.fromHtml(sms);
            message.setText(htmlStyleText);
        } else {
            message.setText("短信内容获取失败");
            Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the SMS-sending screen starts the server check; a cancelled send
        // leaves no socket open.
        if (ActivitySendShangXingMessage.kActivitySendShangXingMessageRequestCode == requestCode && Activity.RESULT_OK == resultCode) {
            if (msg != null) {
                smsWebSocketConnect(msg.id);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
