/*
 * Collects a phone number with its country code, the child's nickname, birthday and sex, then
 * requests a verification code for that phone. On success it hands every value plus the returned
 * code to ActivityLookForAccountInputVerificationCode. Country codes are loaded in the background
 * by QuHaoPuller into countryListView. The birthday is held in the calendar field, which only the
 * date picker callback sets. Back and the left nav button close the country list before they close
 * the activity.
 */
package cn.bridaren.shuidi.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.UiUtil;
import cn.cydevex.util.StrUtil;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.account.QuHaoPuller;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.CountryListView;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDDatePickerDlg;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.Calendar;
import java.util.List;

public class ActivityLookForAccountInputPhoneBabyInfo extends ActivityClearDrawables implements View.OnClickListener,
        SDDatePickerDlg.DatePickerCallback,
        Account.OnGotVerificationCodeListener,
        CountryListView.CountryListViewListener, QuHaoPuller.QuHaoPullerListener {
    public static void open(Context context) {
        Intent intent = new Intent(context, ActivityLookForAccountInputPhoneBabyInfo.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_for_account_input_phone_baby_info);

        getViews();
        setListeners();
        initViews();

        // Starts loading the country code list. onQuHaoPullFinished replaces the list only when
        // the load succeeded with non-null items.
        new QuHaoPuller().execute(this);
    }

    private SDDatePickerDlg datePickerDlg;


    @Override
    public void onBackPressed() {
        // Back is ignored while the verification code request is in flight.
        if (SDProgressHUD.isShowing(this))
            return;

        // Back closes the country list first, then the date picker, and only then leaves.
        if (countryListView.isShowing())
            countryListView.dismiss();
        else if (!datePickerDlg.onBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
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

    private NavigationBar navigationBar;
    private TextView editQuHao;
    private EditText editPhone;
    private EditText editNickname;
    private JumpBn bnBirthday;
    private RadioGroup rgBoyGirl;
    protected CountryListView countryListView;

    private void getViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navBar);
        editQuHao = (TextView) findViewById(R.id.quHao);
        editPhone = (EditText) findViewById(R.id.titleEditPhoneNum);
        editNickname = (EditText) findViewById(R.id.titleEditBabyname);
        bnBirthday = (JumpBn) findViewById(R.id.bnBabyBirthday);
        rgBoyGirl = (RadioGroup) findViewById(R.id.rgBoyOrGirl);
        // The list is hidden straight away and is shown only by tapping the code field.
        countryListView = new CountryListView(this, "选择国家区号");
        countryListView.setCountryListViewListener(this);
        countryListView.dismiss();
    }

    private void setListeners() {
        navigationBar.getLeftBn().setOnClickListener(this);
        bnBirthday.setOnClickListener(this);
        editQuHao.setOnClickListener(this);
        findViewById(R.id.bnSubmit).setOnClickListener(this);
    }

    private void initViews() {
        editNickname.setInputType(InputType.TYPE_CLASS_TEXT);
        editNickname.setImeOptions(EditorInfo.IME_ACTION_DONE);

        editPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        editPhone.setImeOptions(EditorInfo.IME_ACTION_DONE);

        datePickerDlg = new SDDatePickerDlg(this);
        datePickerDlg.setDatePickerCallBack(this);

        // The picker is preset to today, but calendar stays null, so the preset does not count as
        // a chosen birthday.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        datePickerDlg.updateDate(year, month, day);
    }

    @Override
    public void onDatePicked(SDDatePickerDlg dlg) {
        // Creating calendar here is what marks a birthday as chosen for trySubmit.
        // Calendar.getInstance keeps the current time of day, so the stored millis carry that time
        // as well.
        if (calendar == null)
            calendar=Calendar.getInstance();
        calendar.set(dlg.getYear(),dlg.getMonth(),dlg.getDay());
        int year = dlg.getYear();
        // The month is passed to Calendar.set unchanged (zero-based) but shown plus one, so
        // getMonth 2 displays as 3.
        int month = dlg.getMonth() + 1;
        int day = dlg.getDay();
        bnBirthday.setRightText("" + year + "年" + month + "月" + day + "日");
    }

    @Override
    public void onCancelDatePicker(SDDatePickerDlg dlg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                if(countryListView.isShowing())
                    countryListView.dismiss();
                else
                    finish();
                break;

            case R.id.quHao:
                countryListView.show();
                break;

            case R.id.bnBabyBirthday:
                UiUtil.hideSoftInput(this);
                datePickerDlg.show();
                break;

            case R.id.bnSubmit:
                UiUtil.hideSoftInput(this);
                trySubmit();
                break;
        }
    }

    private Calendar calendar;

    /**
     * Validation runs in order: phone, nickname, birthday, sex. Each failure shows a toast and
     * stops at the first problem.
     */
    private void trySubmit() {

        if (!StrUtil.checkPhoneNum(editPhone.getText().toString())) {
            Toast.makeText(this, "手机号错误", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(editNickname.getText().toString())) {
            Toast.makeText(this, "请输入宝宝小名", Toast.LENGTH_SHORT).show();
            return;
        }

        if (calendar == null) {
            Toast.makeText(this, "请选择宝宝生日", Toast.LENGTH_SHORT).show();
            return;
        }

        if (-1 == rgBoyGirl.getCheckedRadioButtonId()) {
            Toast.makeText(this, "请选择宝宝性别", Toast.LENGTH_SHORT).show();
            return;
        }

        SDProgressHUD.showProgressHUB(this);
        Account account = ShuiDi.controller().getAccount();
        // The country code is sent without its "+", for example "+86" becomes "86". onItemSelected
        // adds the "+" back for display.
        account.getVerificationCode(editQuHao.getText().toString().replaceAll("\\+","").trim(),
                editPhone.getText().toString(), this);
    }

    private static final int kReqInputVerificationCode = 28;

    @Override
    public void onGotVerifiCode(boolean res, String verificationCode, boolean bindByOther, String errorMessage) {
        SDProgressHUD.dismiss(this);

        if (res) {
            // Fields are re-read when the callback runs, so they reflect the form as it is now.
            // The girl flag is true only when rbGirl is the checked button.
            ActivityLookForAccountInputVerificationCode.open(this,
                    editNickname.getText().toString(),
                    calendar.getTimeInMillis(),
                    rgBoyGirl.getCheckedRadioButtonId() == R.id.rbGirl,
                    editQuHao.getText().toString().replaceAll("\\+","").trim(),
                    editPhone.getText().toString(),
                    verificationCode,
                    kReqInputVerificationCode
            );
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemSelected(CountryListView.CountryItem item) {
        // Displays the selected code with a leading "+", which trySubmit and onGotVerifiCode strip
        // again.
        editQuHao.setText("+" + item.code);
    }

    @Override
    public void onQuHaoPullFinished(boolean res, String tips, List<CountryListView.CountryItem> items) {
        if(res && items!=null)
            countryListView.setItems(items);
    }
}
