/*
 * Editing screen for a share. It reads the share type and URL from the extras and shows the
 * prefilled title, the image and a remaining-character count. The right navigation button builds
 * the final text and passes it to the superclass's startShare. The outcome comes back in
 * onFailure: on success it toasts, grants credit, sets RESULT_OK and closes; on any other result
 * it only toasts. Back and the left button ask for confirmation through one dialog tracked in
 * alertDialog.
 */
package cn.bridaren.shuidi.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.UiUtil;
import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import com.umeng.analytics.MobclickAgent;

public class ActivityShareEdit extends cn.bridaren.openutils.ActivityShareEdit implements View.OnClickListener, SDAlertDlg.SDAlertDlgClickListener {
    //分享成功后发放积分用
    private static CreditManager.KGainCreditType creditType;
    /**
     * Static, so type and id stay set across screen instances until overwritten; grantCredit reads
     * them at success time and skips the grant unless this is positive.
     */
    private static long creditId;

    private EditText shareText;
    private ImageView shareImage;
    private TextView countText;

    //分享类型，1=照片分享，2=相册分享
    private int shareType;
    /**
     * For album shares it is appended to the user's text; for type 3 it becomes all or part of the
     * footer.
     */
    private String shareUrl;
    /**
     * Read only for album shares, type 2, and sent with both statistics events.
     */
    private String albumToken;

    private NavigationBar navBar;

    public static void setShareTypeAndId(CreditManager.KGainCreditType type, long id) {
        creditType = type;
        creditId = id;
    }

