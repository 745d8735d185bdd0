/*
 * Settings screen for the signed-in user. It shows and edits the height unit, weight unit,
 * growth-album play order and timeline background, and links to feedback, store rating, app
 * recommendation, update check, gesture lock and logout. onCreate loads the stored choices and the
 * child manager, finds the rows, fills their right-hand labels, then routes the row clicks into
 * one onClick switch. Unit and order choices go through managed dialogs that save an index to
 * UserPerferences and refresh the label. Gesture-lock and background flows report back through
 * onActivityResult, and logout goes through the action sheet's item callback.
 */
package cn.bridaren.shuidi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import cn.cydevex.util.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.child.ChildManager;
import cn.bridaren.shuidi.background.relationship.child.MyChildInfo;
import cn.bridaren.shuidi.ui.account.prepare.ActivityGestureLock;
import cn.bridaren.shuidi.ui.account.prepare.ActivitySetGestureLock;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.main.timeLime.select_background.ActivitySelectBg;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

public class ActivitySetting extends ActivityClearDrawables implements View.OnClickListener, SDEditSheet.OnEditItemSelectedListener {
    /**
     * Ids passed to showDialog and checked in onCreateDialog; the tags below are matched in
     * onEditItemSelected, and the request codes in onActivityResult.
     */
    private static final int kDlgHeightCompany =30;
    private static final int kDlgWeightCompany =31;
    private static final int kDlgOrder =32;
    private static final int kTagSure =27;
    private static final int kTagCancel =10;
    private static final int kReqVerifyLock =28;
    private static final int kReqSetGestureLock =29;
    private static final int kSelectBg =30;
    /**
     * Label arrays indexed by the stored choice, so every saved index must stay within the array's
     * bounds: 0 or 1 for the unit and order arrays.
     */
    private static final String kHeightCompanies[] = new String[]{"cm", "米"};
    private static final String kWeightCompanies[] = new String[]{"kg", "斤"};
    private static final String kOrderCompanies[] = new String[]{"从大到小", "从小到大"};
    //bg
    private static final String kSelectBgCompanies[] = new String[]{"蓝色幻想", "心心相印", "橙色年华", "绿意融融", "星光无限", "童年梦想", "红袖添香", "浪漫回忆"};

    /**
     * Preference keys holding the chosen unit as an index into the arrays above, e.g. 0 gives "cm"
     * or "kg" and 1 gives "米" or "斤".
     */
    public static final String keyHeightCompanyIndex = "height_company_index";
    public static final String keyWeightCompanyIndex = "weight_company_index";

