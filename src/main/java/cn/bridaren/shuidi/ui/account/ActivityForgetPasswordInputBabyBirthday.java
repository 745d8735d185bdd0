/*
 * Third step of password recovery: the user picks the baby's birthday in a date-picker dialog, and
 * the birthday is reported to the account layer together with the phone number and verification
 * code from the launching intent. open() packs the phone and code as extras, and onCreate reads
 * them back. onDatePicked stores the chosen date in calender, and submitVerificationCode needs
 * that date before it shows a progress HUD and calls the account. The finished callback then
 * either opens the set-password screen for a result, whose return leads to the main screen, or
 * shows an error dialog whose button clears the chosen date.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.cydevex.ui.UiUtil;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.ui.ActivityRoot;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDDatePickerDlg;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.Calendar;

public class ActivityForgetPasswordInputBabyBirthday extends ActivityClearDrawables
        implements View.OnClickListener, SDDatePickerDlg.DatePickerCallback,
        Account.OnForgetPasswordReportVerificationCodeFinishedListener {
    /**
     * Intent extra keys written by open() and read back in onCreate, so both sides must use the
     * same strings.
     */
    private static final String kPhone = "phone";
    private static final String kVerificationCode = "verification_code";
    private static final int kReqResetPassword = 28;
    /**
     * Dialog ids and activity request codes are separate spaces, so sharing the value 28 with the
     * request code causes no clash.
     */
    private static final int kDlgClose = kReqResetPassword;
    private NavigationBar navBar;
    private JumpBn bnChildBirth;
    private Button bnSubmit;
    private String phone;
    private String verificationCode;

    private SDDatePickerDlg datePickerDlg;
    /**
     * Null until a date is picked, and null again after the error dialog is confirmed;
     * submitVerificationCode treats null as no date chosen.
     */
    private Calendar calender;
    /**
     * Error text set just before showDialog and copied into the dialog by onPrepareDialog.
     */
    private String message;

    public static void open(Activity activity, String phone, String verificationCode) {
        Intent intent = new Intent(activity, ActivityForgetPasswordInputBabyBirthday.class);
        intent.putExtra(kPhone, phone);
        intent.putExtra(kVerificationCode, verificationCode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_input_child_birthday);
        Intent data = getIntent();
        phone = data.getStringExtra(kPhone);
        verificationCode = data.getStringExtra(kVerificationCode);

        getViews();
        setListeners();
        initViews();
    }

    private void getViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        bnChildBirth = (JumpBn) findViewById(R.id.bnChildBirth);
        bnSubmit = (Button) findViewById(R.id.bnSubmit);
        // The picker opens on today's date; the month is Calendar's zero-based value (January =
        // 0), which is the form onDatePicked hands back to Calendar.set.
        datePickerDlg = new SDDatePickerDlg(this);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        datePickerDlg.updateDate(year, month, day);
        datePickerDlg.setDatePickerCallBack(this);
    }

    private void setListeners() {
        navBar.getLeftBn().setOnClickListener(this);
        bnChildBirth.setRightText("请选择");
        bnChildBirth.setOnClickListener(this);
        bnSubmit.setOnClickListener(this);
    }

    private void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft: {
                // Back is ignored while the request's HUD is showing; otherwise the picker may
                // consume it first (returning true), and only when it declines does the activity
                // finish.
                if (!SDProgressHUD.isShowing(this)) {
                    if (!datePickerDlg.onBackPressed()) {
                        finish();
                    }
                }
            }
            break;
            case R.id.bnChildBirth: {
                UiUtil.hideSoftInput(this);
                datePickerDlg.show();
            }
            break;
            case R.id.bnSubmit: {
                submitVerificationCode();
            }
            break;
            default:
                break;
        }
    }

    private void submitVerificationCode() {
        if (calender == null) {
            Toast.makeText(this, "请选择宝宝生日", Toast.LENGTH_LONG).show();
        } else {
            // The HUD stays up until the finished callback dismisses it, whichever way the request
            // ends.
            SDProgressHUD.showProgressHUB(this);
            Account a = ShuiDi.controller().getAccount();
            // The birthday goes out as epoch milliseconds of calender, which keeps the time of day
            // from getInstance because set(year, month, day) only changes the date fields.
            a.forgetPasswordReportVerificationCode(phone, verificationCode, calender.getTimeInMillis(), this);
        }
    }

    @Override
    public void onBackPressed() {
        if (!SDProgressHUD.isShowing(this)) {
            if (!datePickerDlg.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCancelDatePicker(SDDatePickerDlg picker) {
    }

    @Override
    public void onDatePicked(SDDatePickerDlg picker) {
        // A new Calendar is made on every pick; for example, picker month 2 with day 8 in 2015 is
        // stored as March 8 and shown as "2015年3月8日" after the +1.
        calender = Calendar.getInstance();
        calender.set(picker.getYear(), picker.getMonth(), picker.getDay());

        int year = picker.getYear();
        int month = picker.getMonth() + 1;
        int day = picker.getDay();
        bnChildBirth.setRightText(year + "年" + month + "月" + day + "日");
    }

    @Override
    public void onForgetPasswordReportVerificationCodeFinished(boolean res, String errorMessage) {
        SDProgressHUD.dismiss(this);
        if (res) {
            // Started with kReqResetPassword so that onActivityResult can recognise the return and
            // move to the main screen.
            ActivitySetPassword.open(this, kReqResetPassword, "设置密码", null, null, null);
        } else {
            message = "对不起 宝宝的生日 错误 不能验证您的信息";
            // showDialog builds the dialog once through onCreateDialog but calls onPrepareDialog
            // before every display, so the current message is applied each time.
            this.showDialog(kDlgClose);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the set-password screen leads to the main screen, whatever its
        // resultCode.
        if (requestCode == kReqResetPassword) {
            ActivityRoot.toMain(this);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case kDlgClose: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("错误");
                // onPrepareDialog overwrites this text before each display.
                builder.setMessage("123");
                // The dialog can't be cancelled, so its button is the only way out, and pressing
                // it clears the date and forces a new pick before resubmitting.
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        calender = null;
                    }
                });
                dialog = builder.create();
            }
            break;
        }
        // Ids this class doesn't build fall back to the platform's handling.
        if (null == dialog) {
            dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case kDlgClose: {
                ((AlertDialog) dialog).setMessage(message);
            }
        }
        super.onPrepareDialog(id, dialog);
    }
}
