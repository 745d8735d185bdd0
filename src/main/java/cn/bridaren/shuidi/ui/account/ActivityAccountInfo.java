/*
 * Shows the signed-in account's phone, nickname and avatar, and sends taps to the screens that
 * change them. The phone state decides which of three phone screens opens and whether password
 * reset is shown, and a RESULT_OK from those screens refreshes the rows. A new avatar comes from
 * the camera, the family album or the phone gallery. It is written to Avatar.tempPath() and
 * cropped by the system crop activity, then the cropped bitmap is saved back to that path, shown,
 * and uploaded through Account.setAvatar. Avatar download and upload both report back through
 * listener callbacks on this activity.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.SDImageView;
import cn.cydevex.util.file.FileEx;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.data.media.BucketLoadTask;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.tools.ActivitySelectMediaFromFamily;
import cn.bridaren.shuidi.ui.tools.selectMediaFromPhone.ActivitySelectBucketForSelect;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.io.File;
import java.util.ArrayList;

public class ActivityAccountInfo extends ActivityClearDrawables implements View.OnClickListener, SDEditSheet.OnEditItemSelectedListener, Avatar.AvatarDownloadListener, Account.OnSetAvatarFinishListener
{
    /**
     * Request codes for the account sub-screens; onActivityResult handles them and returns without
     * calling super.
     */
    private static final int kReqPhone = 28;
    private static final int kReqBindPhone = 29;
    private static final int kReqModifyNickname = 27;
    /**
     * Limit passed to Util.compressPicture when a camera or gallery photo is compressed before
     * cropping.
     */
    public static final int kPhotoMaxSaveSideLen = 800;

    /**
     * Tags of the action sheet items; onEditItemSelected receives the same value back when an item
     * is chosen.
     */
    private static final int kSelectPhoto = 43;
    private static final int kTakePhoto = 41;
    private static final int kSelectPhotoFromShuidi = 42;
    private static final int kCancelAddPhoto = 44;

    private JumpBn bnPhone;
    private JumpBn bnNickname;
    private JumpBn bnResetPassword;
    private SDImageView imgAvatar;
    private Account account;
    /**
     * Set only while this activity is registered for a pending avatar download, so the listener
     * can be removed later.
     */
    private Avatar _avatar;
    private LinearLayout headerView;
    private SDEditSheet actionSheet;

    /**
     * Request codes for the avatar steps: gallery, camera, family album, then crop
     * (kStartPhotoZoom), which all three picking paths end in.
     */
    private final int kSelectAvatar = 1;
    private final int kTakeAvatar = 2;
    private final int kSelectAvatarFromShuidi = 3;
    private final int kStartPhotoZoom = 4;

    /**
     * Becomes true only once a cropped bitmap has been saved; modifyAvatar uploads only when it is
     * true.
     */
    private boolean isSelectedHead = false;
    /**
     * Temp avatar file for the album and gallery paths; outputFile is the camera's target. Both
     * point at Avatar.tempPath().
     */
    private File avatarFile;
    private File outputFile;

    /**
     * Starts this screen for a result, using eid as the request code.
     */
    public static void  open(Activity act, int eid) {
        Intent itt = new Intent(act, ActivityAccountInfo.class);
        act.startActivityForResult(itt, eid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The account is read before the views are filled, because updateView reads the phone and
        // nickname from it.
        account = ShuiDi.controller().getAccount();
        setContentView(R.layout.activity_account_info);

        getViews();
        updateView();
        registerLisener();
        initAvatar();

        actionSheet = new SDEditSheet(this, this);
        actionSheet.addEditItem("拍照", kTakePhoto, SDEditSheet.EditType.kNone);
        // The family album option is offered only when a child is selected, because that path
        // needs the child's family id.
        ChildInfo childInfo = ShuiDi.instance().getChildManager().getSelectedChild();
        if (childInfo != null)
            actionSheet.addEditItem("从水滴相册中选择", kSelectPhotoFromShuidi, SDEditSheet.EditType.kNone);
        actionSheet.addEditItem("从手机相册中选择", kSelectPhoto, SDEditSheet.EditType.kNone);
        actionSheet.addEditItem("取消", kCancelAddPhoto, SDEditSheet.EditType.kCancelAction);
    }

    private void getViews() {
        bnPhone = (JumpBn)findViewById(R.id.bnPhone);
        bnNickname = (JumpBn)findViewById(R.id.bnNickname);
        bnResetPassword = (JumpBn)findViewById(R.id.bnResetPassword);
        headerView = (LinearLayout)findViewById(R.id.headerView);
        imgAvatar = (SDImageView)findViewById(R.id.imgAvatar);
    }

    /**
     * Sets the phone row for three states: no phone (alert icon, red bind hint, password reset
     * hidden), phone not verified (alert icon, red text), and verified (no icon, number shown).
     * The nickname row is refreshed in every case.
     */
    private void updateView() {
        if (account.hasPhoneNumber()) {
            if (account.hasPhoneVerify()) {
                bnPhone.setRightIconRes(0);
                bnPhone.setRightText(account.getPhoneNumber());
            } else {
                bnPhone.setRightIconRes(R.drawable.icon_jump_bn_alert);
                bnPhone.setRightTextColor(0xffff0000);
                bnPhone.setRightText("未验证");
            }
            bnResetPassword.setVisibility(View.VISIBLE);
        } else {
            bnPhone.setRightIconRes(R.drawable.icon_jump_bn_alert);
            bnPhone.setRightText("未绑定(绑定成功后增加50家庭积分)");
            bnPhone.setRightTextColor(0xffff0000);
            bnResetPassword.setVisibility(View.GONE);
        }
        bnNickname.setRightText(account.getNickname());
    }

    private void unregisterAvatarDownloadListener() {
        if (_avatar != null) {
            _avatar.unregisterAvatarDownloadListener(this);
            _avatar = null;
        }
    }

    /**
     * Drops any earlier download listener first, so repeated calls don't register twice. A cached
     * bitmap is shown at once; otherwise the activity listens and starts a download, which ends in
     * onAvatarDownloadFinish.
     */
    private void initAvatar() {
        unregisterAvatarDownloadListener();
        account = ShuiDi.controller().getAccount();
        Avatar avatar = account.memberAvatar();
        SDBitmap bitmap = avatar.getBitmap();
        if (bitmap != null)
            imgAvatar.setSdBitmap(bitmap);
        else {
            _avatar = avatar;
            _avatar.registerAvatarDownloadListener(this);
            _avatar.download();
        }
    }

    @Override
    public void onAvatarDownloadFinish(boolean res, String tips) {
        // On success the bitmap is read again from the account's avatar; on failure only the tips
        // text is shown and the image is left as it was.
        if (res)
            imgAvatar.setSdBitmap(account.memberAvatar().getBitmap());
        else
            Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
    }

    private void registerLisener() {
        NavigationBar navbar = (NavigationBar)findViewById(R.id.navBar);
        navbar.getLeftBn().setOnClickListener(this);
        bnPhone.setOnClickListener(this);
        bnNickname.setOnClickListener(this);
        findViewById(R.id.bnResetPassword).setOnClickListener(this);
        headerView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The action sheet gets the back press first; only when it returns false does the activity
        // handle it and close.
        if(!actionSheet.onBackPressed())
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.headerView: {
                actionSheet.show();
                break;
            }
            case R.id.bnPhone: {
                clickedPhone();
                break;
            }
            case R.id.bnNickname: {
                ActivityModifyNickname.open(this, ShuiDi.controller().getAccount().getNickname(), kReqModifyNickname);
                break;
            }
            case R.id.bnResetPassword: {
                ActivitySetPassword.open(this, 0, "修改密码", null, null, "请输入新密码");
                break;
            }
            case R.id.bnNavbarLeft: {
                finish();
                break;
            }
        }
    }

    private void clickedPhone() {
        // No phone opens the bind screen (kReqBindPhone). An unverified phone opens the verify
        // screen, and a verified phone opens the change-number screen; both of these use
        // kReqPhone.
        if (!account.hasPhoneNumber()) { //没绑定手机号码
            Intent itt = new Intent(this, ActivityNeedBindPhone.class);
            startActivityForResult(itt, kReqBindPhone);
        } else {
            if (!ShuiDi.controller().getAccount().hasPhoneVerify()) { //绑定的手机号码未通过验证
                Intent itt = new Intent(this, ActivityNeedVerifyPhone.class);
                startActivityForResult(itt, kReqPhone);
            } else {
                ActivityBindPhoneInputNum.open(this, kReqPhone,
                        "更改手机号", "更改手机号后，旧的手机号将不能登录水滴，你可以使用新的手机号登录",
                        getResources().getString(R.string.qu_hao),
                        "请输入新的手机号码", true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Account rows return early without calling super, while avatar
        // steps break and reach super. Example: a camera shot returns kTakeAvatar, is compressed
        // and sent to crop, and the crop result arrives later as kStartPhotoZoom.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case kReqModifyNickname:
                    bnNickname.setRightText(ShuiDi.controller().getAccount().getNickname());
                    return;
                case kReqPhone:
                    updateView();
                    return;

                case kReqBindPhone:
                    updateView();
                    gainFamilyCredit();
                    return;

                case kSelectAvatar:
                    onSelectFormSystem(data);
                    break;
                case kTakeAvatar: {
                    onTakePhotoSucced(data);
                    break;
                }
                case kSelectAvatarFromShuidi: {
                    onShuiDiPhotoSelected(data);
                    break;
                }
                case kStartPhotoZoom:
                    showAvatarAndUpload(data);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void gainFamilyCredit() {
    }

    /**
     * Asks the system crop activity for a square (aspect 1:1) 200 by 200 crop and for the bitmap
     * in the result's extras under "data", which showAvatarAndUpload reads.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, kStartPhotoZoom);
    }

    /**
     * Shows a toast and returns false when compression fails, so callers skip cropping.
     */
    private boolean compressPhoto(File srcFile, File dstFile) {
        if (!Util.compressPicture(srcFile, dstFile, 80, kPhotoMaxSaveSideLen)) {
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 将进行剪裁后的照片显示到UI界面上
     */
    private void showAvatarAndUpload(Intent picdata) {
        // Nothing happens if the crop result carries no bitmap. Otherwise the bitmap is written as
        // JPEG at quality 80 to Avatar.tempPath(), the same file modifyAvatar uploads, and a round
        // copy is shown before the upload starts.
        Bundle bundle = picdata.getExtras();
        Bitmap bitmap = null;
        if (bundle != null) {
            bitmap = bundle.getParcelable("data");
        }
        if(bitmap != null) {
            Util.saveBitmap2file(bitmap, new File(Avatar.tempPath()), Bitmap.CompressFormat.JPEG, 80);
            imgAvatar.setImageBitmap(Util.toRoundBitmap(bitmap, true));
            isSelectedHead = true;
            modifyAvatar();
        }
    }

    private void onTakePhotoSucced(Intent data) {
        // Source and destination are the same file, so the camera image is compressed in place
        // before cropping.
        if (compressPhoto(outputFile, outputFile))
            startPhotoZoom(Uri.fromFile(outputFile));
    }

    private void onShuiDiPhotoSelected(Intent data) {
        // The album screen hands its selection back through a static list, not the Intent, and the
        // list is cleared right after reading so a later call can't reuse it. Only the first item
        // is used; it is copied to the temp file before cropping.
        ArrayList<IMedia> medias = ActivitySelectMediaFromFamily.selectedMedias;
        ActivitySelectMediaFromFamily.selectedMedias = null;
        IMedia media = medias.get(0);
        avatarFile = new File(Avatar.tempPath());
        FileEx.CopyFile(new File(media.image().path()), avatarFile);
        startPhotoZoom(Uri.fromFile(avatarFile));
    }

    private void onSelectFormSystem(Intent data) {
        // The gallery picker returns paths under "select_path"; the first one is compressed into
        // the temp file and then cropped.
        String []paths = data.getStringArrayExtra("select_path");
        String srcPath = paths[0];
        avatarFile = new File(Avatar.tempPath());
        if (compressPhoto(new File(srcPath), avatarFile))
            startPhotoZoom(Uri.fromFile(avatarFile));
    }

    private void modifyAvatar() {
        if (isSelectedHead) {
            // The progress HUD stays up until onSetAvatarFinish dismisses it.
            SDProgressHUD.showProgressHUB(this);
            account.setAvatar(Avatar.tempPath(), this);
        }
    }

    @Override
    public void onEditItemSelected(int tag) {
        switch (tag) {
            case kTakePhoto: {
                Intent itt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the shot straight to this file through EXTRA_OUTPUT;
                // onTakePhotoSucced reads it from outputFile, not from the result Intent.
                outputFile = new File(Avatar.tempPath());
                Uri uri = Uri.fromFile(outputFile);
                itt.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(itt, kTakeAvatar);
                break;
            }

            case kSelectPhotoFromShuidi:
                // The selected child is read again here; this item is added to the sheet only when
                // a child was selected at creation.
                ChildInfo info = ShuiDi.instance().getChildManager().getSelectedChild();
                ActivitySelectMediaFromFamily.open(this, info.familyId(), 1, 3, false);
                break;

            case kSelectPhoto: {
                // The phone's picture buckets are loaded first. The picker opens from the finish
                // callback, limited to one item, and its result comes back as kSelectAvatar.
                BucketLoadTask bucketLoadTask = ShuiDi.instance().getBucketLoadTask();
                bucketLoadTask.setActivity(this);
                bucketLoadTask.regisiter(new BucketLoadTask.OnLoadFinishListener() {
                    @Override
                    public void notifyFinished() {
                        Intent itt = new Intent(ActivityAccountInfo.this, ActivitySelectBucketForSelect.class);
                        itt.putExtra("select_limit", 1);
                        itt.putExtra("select_type", 1);
                        startActivityForResult(itt, kSelectAvatar);
                    }
                });
                bucketLoadTask.startLoad();
                break;
            }
        }
    }

    @Override
    public void onSetAvatarFinish(boolean res, String tips) {
        // On failure the shown image is reset to the account's stored avatar, undoing the preview
        // set in showAvatarAndUpload.
        SDProgressHUD.dismiss(this);
        if (!res) {
            Toast.makeText(this, "设置头像失败，" + tips, Toast.LENGTH_SHORT).show();
            imgAvatar.setSdBitmap(account.memberAvatar().getBitmap());
        } else
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
    }
}
