/*
 * Shared base for verification-code entry screens. It reads title, description, country code,
 * phone and a code hash from the launching intent written by initIntent, checks the typed code
 * against that hash through the account layer, and leaves submitting, resending and the tip action
 * to subclasses. A content observer on the SMS provider, registered in onCreate and removed in
 * onDestroy, fills the input with a six-digit number from an unread message that contains a fixed
 * marker. A weakly referenced handler ticks every 500 ms to count down a 60-second lock on the
 * resend button, and resetResendTimer restarts that lock.
 */
package cn.bridaren.shuidi.ui.account;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ActivityInputVerificationCode
        extends ActivityClearDrawables
        implements View.OnClickListener {
    public static final int kTagActivityRegisterInputVerificationCode = 100;
    public static final int kTagActivityLookForAccountInputVerificationCode = 101;
    public static final int kTagActivityForgetPasswordInputVerificationCode = 102;
    public static final int kTagActivityBindPhoneInputVerificationCode = 103;
    public static final int kTagActivityAppealInputVerificationCode = 104;

    protected static final String kKeyPhoneNum = "phone";
    protected static final String kKeyTitle = "title";
    protected static final String kKeyHeader = "header";
    protected static final String kKeyDesc = "desc";
    protected static final String kKeyVerificationCodeHash = "verification";
    protected static final String kKeyQuHao = "quhao";

    protected NavigationBar navbar;
    protected EditText editText;
    private TextView textHeader;
    private TextView textDesc;
    private Button bnResend;
    private TextView verificationTip;
    /**
     * Seconds the resend button stays disabled after each reset.
     */
    private static final long kResendSpace = 60;
    private long resendStartTime;

    protected String verificationCodeHash;
    protected String phone;
    protected String quHao;
    private String header;
    private String desc;
    private String title;

    private static final int kMessageUpdateTimer = 28;
    /**
     * Milliseconds between countdown ticks.
     */
    private static final int kMessageDelay = 500;

    private MyHandler handler;

    private SmsContent content = null;

    protected static void initIntent(Intent intent,
                                     String title,
                                     String header,
                                     String desc,
                                     String qh,
                                     String phone,
                                     String verificationCodeHash) {
        if (desc == null) {
            // Default text built from the country code and phone; for example, qh "86" and phone
            // "1234567" give "验证码已发送到(+86)1234567,请输入。".
            desc = String.format("验证码已发送到(+%s)%s,请输入。", qh, phone);
        }

        intent.putExtra(kKeyDesc, desc);
        // Title and header are only put when non-null; a missing extra reads back as null, and
        // initViews skips a null title.
        if (header != null) {
            intent.putExtra(kKeyHeader, header);
        }
        if (title != null) {
            intent.putExtra(kKeyTitle, title);
        }
        intent.putExtra(kKeyVerificationCodeHash, verificationCodeHash);
        intent.putExtra(kKeyQuHao, qh);
        intent.putExtra(kKeyPhoneNum, phone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer's Handler is created on the UI thread, so onChange runs there and can write
        // to editText.
        registerSMSChangedListener();
        setContentView(R.layout.activity_input_verification_code);
        initData();
        getViews();
        setListeners();
        initViews();
        // The handler must exist before resetResendTimer posts to it. It holds the activity only
        // weakly, so a pending delayed tick doesn't keep a closed screen alive.
        handler = new MyHandler(this);//避免泄露
        resetResendTimer();
    }

    private void registerSMSChangedListener() {
        content = new SmsContent(new Handler());
        //注册短信变化监听
        this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
                true, content);
    }

    private void unRegisterSMSChangedListener() {
        getContentResolver().unregisterContentObserver(content);
    }

    private class SmsContent extends ContentObserver {

        private Cursor cursor = null;

        public SmsContent(Handler handler) {
            super(handler);


        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            //读取收件箱中的未读短信
            cursor = managedQuery(Uri.parse("content://sms/inbox"),
                    new String[]{"_id", "address", "read", "body"},
                    " read=?",
                    new String[]{"0"}, "date desc");
            if (cursor != null) {
                //获取未读短信
                while (cursor.moveToNext()) {
                    String smsBody = "";

                    int smsBodyColumn = cursor.getColumnIndex("body");

                    smsBody = cursor.getString(smsBodyColumn);
                    if (smsBody.indexOf("水滴宝宝验证码") != -1) {
                        editText.setText(getDynamicPassword(smsBody));
                        break;
                    }
                }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cursor.close();
            }

        }

        /**
         * 动态获取验证码
         */
        public String getDynamicPassword(String str) {
            // Scans every run of digits and keeps the last one that is exactly six long; for
            // example, "验证码123456，10分钟内有效" gives "123456". A body with no six-digit run gives "",
            // which empties the input.
            Pattern continuousNumberPattern = Pattern.compile("[0-9]+");
            Matcher m = continuousNumberPattern.matcher(str);
            String dynamicPassword = "";
            while (m.find()) {
                if (m.group().length() == 6) {
                    dynamicPassword = m.group();
                }
            }
            return dynamicPassword;
        }
    }

    //更新重新发送按钮的倒计时文本
    private boolean updateBn() {
        boolean again = true;
        long current = System.currentTimeMillis();
        // Remaining time is 60 minus whole seconds elapsed; for example, 12.7 s elapsed truncates
        // to 12 and shows 48. At 60 s or more the button is enabled and false is returned, which
        // ends the tick chain.
        long sec = (current - resendStartTime) / 1000;
        sec = kResendSpace - sec;
        if (sec <= 0) {
            //enable button
            bnResend.setEnabled(true);
            bnResend.setText("重新发送");
            again = false;
        } else {
            bnResend.setText("重新发送(" + sec + ")");
        }
        return again;
    }

    private void initData() {
        Intent intent = getIntent();
        title = intent.getStringExtra(kKeyTitle);
        header = intent.getStringExtra(kKeyHeader);
        desc = intent.getStringExtra(kKeyDesc);
        verificationCodeHash = intent.getStringExtra(kKeyVerificationCodeHash);
        quHao = intent.getStringExtra(kKeyQuHao);
        phone = intent.getStringExtra(kKeyPhoneNum);
    }

    @Override
    protected void onDestroy() {
        unRegisterSMSChangedListener();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void getViews() {
        navbar = (NavigationBar) findViewById(R.id.navBar);
        editText = (EditText) findViewById(R.id.editVerificationCode);
        textHeader = (TextView) findViewById(R.id.textHeader);
        textDesc = (TextView) findViewById(R.id.textDesc);
        bnResend = (Button) findViewById(R.id.bnResend);
        verificationTip = (TextView) findViewById(R.id.verificationTip);
    }

    private void setListeners() {
        navbar.getLeftBn().setOnClickListener(this);
        findViewById(R.id.bnSubmit).setOnClickListener(this);
        findViewById(R.id.bnResend).setOnClickListener(this);
        verificationTip.setOnClickListener(this);
    }

    private void initViews() {
        if (title != null) {
            navbar.setTitle(title);
        }
        if (desc != null) {
            textDesc.setText(desc);
            textDesc.setVisibility(View.VISIBLE);
        }
        if (quHao != null) {
            // The tip shows only for the +86 code, written with or without the plus sign; a
            // missing code hides it.
            if (quHao.equals("+86") || quHao.equals("86")) {
                verificationTip.setVisibility(View.VISIBLE);
            } else {
                verificationTip.setVisibility(View.GONE);
            }
        } else {
            verificationTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
            case R.id.bnSubmit:
                trySubmit();
                break;
            case R.id.bnResend:
                tryResendVerificationCode();
                break;
            case R.id.verificationTip:
                onVerificationTipClicked();
                break;
            default:
                break;
        }
    }

    private void trySubmit() {
        // Only when the account layer finds that the trimmed input, together with the phone,
        // matches the stored hash does the subclass receive the trimmed code.
        String ss = editText.getText().toString().trim();
        boolean eq = ShuiDi.controller().getAccount().verificationCodeCompare(
                verificationCodeHash, phone, ss);
        if (eq) {
            submitVerificatinCode(editText.getText().toString().trim());
        } else {
            Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
        }
    }

    protected abstract void submitVerificatinCode(String verification);

    protected abstract void tryResendVerificationCode();

    protected void resetResendTimer() {
        // A zero delay still queues the tick. When this runs on the UI thread, the tick is handled
        // only after the method returns, so resendStartTime is already set by the time updateBn
        // reads it.
        handler.sendEmptyMessageDelayed(kMessageUpdateTimer, 0);
        resendStartTime = System.currentTimeMillis();
        bnResend.setEnabled(false);
    }

    static class MyHandler extends Handler {
        WeakReference<ActivityInputVerificationCode> mActivity;

        MyHandler(ActivityInputVerificationCode activity) {
            mActivity = new WeakReference<ActivityInputVerificationCode>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityInputVerificationCode theActivity = mActivity.get();
            // Other message codes are ignored; the tick re-posts itself only while updateBn
            // reports time left.
            if (theActivity != null && msg.what == kMessageUpdateTimer) {
                if (theActivity.updateBn()) {
                    sendEmptyMessageDelayed(kMessageUpdateTimer, kMessageDelay);
                }
            }
        }
    }

    protected abstract void onVerificationTipClicked();

}