    /**
     * Starts this screen with a plain explicit intent carrying no extras.
     */
    public static void open(Context ctx) {
        Intent intent = new Intent(ctx, ActivitySetting.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Order matters: initDatas sets childManager, which updateSelectBg reads, and getViews
        // must run before initView and setListener touch the rows, otherwise they hit null fields.
        initDatas();
        getViews();
        updateSelectBg();
        initView();
        setListener();

        // The sheet calls back into onEditItemSelected with the tag of the item tapped; kTagSure
        // leads to logout.
        actionSheet = new SDEditSheet(this, this);
        actionSheet.updateMessage("退出后不会删除任何历史数据");
        actionSheet.addEditItem("退出登录", kTagSure, SDEditSheet.EditType.kDestructAction);
        actionSheet.addEditItem("取消", kTagCancel, SDEditSheet.EditType.kCancelAction);
    }

    private void initDatas() {
        // Default false, which initView maps to index 0, "从大到小".
        autoPlayOrderReverse = UserPerferences.perference().getBoolean("auto_player_order", false);
        childManager = ShuiDi.controller().getChildManager();
    }

    private void getViews() {
        relaAutoPlayOrder = (JumpBn)findViewById(R.id.rela_autoplay_order);
        navbar = (NavigationBar)findViewById(R.id.navBar);
        bnFeedback = (JumpBn)findViewById(R.id.bnFeedback);
        bnCheckAppUpdate = (JumpBn)findViewById(R.id.bnCheckAppUpdate);
        bnHeightCompany = (JumpBn)findViewById(R.id.bnHeightCompany);
        bnWeightCompany = (JumpBn)findViewById(R.id.bnWeightCompany);
        bnSetGestureLock = (JumpBn)findViewById(R.id.bnSetGestureLock);
        bnResetGestureLock = (JumpBn)findViewById(R.id.bnResetGestureLock);
        bnSelectBg = (JumpBn) findViewById(R.id.bnSelectBg);
    }

    /**
     * Hides the background row when the user has no own children. Otherwise it labels the row with
     * the selected child's background, falling back to the first own child when the selected one
     * is not a MyChildInfo. If there is no selected child, the label is left unchanged.
     */
    private void updateSelectBg() {
        if (childManager.myChildCount() == 0) {
            bnSelectBg.setVisibility(View.GONE);
        } else {
            ChildInfo selChild = ShuiDi.instance().getChildManager().getSelectedChild();
            if (selChild != null) {
                if (!(selChild instanceof MyChildInfo))
                    selChild = childManager.myChildAt(0);
                if (selChild != null) {
                    // Background ids are 1-based: bgId 1 gives "蓝色幻想" and bgId 8 gives "浪漫回忆", so
                    // only 1 to 8 fit the array.
                    bnSelectBg.setRightText(kSelectBgCompanies[selChild.getBgId() - 1]);
                }
            }

        }
    }

    private void initView() {
        // The count badge appears only when non-zero; openFeedback resets it.
        int msgCount = ActivityFeedback.getNewMsgCount();
        if (msgCount != 0) {
            bnFeedback.setRightText(msgCount + "条新回复");
        }
        // The update row shows the installed version name instead of an arrow, since tapping it
        // checks rather than navigates.
        bnCheckAppUpdate.setRightText(Util.getAppVersionName(ShuiDi.instance()));
        bnCheckAppUpdate.setRightArrowInvisible();

        // Read with default 0 and used directly as an array index, so anything written under this
        // key must be 0 or 1.
        heightCompanyIndex = UserPerferences.perference().getInt(keyHeightCompanyIndex, 0);
        bnHeightCompany.setRightText(kHeightCompanies[heightCompanyIndex]);

        weightCompanyIndex = UserPerferences.perference().getInt(keyWeightCompanyIndex, 0);
        bnWeightCompany.setRightText(kWeightCompanies[weightCompanyIndex]);

        // true maps to index 1 ("从小到大") and false to 0, mirroring what the order dialog writes.
        if(UserPerferences.perference().getBoolean("auto_player_order", false)){
            orderCompanyIndex = 1;
        }else{
            orderCompanyIndex = 0;
        }
        relaAutoPlayOrder.setRightText(kOrderCompanies[orderCompanyIndex]);

    }

    @Override
    protected void onDestroy() {
        // The update agent's listener is set through a static call, so it is cleared here to stop
        // update results calling into this destroyed screen.
        UmengUpdateAgent.setUpdateListener(null);
        super.onDestroy();
    }

    private void setListener() {
        navbar.getLeftBn().setOnClickListener(this);
        relaAutoPlayOrder.setOnClickListener(this);
        findViewById(R.id.bnFeedback).setOnClickListener(this);
        findViewById(R.id.bnGradeApp).setOnClickListener(this);
        findViewById(R.id.bnRecommendApp).setOnClickListener(this);
        findViewById(R.id.bnLogOut).setOnClickListener(this);
        bnHeightCompany.setOnClickListener(this);
        bnWeightCompany.setOnClickListener(this);
        bnCheckAppUpdate.setOnClickListener(this);
        bnSetGestureLock.setOnClickListener(this);
        bnResetGestureLock.setOnClickListener(this);
        bnSelectBg.setOnClickListener(this);

        // Fires after forceUpdate from the update row and dismisses the HUD shown there. Statuses
        // other than Yes, No and Timeout only dismiss the HUD, with no message.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                SDProgressHUD.dismiss(ActivitySetting.this);

                switch (updateStatus) {
                    case UpdateStatus.Yes: // has update
                        UmengUpdateAgent.showUpdateDialog(ActivitySetting.this, updateInfo);
                        break;
                    case UpdateStatus.No: // has no update
                        Toast.makeText(ActivitySetting.this, "已经是最新版了", Toast.LENGTH_SHORT).show();
                        break;
                    case UpdateStatus.Timeout: // time out
                        Toast.makeText(ActivitySetting.this, "检查失败 连接超时", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from showing.
        return false;
    }

    /**
     * Dispatches by view id; the navigation bar's left button has id bnNavbarLeft and closes the
     * screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
            case R.id.bnFeedback:
                openFeedback();
                break;
            case R.id.bnGradeApp:
                tryGoodComment();
                break;
            case R.id.bnRecommendApp:
                tryRecommendApp(this);
                break;
            case R.id.rela_autoplay_order:
                showDialog(kDlgOrder);
                break;
            case R.id.bnHeightCompany:
                showDialog(kDlgHeightCompany);
                break;
            case R.id.bnWeightCompany:
                showDialog(kDlgWeightCompany);
                break;
            case R.id.bnCheckAppUpdate:
                // The HUD stays up until the update listener registered in setListener receives a
                // result.
                SDProgressHUD.showProgressHUB(ActivitySetting.this);
                UmengUpdateAgent.forceUpdate(ActivitySetting.this);

                break;
            case R.id.bnLogOut:
                actionSheet.show();
                break;
            case R.id.bnSetGestureLock:
                // Acts as a toggle. With a lock present, it saves a null password to clear it,
                // relabels the row and hides the reset row. Otherwise it opens the set-lock
                // screen, whose result is handled under kReqSetGestureLock.
                if (ActivityGestureLock.hasGestureLock()) {
                    bnSetGestureLock.setRightText("点击开启");
                    ActivityGestureLock.saveGesturePassword(null);
                    bnResetGestureLock.setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent(this, ActivitySetGestureLock.class);
                    startActivityForResult(intent, kReqSetGestureLock);
                }
                break;
            case R.id.bnResetGestureLock:
                resetGestureLock();
                break;
            case R.id.bnSelectBg:
                // The chosen background comes back under kSelectBg, and RESULT_OK refreshes the
                // label.
                ActivitySelectBg.open(this, kSelectBg, ActivitySelectBg.SelectBgType.kFromSetting);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same screen and request code as first-time setup, so both share one result branch.
     */
    private void resetGestureLock() {
        Intent intent = new Intent(this, ActivitySetGestureLock.class);
        startActivityForResult(intent, kReqSetGestureLock);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (kDlgHeightCompany == id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("身高单位");
            builder.setSingleChoiceItems(kHeightCompanies, heightCompanyIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int index) {
                    heightCompanyIndex = index;
                    SharedPreferences.Editor editor = UserPerferences.perference().edit();
                    editor.putInt(keyHeightCompanyIndex, heightCompanyIndex);
                    editor.commit();

                    bnHeightCompany.setRightText(kHeightCompanies[heightCompanyIndex]);

                    removeDialog(kDlgHeightCompany);
                    // Tells the selected child's timeline the height update has finished, so it
                    // can redraw with the new unit; this is skipped when no child is selected.
                    ChildInfo child = ShuiDi.instance().getChildManager().getSelectedChild();
                    if (child != null)
                        ShuiDi.instance().getTimeLineManager().timeLineOfChild(child).onHeightUpdateFinished();
                }
            });
            return builder.create();
        }else if (kDlgWeightCompany == id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("体重单位");
            builder.setSingleChoiceItems(kWeightCompanies, weightCompanyIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int index) {
                    weightCompanyIndex = index;
                    SharedPreferences.Editor editor = UserPerferences.perference().edit();
                    editor.putInt(keyWeightCompanyIndex, weightCompanyIndex);
                    editor.commit();

                    bnWeightCompany.setRightText(kWeightCompanies[weightCompanyIndex]);

                    removeDialog(kDlgWeightCompany);
                    // The weight change goes through the same onHeightUpdateFinished call on the
                    // selected child's timeline.
                    ChildInfo child = ShuiDi.instance().getChildManager().getSelectedChild();
                    if (child != null)
                        ShuiDi.instance().getTimeLineManager().timeLineOfChild(child).onHeightUpdateFinished();
                }
            });
            return builder.create();
        }else if (kDlgOrder == id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("成长相册播放");
            builder.setSingleChoiceItems(kOrderCompanies, orderCompanyIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int index) {
                    // Index 0 is saved as false and 1 as true, the reverse of initView's mapping.
                    orderCompanyIndex = index;
                    //保存播放顺序到本地
                    if(index==0){
                        UserPerferences.perference().edit().putBoolean("auto_player_order",false).commit();
                    }else{
                        UserPerferences.perference().edit().putBoolean("auto_player_order",true).commit();
                    }
                    relaAutoPlayOrder.setRightText(kOrderCompanies[orderCompanyIndex]);
                    removeDialog(kDlgOrder);
                }
            });
            return builder.create();
        }else {
            // Ids not handled above go to the base Activity, which returns null for ids it does
            // not know.
            return super.onCreateDialog(id);
        }
    }

    /**
     * Reached only from the action sheet's kTagSure item: it logs the account out, then routes to
     * the login screen.
     */
    private void logout() {
        ShuiDi.controller().getAccount().logout();
        ActivityRoot.toLogin(ActivitySetting.this);
    }

    /**
     * Logs an analytics event, then opens this package's store page. Any exception, such as no app
     * handling market links, is swallowed, so the tap then does nothing.
     */
    public void tryGoodComment() {
        MobclickAgent.onEvent(this, "good_comment");
        try {
            String str = "market://details?id=" + getPackageName();
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(str));
            startActivity(intent);
        } catch (Exception localException) {
        }
    }

    /**
     * Static so other screens can call it with any Context; it logs an analytics event before
     * opening the invite screen.
     */
    public static void tryRecommendApp(Context ctx) {
        MobclickAgent.onEvent(ctx, "recommend_app");
        Intent intent = new Intent(ctx, ActivityInviteUseShuidi.class);
        ctx.startActivity(intent);
    }

    /**
     * Clears the label and the stored count before leaving, so the badge stays hidden when this
     * screen is next created.
     */
    private void openFeedback() {
        bnFeedback.setRightText("");
        ActivityFeedback.clearNewMsgCount();

        Intent intent = new Intent(this, ActivityFeedback.class);
        this.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The action sheet handles back first, and the screen closes only when the sheet returns
        // false.
        if (!actionSheet.onBackPressed())
            super.onBackPressed();
    }

    /**
     * Only kTagSure acts; cancel and unknown tags just let the sheet close.
     */
    public void onEditItemSelected(int tag) {
        switch (tag) {
            case kTagSure:
                logout();
                break;
            case kTagCancel:
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == kReqVerifyLock) {
            if (resultCode == RESULT_OK) {
                bnSetGestureLock.setRightText("点击关闭");

                Intent intent = new Intent(this, ActivitySetGestureLock.class);
                startActivityForResult(intent, kReqSetGestureLock);
            }
        }else if (requestCode == kReqSetGestureLock) {
            // A successful set or reset switches the row to "点击关闭" and shows the reset row; a
            // cancelled one leaves both as they were.
            if (resultCode == RESULT_OK) {
                bnSetGestureLock.setRightText("点击关闭");
                bnResetGestureLock.setVisibility(View.VISIBLE);
            }
        }else if(requestCode == kSelectBg) {
            // Re-reads the selected child's background id so the label matches the new choice.
            if (resultCode == RESULT_OK) {
                updateSelectBg();
            }
        }
        // The base class is called for every request code, including ones not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private NavigationBar navbar;

    /**
     * Index into kHeightCompanies, loaded in initView and used as the dialog's checked item.
     */
    private int heightCompanyIndex;
    private JumpBn bnHeightCompany;
    private int weightCompanyIndex;
    private JumpBn bnWeightCompany;
    private boolean autoPlayOrderReverse = false;
    /**
     * 0 or 1, an index into kOrderCompanies derived from the auto_player_order flag.
     */
    private int orderCompanyIndex;
    private JumpBn relaAutoPlayOrder;
    private JumpBn bnFeedback;
    private JumpBn bnCheckAppUpdate;

    private JumpBn bnSetGestureLock;
    private JumpBn bnResetGestureLock;
    private JumpBn bnSelectBg;

    private SDEditSheet actionSheet;
    /**
     * Taken from the controller in initDatas and used for the own-children count and fallback in
     * updateSelectBg.
     */
    private ChildManager childManager;
}
