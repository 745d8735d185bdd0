/*
 * Screen for editing one text value, such as a phone number, optionally with a tappable country
 * dialing-code field that opens a country picker. Callers fill an Intent with initOpenIntent or
 * initOpenIntentForPhone. onCreate binds the views, wires the clicks and applies those extras.
 * Submitting returns the trimmed text, and the code without "+" when that field is visible, under
 * the result keys with RESULT_OK. The left navigation button returns RESULT_CANCELED.
 */
package cn.bridaren.shuidi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.UiUtil;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.views.CustomizedEditText;
import cn.bridaren.shuidi.ui.widget.CountryListView;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

public class ActivityEditText extends ActivityClearDrawables implements View.OnClickListener, CountryListView.CountryListViewListener {
    public final static String kTitle = "title";
    public final static String kHeaderText = "header_text";
    public final static String kInitPhoneText = "init";
    public final static String kInitQuHaoText = "qu_hao_init";
    public final static String kDescText = "desc";
    public final static String kPhoneHint = "hint";
    public final static String kQuHaoHint = "qu_hao_hint";
    public final static String kShowSubmitBn = "submit";

    /**
     * Keys under which the caller reads the outcome; getRestStr reads only the text result.
     */
    public final static String kEditPhoneResult = "result";
    public final static String kEditQuHaoResult = "qu_hao_result";

    public static String getRestStr(Intent intent) {
        return intent.getStringExtra(kEditPhoneResult);
    }

    /**
     * Null arguments leave their extra unset, which makes initViews hide the header, description
     * or code field. showSubmitBn is always written.
     */
    public static void initOpenIntentForPhone(Intent intent, String title, String headerTxt, String desc,
                                              String quHaoInit, String phoneInit,
                                              String quHaoHint, String phoneHint,
                                              boolean showSubmitBn) {
        if (title != null) intent.putExtra(kTitle, title);
        if (headerTxt != null) intent.putExtra(kHeaderText, headerTxt);
        if (quHaoInit != null) intent.putExtra(kInitQuHaoText, quHaoInit);
        if (phoneInit != null) intent.putExtra(kInitPhoneText, phoneInit);
        if (desc != null) intent.putExtra(kDescText, desc);
        if (quHaoHint != null) intent.putExtra(kQuHaoHint, quHaoHint);
        if (phoneHint != null) intent.putExtra(kPhoneHint, phoneHint);
        intent.putExtra(kShowSubmitBn, showSubmitBn);
    }