    private void findViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        navBar.setTitle(getPlatformName());
        shareText = (EditText) findViewById(R.id.editShareText);
        countText = (TextView) findViewById(R.id.textNumberCount);
        shareImage = (ImageView) findViewById(R.id.imageShare);
    }


    /**
     * 填充控件
     */
    private void fillContent() {
        String shareTxt = getShareTitle();

        //如果有分享的title
        if (shareTxt != null) {
            shareText.setText(shareTxt);
            // Puts the cursor after the prefilled title so typing continues it.
            shareText.setSelection(shareTxt.length());
        }
        shareImage.setImageBitmap(getShareImage());//设置分享图片
        // This sets the count for the prefilled text; later edits update it through the watcher
        // added in bindListeners.
        updateCountText(shareText.getText().length());//更新可输入文字的数量显示
        if (2 == shareType) {//显示相册小图标
            findViewById(R.id.flagAlbum).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 为控件添加事件监听器
     * 在当前情况下，LeftBn和RightBn点击事件的识别是通过view的id分的
     */
    private void bindListeners() {
        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);
        shareText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {//文字改变后更新控件
                updateCountText(s.length());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * 提交分享内容
     */
    private void submitShare() {
        if (2 == shareType) {
            MobclickAgent.onEvent(this, "do_album_share", albumToken);//运营统计用
        } else if (1 == shareType) {
            MobclickAgent.onEvent(this, "do_photo_share");//运营统计用
        }
        SDProgressHUD.showProgressHUB(this, "分享中");//[分享中]提示
        String bracket = null;//页脚的提示标语
        String USD = getResources().getString(R.string.app_name);
        String shareValue = shareText.getText().toString();//用户输入的分享内容
        if (2 == shareType) {//如果是相册分享的话
            // The URL goes into the text itself, so it counts toward the 140 check below and stays
            // even when the footer is dropped.
            shareValue += " " + shareUrl;
            bracket = "使用#" + USD + "#制作";
        } else if (1 == shareType) {//如果是照片分享的话
            bracket = "（来自#成长相册# " + "http://app.example" + "）";
        } else if (3 == shareType) {
            OpenUtils.PlatformType type = getPlatformType();
            // Platform types other than these three leave the footer null.
            switch (type) {
                case kPlatformQZoneShare:
                    bracket = "（来自#成长相册# " + shareUrl + "）";
                    break;
                case kPlatformTencentWeibo:
                    bracket = shareUrl;
                    break;
                case kPlatformSina:
                    bracket = shareUrl;
                    break;
            }
        }
        String shareContent = shareValue;
        // The footer is appended only when text plus footer stay under 140 characters. For
        // example, 120 characters of text and a 25-character footer give 145, so the text goes out
        // alone. A null footer, as for type 0, also leaves the text unchanged.
        if (bracket != null && (shareValue.length() + bracket.length()) < 140) {
            shareContent = shareValue + bracket;
        }
        startShare(shareContent, getShareText());
    }

    /**
     * 发放积分
     */
    private void grantCredit() {
        // Credit is granted only when setShareTypeAndId was given a positive id; the long is cast to
        // int before the call.
        if (creditId > 0) {
            ShuiDi.instance().getCreditManager().submitGainCreditEventToServer(creditType, (int) creditId);
        }
    }

    /**
     * 更新可输入文字的数量显示
     *
     * @param num 已输入的字数
     */
    public void updateCountText(int num) {
        // Shows 140 minus the typed length; this method does not cap the value, so 150 characters
        // gives -10.
        countText.setText("还可以输入" + (140 - num) + "字");
    }

    @Override
    public void onFailure(OpenUtils.ResultCode errCode, String err) {
        SDProgressHUD.dismiss(this);
        // kResultOk also arrives here and is the only code that closes the screen. Network and
        // timeout errors show err as given; other codes prefix it with a failure label.
        switch (errCode) {
            case kResultOk:
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                grantCredit();
                setResult(RESULT_OK);
                finish();
                break;
            case kResultNetError:
                Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
                break;
            case kResultTimeout:
                Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, "分享失败" + err, Toast.LENGTH_SHORT).show();
        }
    }

    private SDAlertDlg alertDialog;//button点击后会用到

    @Override
    public void onAlertDlgClicked(boolean left) {
        // Cleared for either button so a later back press or left-button tap can open a fresh
        // dialog; only the left button also ends the edit and closes.
        alertDialog = null;
        if (left) {
            finishEdit();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The first press shows the confirmation. While that dialog is shown, further presses do
        // nothing. Once it is tracked but no longer shown, normal back handling runs.
        if (alertDialog == null) {
            alertDialog = SDAlertDlg.showDlg("提示", "放弃本次操作", this, this, false);
        } else if (!alertDialog.isShown()) {
            super.onBackPressed();
        }
    }

    /*
     * 监听这里LeftBn和RightBn点击事件的识别是通过view的id分的
     * 这里LeftBn点击弹出提示框，
     * RightBn点击提交分享
     * */
    @Override
    public void onClick(View v) {
        UiUtil.hideSoftInput(this);
        // Buttons are told apart by view id, so the navigation bar's buttons must keep the ids
        // bnNavbarLeft and bnNavbarRight.
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                // Unlike onBackPressed, this does not check whether a tracked dialog is still
                // shown, so a tap while one is tracked does nothing.
                if (alertDialog == null) {
                    alertDialog = SDAlertDlg.showDlg("提示", "放弃本次操作", this, this, false);
                }
                break;
            case R.id.bnNavbarRight:
                submitShare();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_edit);

        // Without extras the type is 0, which skips the statistics events, the album flag and
        // every footer branch.
        Bundle bundle = this.getExtras();
        if (bundle != null) {
            shareType = bundle.getInt("st");//获取分享类型
            shareUrl = bundle.getString("url");
        } else {
            shareType = 0;
        }
        //根据分享类型上报统计信息，1=照片分享，2=相册分享
        if (2 == shareType) {
            // Reached only with a non-null bundle, because a null bundle leaves the type at 0.
            albumToken = bundle.getString("at");
            MobclickAgent.onEvent(this, "enter_album_share", albumToken);//运营统计用
        } else if (1 == shareType) {
            MobclickAgent.onEvent(this, "enter_photo_share");//运营统计用
        }

        // Views must be found before fillContent and bindListeners use them.
        findViews();//查找控件
        fillContent();//填充控件中的内容
        bindListeners();//添加监听器
    }
}
