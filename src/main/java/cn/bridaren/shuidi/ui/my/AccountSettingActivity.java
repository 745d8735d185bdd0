/*
 * Lets the logged-in user change nickname, password, phone binding and avatar. initDatas loads the
 * stored user into userInfoBo and draws the avatar, name and phone state. Each row click opens an
 * edit dialog, the router or the image picker. Name and avatar changes both post to set_user_info
 * through commitName, whose reply replaces the stored user, broadcasts a refresh event and reloads
 * this screen. The avatar path runs picker result, then uploadPic, then UploadMediaMgr, then
 * OnUploadAlllFinished, then setModifyAvatar with the file's server id.
 */
package cn.bridaren.shuidi.ui.my;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.entity.UserInfoBo;
import cn.bridaren.shuidi.entity.other.MediaResource;
import cn.bridaren.shuidi.entity.other.MemberType;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.file.UploadMediaMgr;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.DialogUtils;
import cn.bridaren.shuidi.utils.EncryptUtils;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/my/account_setting_activity")
public class AccountSettingActivity extends BaseActivity implements InterfaceManager.UploadAllFinishedListener {
    @BindView(R.id.modify_avatar)
    SimpleDraweeView modifyAvatar;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.modifyName)
    LinearLayout modifyName;
    @BindView(R.id.modifyPass)
    LinearLayout modifyPass;
    @BindView(R.id.modifyPhone)
    LinearLayout modifyPhone;
    @BindView(R.id.headview_nomal_title)
    TextView title;
    /**
     * Cached logged-in user read by the dialogs and updateView. It is replaced only when initDatas
     * runs again after a successful set_user_info reply.
     */
    private UserInfoBo userInfoBo;
    /**
     * Created in initDatas with this activity as context. After an upload, its getUploadLists is
     * read back in OnUploadAlllFinished to find the server id.
     */
    private UploadMediaMgr uploadMediaMgr;

    @Override
    public int getContentView() {
        return R.layout.activity_account_setting;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.my_edit_accout);
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void initDatas() {
        // initDatas is also called from commitName's success path, so a fresh upload manager is
        // built on each reload.
        uploadMediaMgr = new UploadMediaMgr(this);
        // Re-reading the stored user here is what makes the screen show the record just saved by
        // commitName.
        userInfoBo = UserInfoManager.getLoginedUser(this);
        // The member type found from the user's mid is passed with the avatar to FrescoUtils when
        // drawing it.
        MemberType mt = FamilyInfoManager.getMTById(this, userInfoBo.getMid());
        FrescoUtils.setOtherAvatar(this, modifyAvatar, userInfoBo.getAvatar(), mt);
        updateView();
    }

    @OnClick({R.id.headview_nomal_back, R.id.modifyName, R.id.modifyPhone, R.id.modifyPass, R.id.modify_avatar})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
            case R.id.modifyName:
                showModifyNameDialog();
                break;

            case R.id.modifyPhone:
                toModifyPhone();
                break;
            case R.id.modifyPass:
                showModifyPassDialog();
                break;

            case R.id.modify_avatar:
                // Single selection with a camera entry. The chosen image returns in
                // onActivityResult under REQUEST_IMAGE_FILE.
                ImagePicker.getInstance().setMultiMode(false);
                ImagePicker.getInstance().setShowCamera(true);
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, CommonConstants.REQUEST_IMAGE_FILE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's own result code is accepted, so backing out of the picker uploads
        // nothing. Of the returned items only the first is used.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == CommonConstants.REQUEST_IMAGE_FILE) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null && images.get(0) != null) {
                    uploadPic(images.get(0));
                }
            }
        }
    }

    /**
     * Wraps the picked image as one MediaResource of type 3, dated as yyyy.MM.dd from its add
     * time, and queues it as a batch list holding one one-item list. For example, the queued
     * structure is [[image]], so OnUploadAlllFinished later reads this image back as
     * results.get(0).get(0).
     */
    private void uploadPic(ImageItem imageItem) {
        List<MediaResource> mediaResources = new ArrayList<>();
        MediaResource image = new MediaResource();
        image.setLocal_fileName(imageItem.name);
        image.setLocal_filePath(imageItem.path);
        image.setTime(imageItem.addTime);
        image.setLocal_fileSize(imageItem.size);
        image.setDate(TimeUtil.formatDate(imageItem.addTime, "yyyy.MM.dd"));
        image.setType(3);
        mediaResources.add(image);
        if (mediaResources.size() > 0) {
            List<List<MediaResource>> uploadLists = new ArrayList<>();
            uploadLists.add(mediaResources);
            // This activity is passed as the listener, so completion comes back through
            // OnUploadAlllFinished.
            uploadMediaMgr.uploadTask(false, uploadLists, this);
        }
    }

    /**
     * Fills the phone and name rows from userInfoBo, with three phone states. A verified phone
     * (phone_verify 1) shows the number. A bound but unverified phone shows red not_verify text
     * with the alert icon. A phone equal to the unbind string shows red not_verify_jifen text with
     * the icon. With a null user nothing is changed.
     */
    private void updateView() {
        Drawable drawable= getResources().getDrawable(R.mipmap.icon_jump_bn_alert);
        // setCompoundDrawables draws a drawable only within its bounds, so they are set to its
        // minimum size before it is attached.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
        if (userInfoBo != null) {
            // A phone value equal to the localized unbind string is treated as no phone bound.
            if (!TextUtils.equals(userInfoBo.getPhone(), getString(R.string.unbind))) {
                if(userInfoBo.getPhone_verify()==1){
                    phone.setVisibility(View.VISIBLE);
                    phone.setText(userInfoBo.getPhone());
                }else {
                    phone.setCompoundDrawables(null, null, drawable, null);
                    phone.setCompoundDrawablePadding(10);
                    phone.setTextColor(Color.RED);
                    phone.setText(R.string.not_verify);
                }
            } else {
                phone.setCompoundDrawables(null, null, drawable, null);
                phone.setCompoundDrawablePadding(10);
                phone.setText(R.string.not_verify_jifen);
                phone.setTextColor(Color.RED);
            }
            name.setText(userInfoBo.getName());
        }
    }

    private void showModifyPassDialog() {
        if (null != userInfoBo) {
            // Changing the password requires a bound and verified phone. Otherwise a toast asks
            // the user to bind or verify, and with a null user nothing happens.
            if (!TextUtils.equals(userInfoBo.getPhone(), getString(R.string.unbind))&&userInfoBo.getPhone_verify()==1) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_edite_text_layout, null);
                final EditText etPass = view.findViewById(R.id.etName);
                etPass.setHint(R.string.please_input_new_password);
                etPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // HideReturnsTransformationMethod keeps the typed characters visible even though
                // the input type is a password variation.
                etPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                DialogUtils.showDialog(this, 0, R.string.my_change_password, view,
                        new DialogUtils.OnDialogClickLister() {
                            @Override
                            public void positiveButton() {
                                // Input is trimmed first, so leading and trailing spaces don't
                                // count toward the minimum length.
                                modifyPassWord(etPass.getText().toString().trim());
                            }

                            @Override
                            public void negativeButton() {
                            }

                            @Override
                            public void dismiss() {
                                // Hides the soft keyboard whenever the dialog closes, whichever
                                // way it is closed.
                                CommonUtils.hideInputMethod(AccountSettingActivity.this);
                            }
                        });
            } else {
                ToastUtils.showToast(this, R.string.please_verify_bind);
            }
        }
    }

    /**
     * New passwords shorter than 6 characters after trimming get a toast and are never sent. For
     * example, "12345" is rejected, while "123456" is encoded by EncryptUtils and posted as pwd.
     */
    private void modifyPassWord(String newPass) {
        if (newPass.length()<6){
            ToastUtils.showToast(this, R.string.password_length);
        }else {
            JSONObject param = new JSONObject();
            try {
                param.put("pwd", EncryptUtils.encodePassword(newPass));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            commitPassword(param);
        }
    }

    private void toModifyPhone() {
        if (null != userInfoBo) {
            // Rebinding happens on another screen. This screen hears about the change through
            // REQUEST_REFRESH_PHONE in onMessageEvent.
            ARouterConfig.Router("/account/bindphone_activity");
        }
    }

    private void showModifyNameDialog() {
        if (null != userInfoBo) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_edite_text_layout, null);
            final EditText etName = view.findViewById(R.id.etName);
            etName.setText(userInfoBo.getName());
            etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        // Puts the cursor after the prefilled name when the field gains focus.
                        etName.setSelection(etName.getText().length());
                    }
                }
            });
            DialogUtils.showDialog(this, 0, R.string.my_change_nicknanme, view, new DialogUtils.OnDialogClickLister() {
                @Override
                public void positiveButton() {
                    modifyName(userInfoBo, etName.getText().toString().trim());
                }

                @Override
                public void negativeButton() {
                }

                @Override
                public void dismiss() {
                    CommonUtils.hideInputMethod(AccountSettingActivity.this);
                }

            });
        }
    }

    /**
     * An empty name shows a toast. A name equal to the current one sends nothing and gives no
     * feedback. Any other name is posted as field n.
     */
    private void modifyName(UserInfoBo userInfoBo, String newName) {
        if (TextUtils.isEmpty(newName)) {
            ToastUtils.showToast(this, R.string.please_input_nickname);
        } else if (!TextUtils.equals(newName, userInfoBo.getName())) {
            JSONObject param = new JSONObject();
            try {
                param.put("n", newName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            commitName(param);
        }
    }

    private void commitPassword(JSONObject param) {
        // Shows progress in onStart and hides it in onFinish. On success only a toast appears, and
        // the stored user is left as it was. On failure the server's message is toasted.
        HttpUtils.postJson("reset_password.php", param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
                showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                ToastUtils.showToast(AccountSettingActivity.this, R.string.my_change_success);
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(AccountSettingActivity.this, message);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    private void commitName(JSONObject param) {
        // Shared by the name and avatar changes, so both end with the same stored-user update and
        // screen reload.
        HttpUtils.postJson("set_user_info.php", param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
                showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                ToastUtils.showToast(AccountSettingActivity.this, R.string.my_change_success);
                try {
                    // The reply's data is JSON holding a user_info object, which is parsed into
                    // the UserInfoBo that replaces the stored login user.
                    JSONObject o = new JSONObject(data);
                    UserInfoBo currentUser = JSON.parseObject(o.optString("user_info"), UserInfoBo.class);
                    // When the returned user has no token, the current login's token is copied
                    // onto it so the saved record keeps it.
                    if (currentUser != null && TextUtils.isEmpty(currentUser.getToken())) {
                        currentUser.setToken(UserInfoManager.getLoginedUserToken(AccountSettingActivity.this));
                    }
                    UserInfoManager.setLoginUser(AccountSettingActivity.this, currentUser);
                    // Tells other screens to refresh their user info; initDatas then redraws this
                    // screen from the newly saved user.
                    EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_MYINFO));
                    initDatas();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(AccountSettingActivity.this, message);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    /**
     * Sends the uploaded file's server id as avatar through the same set_user_info request, so a
     * success updates the stored user exactly as a name change does.
     */
    private void setModifyAvatar(long id) {
        JSONObject param = new JSONObject();
        try {
            param.put("avatar", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        commitName(param);
    }

    @Override
    public void OnUploadAlllFinished(boolean success) {
        if (success) {
            List<List<MediaResource>> results = uploadMediaMgr.getUploadLists();
            if (results != null) {
                List<MediaResource> resources = results.get(0);
                if (resources != null) {
                    MediaResource r = resources.get(0);
                    if (r != null) {
                        setModifyAvatar(r.getServerId());
                    }
                }
            }
        } else {
            ToastUtils.showToast(this, R.string.upload_failed);
        }
    }

    /**
     * Runs on the main thread. Only REQUEST_REFRESH_PHONE is handled; it redraws the phone and
     * name rows from the userInfoBo held in this activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.getMessageId()) {
            case CommonConstants.REQUEST_REFRESH_PHONE:
                updateView();
                break;
        }
    }
}