    /**
     * No code hint is set here, so the code field stays hidden and only the text result is
     * returned.
     */
    public static void initOpenIntent(Intent intent, String title, String headerTxt, String desc,
                                      String init, String hint,
                                      boolean showSubmitBn) {
        if (title != null) intent.putExtra(kTitle, title);
        if (headerTxt != null) intent.putExtra(kHeaderText, headerTxt);
        if (init != null) intent.putExtra(kInitPhoneText, init);
        if (desc != null) intent.putExtra(kDescText, desc);
        if (hint != null) intent.putExtra(kPhoneHint, hint);
        intent.putExtra(kShowSubmitBn, showSubmitBn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before the listeners are set and the extras are applied, since both
        // use the fields.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_edit_text);

        getViews();

        setListeners();

        initViews();
    }

    protected NavigationBar navbar;
    protected TextView textHeader, textDesc, quHao;
    protected CustomizedEditText edit;
    protected CountryListView countryListView;

    private void getViews() {
        navbar = (NavigationBar) findViewById(R.id.navBar);
        textHeader = (TextView) findViewById(R.id.textHeader);
        textDesc = (TextView) findViewById(R.id.textDesc);
        quHao = (TextView) findViewById(R.id.quHao);
        edit = (CustomizedEditText) findViewById(R.id.editText);
        // The picker is created hidden; tapping the code field shows it, and its choice arrives
        // through onItemSelected.
        countryListView = new CountryListView(this, "选择国家区号");
        countryListView.setCountryListViewListener(this);
        countryListView.dismiss();
    }

    private void setListeners() {
        this.navbar.getLeftBn().setOnClickListener(this);
        this.navbar.getRightBn().setOnClickListener(this);
        this.quHao.setOnClickListener(this);
        this.findViewById(R.id.bnSubmit).setOnClickListener(this);
    }

    private void initViews() {
        Intent intent = getIntent();
        String title = intent.getStringExtra(kTitle);
        String desc = intent.getStringExtra(kDescText);
        String hint = intent.getStringExtra(kPhoneHint);
        String quHaoHint = intent.getStringExtra(kQuHaoHint);
        String init = intent.getStringExtra(kInitPhoneText);
        String quHaoInit = intent.getStringExtra(kInitQuHaoText);
        String headerTxt = intent.getStringExtra(kHeaderText);
        boolean showSubmitBn = intent.getBooleanExtra(kShowSubmitBn, false);

        if (headerTxt != null) {
            this.textHeader.setText(headerTxt);
        } else {
            this.textHeader.setVisibility(View.GONE);
        }
        if (title != null) this.navbar.setTitle(title);
        if (desc != null) {
            this.textDesc.setText(desc);
        } else {
            this.textDesc.setVisibility(View.GONE);
        }
        if (hint != null) this.edit.setHint(hint);
        // The code field's visibility depends only on the hint. An initial code with no hint is
        // set on a hidden view, so tryFinishEdit returns no code.
        if (quHaoHint != null) {
            this.quHao.setText(quHaoHint);
        } else {
            this.quHao.setVisibility(View.GONE);
        }
        if (init != null) {
            this.edit.setText(init);
            // Puts the cursor after the initial text.
            this.edit.setSelection(init.length());
        }
        if (quHaoInit != null) this.quHao.setText(quHaoInit);
        // Exactly one submit control remains. true hides the navigation right button and keeps the
        // bottom button; false does the reverse. Both reach tryFinishEdit.
        if (showSubmitBn) {
            this.navbar.getRightBn().setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.bnSubmit).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click, including cancel.
        UiUtil.hideSoftInput(this);
        switch (view.getId()) {
            case R.id.bnSubmit:
            case R.id.bnNavbarRight: {
                tryFinishEdit();
                break;
            }
            case R.id.bnNavbarLeft: {
                this.setResult(RESULT_CANCELED);
                this.finish();
                break;
            }
            case R.id.quHao: {
                countryListView.show();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the open picker first instead of leaving the screen.
        if (countryListView.isShowing()) {
            countryListView.dismiss();
        } else
            super.onBackPressed();
    }

    /**
     * Overridable check run before finishing; the base version only rejects empty text and shows a
     * toast.
     */
    protected boolean trySubmitText(String phone) {
        boolean canSubmit = true;
        if (phone.length() == 0) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            canSubmit = false;
        }

        return canSubmit;
    }

    /**
     * Variant used when the code field is visible; the base version ignores the code and checks
     * only the text.
     */
    protected boolean trySubmitText(String phone, String quHao) {
        boolean canSubmit = true;
        if (phone.length() == 0) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            canSubmit = false;
        }

        return canSubmit;
    }

    private void tryFinishEdit() {
        String phone = edit.getText().toString().trim();
        // Visibility selects the mode. For a shown "+86", the code returned is "86".
        if (quHao.getVisibility() == View.VISIBLE) {
            String qh = quHao.getText().toString().trim().replaceAll("\\+", "");
            if (trySubmitText(phone, qh)) {
                Intent intent = new Intent();
                intent.putExtra(kEditPhoneResult, phone);
                intent.putExtra(kEditQuHaoResult, qh);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (trySubmitText(phone)) {
            Intent intent = new Intent();
            intent.putExtra(kEditPhoneResult, phone);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onItemSelected(CountryListView.CountryItem item) {
        // The "+" added here is stripped again in tryFinishEdit.
        quHao.setText("+" + item.code);
    }
}
