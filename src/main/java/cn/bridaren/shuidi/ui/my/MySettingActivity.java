/*
 * Settings screen that shows the app version, cache size, chosen background and the weight and
 * height units, and lets the user change units, pick a background, clear the cache or log out.
 * Unit choices are stored through SPUtils and announced with a REQUEST_CHANGE_UNIT event on the
 * default EventBus, so subscribers elsewhere can redraw their values; logout posts REQUEST_EXIT
 * the same way. Each dialog result updates its label on this screen directly instead of reloading
 * the whole view.
 */
package cn.bridaren.shuidi.ui.my;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.db.GreenDaoHelper;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.SkinBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.utils.CacheUtil;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.DialogUtils;
import cn.bridaren.shuidi.utils.SPUtils;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/my/mysetting_activity")
public class MySettingActivity extends BaseActivity {

    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.version)
    TextView version;
    @BindView(R.id.cache_size)
    TextView cacheSize;
    @BindView(R.id.background_name)
    TextView bgName;
    @BindView(R.id.tv_weight_unit)
    TextView weightTv;
    @BindView(R.id.tv_height_unit)
    TextView heightTv;


    @Override
    public int getContentView() {
        return R.layout.activity_my_setting;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.my_setting);
        version.setText(CommonUtils.getAppVersionName(getApplication()));
        // Reading the cache size can throw; the exception is only logged and the label keeps its
        // layout text.
        try {
            cacheSize.setText(CacheUtil.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both unit labels come from stored preferences, so reopening the screen shows the units
        // last chosen in the dialogs below.
        weightTv.setText(SPUtils.isKgWeightUnit(this) ? R.string.weight_kg : R.string.jin);
        heightTv.setText(SPUtils.isCmHeightUnit(this) ? R.string.height_cm : R.string.height_m);
    }

    @Override
    protected void initDatas() {
        FamilyInfoBo familyInfoBo = FamilyInfoManager.getFamilyInfo(this);
        // The background label is filled only when at least one child exists; with an empty child
        // list it keeps its default text.
        if (FamilyInfoManager.getChildList(this).size() != 0) {
            // Finds the currently selected child in the family info by the id held in the
            // application object, then maps that child's bgimg to a skin.
            MBo child = FamilyInfoManager.getMById(familyInfoBo.getM(), BaseApplication.getInstances().getCurrentChildId());
            SkinBo skin = CommonUtils.getBgById(child.getBgimg());
            // When no skin matches, the label is left unchanged.
            if (skin != null) {
                bgName.setText(skin.getName());
            }
        }

    }


    @OnClick({R.id.background, R.id.headview_nomal_back, R.id.clear_cache, R.id.log_out, R.id.weight_unit, R.id.height_unit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;

            case R.id.height_unit:
                String[] hunitName = {getString(R.string.height_cm), getString(R.string.height_m)};
                // Index 0 is the height_cm entry and 1 the height_m entry, matching the order of
                // hunitName, so the dialog pre-checks the stored unit; a stored cm setting checks
                // item 0.
                int heightUnitIndex = SPUtils.isCmHeightUnit(this) ? 0 : 1;
                DialogUtils.showSingleDialog(this, R.string.my_height_unit, 0, new DialogUtils.OnDialogSingleClickListener() {
                    @Override
                    public void singleChoice(CharSequence name, int which) {
                        // which == 0 stores the cm unit and any other index stores the other one;
                        // the event lets other subscribed screens refresh heights they show.
                        SPUtils.setCmHeightUnit(MySettingActivity.this, which == 0);
                        heightTv.setText(name);
                        EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_CHANGE_UNIT));
                    }
                }, hunitName, heightUnitIndex);
                break;
            case R.id.weight_unit:
                String[] wunitName = {getString(R.string.weight_kg), getString(R.string.weight_jin)};
                // Same index scheme as height: 0 is the weight_kg entry and 1 the weight_jin
                // entry.
                int wcheckedItem = SPUtils.isKgWeightUnit(this) ? 0 : 1;
                DialogUtils.showSingleDialog(this, R.string.my_weight_unit, 0, new DialogUtils.OnDialogSingleClickListener() {
                    @Override
                    public void singleChoice(CharSequence name, int which) {
                        SPUtils.setKgWeightUnit(MySettingActivity.this, which == 0);
                        weightTv.setText(name);
                        EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_CHANGE_UNIT));
                    }
                }, wunitName, wcheckedItem);
                break;
            case R.id.background:
                ARouterConfig.Router("/my/selectbackground_activity");
                break;
            case R.id.clear_cache:
                tryClearCache();
                break;

            case R.id.log_out:
                tryLogout();
                break;
        }
    }


    /**
     * Asks for confirmation first; only the positive button clears, and cancelling or dismissing
     * does nothing.
     */
    private void tryClearCache() {
        DialogUtils.showDialog(this, R.string.my_clear_cache, R.string.my_clear_cache_tips, null, new DialogUtils.OnDialogClickLister() {
            @Override
            public void positiveButton() {
                clearAllCache();
            }

            @Override
            public void negativeButton() {
            }

            @Override
            public void dismiss() {
            }
        });
    }

    /**
     * Clears everything CacheUtil manages, then re-reads the size so the label shows the new
     * total; a read failure is logged and leaves the old value on screen.
     */
    private void clearAllCache() {
        CacheUtil.clearAllCache(this);
        try {
            cacheSize.setText(CacheUtil.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On confirmation the steps run in order: log the user out via UserInfoManager, close the
     * database, open the login screen, broadcast REQUEST_EXIT so other subscribed screens can
     * close, then finish this one.
     */
    private void tryLogout() {
        DialogUtils.showDialog(this, R.string.my_tips, R.string.sure_to_loginout, null, new DialogUtils.OnDialogClickLister() {
            @Override
            public void positiveButton() {
                UserInfoManager.logout(MySettingActivity.this);
                GreenDaoHelper.getInstance().closeDaTaBase();
                ARouterConfig.Router("/account/login_activtiy");
                EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_EXIT));
                finish();
            }

            @Override
            public void negativeButton() {

            }

            @Override
            public void dismiss() {

            }

        });
    }


}
