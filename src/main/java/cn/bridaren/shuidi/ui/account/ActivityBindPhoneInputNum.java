/*
 * First step of binding or changing a phone: the user picks an area code and types a number, which
 * is checked locally and then sent to Account.getBindPhoneVerificationCode. A returned code hash
 * moves on to the code-entry screen, and a number already bound elsewhere opens
 * ActivityPhoneHasBindByOther. QuHaoPuller fetches the area-code list in the background when the
 * screen is created.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import cn.cydevex.util.StrUtil;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.account.QuHaoPuller;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.widget.CountryListView;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.List;

public class ActivityBindPhoneInputNum extends ActivityEditText implements Account.OnGotVerificationCodeListener, QuHaoPuller.QuHaoPullerListener {
    /**
     * Both request codes are 28, so onActivityResult treats results from either screen alike.
     */
    private static final int kReqVerificationCode = 28;
    private static final int kReqAppeal = 28;
    private static final String kKeyShowBnBack = "showBnBack";
    public static final String kDefaultTitle = "绑定手机";
    public static final String kDefaultTips = "为了你的账号安全及方便查找亲友，我们将全面改为手机号登录，请绑定。";
    public static final String kDefaultHint = "请输入你的手机号码";

    /**
     * showBnBack decides whether the navigation bar's back button stays visible; eid is the
     * request code.
     */
    public static void open(Activity act, int eid, String title, String desc, String quHaoHint, String hint, boolean showBnBack) {
        Intent itt = new Intent(act, ActivityBindPhoneInputNum.class);
        itt.putExtra(kKeyShowBnBack, showBnBack);
        initOpenIntentForPhone(itt, title, null, desc, null, null, quHaoHint, hint, true);
        act.startActivityForResult(itt, eid);
    }

    private String quHao;
    private String phone;

    @Override
    protected boolean trySubmitText(final String num, String quhao) {
        // The trimmed text is checked, and an invalid number only shows a toast. The method
        // returns false on both paths; the server reply arrives later in onGotVerifiCode.
        String phone = num.trim();
        this.quHao = quhao;

        if (!StrUtil.checkPhoneNum(phone)) {
            Toast.makeText(this, "手机格式错误", Toast.LENGTH_SHORT).show();
        } else {
            SDProgressHUD.showProgressHUB(this);
            this.phone = phone;
            Account account = ShuiDi.controller().getAccount();
            account.getBindPhoneVerificationCode(quHao, phone, this);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!SDProgressHUD.isShowing(this))
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The country list fills in once onQuHaoPullFinished delivers the items.
        QuHaoPuller puller = new QuHaoPuller();
        puller.execute(this);
        EditText ed = (EditText)findViewById(R.id.editText);
        ed.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        // Defaults to true, so callers that don't set the extra keep the back button.
        boolean showBnBack = getIntent().getBooleanExtra(kKeyShowBnBack, true);
        if (!showBnBack)
            navbar.getLeftBn().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onGotVerifiCode(boolean res, String verificationCode, boolean bindByOther, String errorMessage) {
        // The HUD opened in trySubmitText is dismissed first. A failure flagged bindByOther opens
        // the already-bound screen with the stored area code and number; any other failure shows
        // errorMessage.
        SDProgressHUD.dismiss(this);
        if (res)
            ActivityBindPhoneInputVerificationCode.open(this, quHao, phone, verificationCode, kReqVerificationCode);
        else {
            if (bindByOther)
                ActivityPhoneHasBindByOther.open(this, this.quHao, this.phone, kReqAppeal);
            else
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Because kReqAppeal equals kReqVerificationCode, a RESULT_OK from either the code-entry
        // screen or the already-bound screen closes this one with RESULT_OK. A non-OK result with
        // code 28 does nothing.
        if (kReqAppeal == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onQuHaoPullFinished(boolean res, String tips, List<CountryListView.CountryItem> items) {
        // Keeps the existing list when the pull fails or returns null.
        if (res && items != null)
            countryListView.setItems(items);
    }
}
