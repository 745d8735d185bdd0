/*
 * Shows one family friend from the intent: avatar, nickname and number. When the family shown is
 * the user's own, the user may also toggle the friend's edit permission or delete the friend.
 * initDatas compares the intent's family number with the family stored by FamilyInfoManager and
 * either wires the checkbox or leaves the screen read-only. Both changes post JSON through the
 * shared Listener, which shows progress and toasts failures. A successful reply carries the
 * updated family, which saveFamily stores.
 */
package cn.bridaren.shuidi.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.other.MemberType;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.utils.DialogUtils;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注成员详情：家庭亲友 (object) 的头像、昵称、水滴号；在自己的家庭 (long1 为家庭编号) 里可以给他编辑权限或删除他
 */
@Route(path = "/my/friendinfo")
public class FriendInfoActivity extends BaseActivity {
    @BindView(R.id.headview_nomal_back)
    ImageView back;
    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.headview_nomal_edit)
    TextView edit;
    @BindView(R.id.avator)
    SimpleDraweeView avator;
    @BindView(R.id.friend_nickname)
    TextView nickname;
    @BindView(R.id.friend_shuidi_num)
    TextView num;
    @BindView(R.id.friend_checkbox)
    CheckBox checkBox;

    /**
     * Set in initDatas. When it cannot be read, the screen finishes at once, so the click and
     * network handlers can rely on it.
     */
    private MBo friend;
    /**
     * True only when the stored family's number is nonzero and equals LONG1. For example, stored
     * 12 with LONG1 12 gives true. A missing LONG1 defaults to 0 and never matches.
     */
    private boolean isMyFamily;
    /**
     * Kept in a field so onFail can detach this exact listener and attach it again.
     */
    private final CompoundButton.OnCheckedChangeListener onPermChecked = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setEditPerm(isChecked);
        }
    };

    @Override
    public int getContentView() {
        return R.layout.activity_friend_info;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.friend_info);
        edit.setText(R.string.delete_friend);
    }

    @Override
    protected void initDatas() {
        Bundle bundle = getIntent().getBundleExtra(CommonConstants.OBJECT);
        // A missing bundle leaves friend null, and the check below then closes the screen.
        friend = bundle == null ? null : (MBo) bundle.getSerializable(CommonConstants.OBJECT);
        // A friend whose getI value is 0 is treated the same as a missing one.
        if (friend == null || friend.getI() == 0) {
            finish();
            return;
        }
        long fid = getIntent().getLongExtra(CommonConstants.LONG1, 0);
        FamilyInfoBo myFamily = FamilyInfoManager.getFamilyInfo(this);
        isMyFamily = myFamily != null && myFamily.getI() != 0 && myFamily.getI() == fid;

        FrescoUtils.setOtherAvatar(this, avator, friend.getAvatar(), MemberType.valueOf(friend.getMt()));
        nickname.setText(friend.getN());
        num.setText(getString(R.string.my_mid, friend.getI()));
        // The checkbox state is set before any listener is attached, so showing the current
        // permission does not post a request.
        checkBox.setChecked(Perm.hasEditPerm(friend.getPerm()));
        if (isMyFamily) {
            checkBox.setOnCheckedChangeListener(onPermChecked);
        } else {
            // 别人家的亲友只能看
            edit.setVisibility(View.GONE);
            checkBox.setEnabled(false);
        }
    }

    @OnClick({R.id.headview_nomal_back, R.id.headview_nomal_edit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
            case R.id.headview_nomal_edit:
                // Deletion happens only after the user confirms. The negative button and
                // dismissing the dialog do nothing.
                DialogUtils.showDialog(this, 0, R.string.confirm_delete, null, new DialogUtils.OnDialogClickLister() {
                    @Override
                    public void positiveButton() {
                        deleteFriend();
                    }

                    @Override
                    public void negativeButton() {
                    }

                    @Override
                    public void dismiss() {
                    }
                });
                break;
        }
    }

    private void setEditPerm(final boolean editable) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", friend.getI());
            // Checked sends kPermMaskEdit and unchecked sends kPermMaskAttention. The same value
            // is stored locally on success.
            param.put("perm_given", editable ? Perm.kPermMaskEdit : Perm.kPermMaskAttention);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("set_family_friend_info.php", param, new Listener() {
            @Override
            public void onSuccess(String message, String data) {
                // Recording the new permission keeps the revert in onFail in line with the last
                // state the server accepted.
                friend.setPerm(editable ? Perm.kPermMaskEdit : Perm.kPermMaskAttention);
                saveFamily(data);
            }

            @Override
            public void onFail(int errCode, String msg) {
                // super keeps the error toast. The lines after it add the revert.
                super.onFail(errCode, msg);
                // 没改成，勾选回到原来的权限
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(Perm.hasEditPerm(friend.getPerm()));
                checkBox.setOnCheckedChangeListener(onPermChecked);
            }
        });
    }

    private void deleteFriend() {
        JSONObject param = new JSONObject();
        try {
            param.put("id", friend.getI());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("delete_family_friend.php", param, new Listener() {
            @Override
            public void onSuccess(String message, String data) {
                // The updated family is stored before the screen closes.
                saveFamily(data);
                finish();
            }
        });
    }

    /**
     * 回复里带着修改后的家庭信息
     */
    private void saveFamily(String data) {
        com.alibaba.fastjson.JSONObject reply = JSON.parseObject(data);
        // A reply without family_info leaves the stored family unchanged.
        FamilyInfoBo family = reply == null ? null : reply.getObject("family_info", FamilyInfoBo.class);
        if (family != null) {
            FamilyInfoManager.setFamilyInfo(this, family);
        }
    }

    /**
     * Shared progress and error handling for both requests. Each request supplies its own
     * onSuccess.
     */
    private abstract class Listener implements OnHttpListener {
        @Override
        public void onStart(String url, JSONObject param) {
            showProgress();
        }

        @Override
        public void onFail(int errCode, String msg) {
            ToastUtils.showToast(FriendInfoActivity.this, msg);
        }

        @Override
        public void onFinish() {
            hideProgress();
        }
    }
}
