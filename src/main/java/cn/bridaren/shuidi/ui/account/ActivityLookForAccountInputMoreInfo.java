/*
 * Collects a photo and the user's relationship to the child, plus an optional number, and reports
 * them with the moreId from the launching intent through Account.lookForAccountReportMoreInfo. The
 * photo comes from the in-app bucket picker or the camera, and in either case it is compressed
 * before it is stored in photoFile and shown as a thumbnail. trySubmit needs both photoFile and
 * type to be set. While the request runs a progress HUD blocks back presses. The report callback
 * then opens a non-cancelable success dialog that leads to login, or shows the error as a toast.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.cydevex.ui.UiUtil;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.data.media.BucketLoadTask;
import cn.bridaren.shuidi.background.data.record.IRecord;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.ui.ActivityRoot;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.tools.selectMediaFromPhone.ActivitySelectBucketForSelect;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.io.File;
import java.io.IOException;

public class ActivityLookForAccountInputMoreInfo extends ActivityClearDrawables implements View.OnClickListener,
        Account.OnLookForAccountReporetMoreInfoFinishedListener, SDEditSheet.OnEditItemSelectedListener {

    /**
     * Intent extra key written by open and read back in onCreate.
     */
    private static final String kKeyMoreId = "more id";

    /**
     * Dialog id for showDialog. It shares the value 28 with kTagSelectFromSystem and
     * kReqPhotoFromSystem, but each is matched in a different callback, so they never collide.
     */
    private static final int kDlgRelationShip = 28;
    /**
     * Order matters: the dialog maps index 0 to kFather and any other index to kMother.
     */
    private static final CharSequence[] kRelationship = new CharSequence[]{"爸爸", "妈妈"};

    private static final int kDlgResult = 29;

    /**
     * Called from the verification step when the server asks for more info, passing the moreInfoId
     * it returned.
     */
    public static void open(Activity activity, int moreId) {
        Intent intent = new Intent(activity, ActivityLookForAccountInputMoreInfo.class);
        intent.putExtra(kKeyMoreId, moreId);
        activity.startActivity(intent);
    }

    private NavigationBar navigationBar;
    private ImageView imagePhoto;
    private JumpBn bnRelation;
    private EditText editShuidiNum;

    private int moreId;
    private SDEditSheet sheetAddPhoto;


    /**
     * The compressed image that will be submitted. It stays null until a gallery pick or a camera
     * capture compresses successfully, and trySubmit refuses to continue while it is null.
     */
    private File photoFile;

    /**
     * Relationship picked in the dialog. It is null until a choice is made, which blocks
     * submission.
     */
    private Family.FamilyMemberType type = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_for_account_input_more_info);

        getViews();
        setListeners();
        initViews();
        // moreId falls back to 0 when the intent has no extra.
        moreId = getIntent().getIntExtra(kKeyMoreId, 0);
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

    private void getViews() {

        navigationBar = (NavigationBar) findViewById(R.id.navBar);
        imagePhoto = (ImageView) findViewById(R.id.imgPhotoWithChild);
        bnRelation = (JumpBn) findViewById(R.id.bnRelationWithChild);
        editShuidiNum = (EditText) findViewById(R.id.editShuidiNum);
    }

    private void setListeners() {
        navigationBar.getLeftBn().setOnClickListener(this);

        imagePhoto.setOnClickListener(this);
        bnRelation.setOnClickListener(this);
        findViewById(R.id.bnSubmit).setOnClickListener(this);
    }

    private void initViews() {
        // The two items carry tags that onEditItemSelected switches on to choose between gallery
        // and camera.
        sheetAddPhoto = new SDEditSheet(this, this, "添加照片");
        sheetAddPhoto.addEditItem("从手机相册选择", kTagSelectFromSystem, SDEditSheet.EditType.kOtherAction);
        sheetAddPhoto.addEditItem("拍照", kTagTakePhoto, SDEditSheet.EditType.kOtherAction);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;

            case R.id.imgPhotoWithChild:
                UiUtil.hideSoftInput(this);
                sheetAddPhoto.show();
                break;

            case R.id.bnRelationWithChild:
                UiUtil.hideSoftInput(this);
                showDialog(kDlgRelationShip, null);
                break;

            case R.id.bnSubmit:
                UiUtil.hideSoftInput(this);
                trySubmit();
                break;
        }
    }

    private void trySubmit() {
        // Checks run in order, photo then relationship, and only the first failure is reported.
        if (photoFile == null) {
            Toast.makeText(this, "需要来一张照片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (type == null) {
            Toast.makeText(this, "选择你和宝宝的关系吧", Toast.LENGTH_SHORT).show();
            return;
        }

        SDProgressHUD.showProgressHUB(this);
        // The number is optional. If the field is empty or does not parse as a long (for example
        // "12a", or a value beyond the long range), tmpNum stays 0 and the submit still goes
        // ahead.
        long tmpNum = 0;
        if (!TextUtils.isEmpty(editShuidiNum.getText())) {
            try {
                tmpNum = Long.valueOf(editShuidiNum.getText().toString());
            } catch (Exception ignored) {
            }
        }
        Account account = ShuiDi.controller().getAccount();
        // The result arrives in onLookForAccountReporetMoreInfoFinished, which dismisses the HUD
        // shown above.
        account.lookForAccountReportMoreInfo(moreId, photoFile.getAbsolutePath(), tmpNum, type, this);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;

        if (id == kDlgRelationShip) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("您是宝宝的");
            // -1 means no item starts checked. Tapping an item records it on the button and in
            // type, then closes the dialog.
            builder.setSingleChoiceItems(kRelationship, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            bnRelation.setRightText(kRelationship[which]);
                            if (which == 0)
                                type = Family.FamilyMemberType.kFather;
                            else
                                type = Family.FamilyMemberType.kMother;
                            dlg.dismiss();
                        }
                    }
            );
            // With no buttons and no cancel, choosing an item is the only way to close this
            // dialog.
            builder.setCancelable(false);
            dialog = builder.create();
        } else if (kDlgResult == id) {
            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setTitle("信息提交成功");
            d.setMessage("信息提交成功，我们会在24小时内把审核结果发送到您的手机，请注意查收");
            d.setCancelable(false);
            d.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityRoot.toLogin(ActivityLookForAccountInputMoreInfo.this);
                }
            });
            dialog = d.create();
        } else {
            dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // While the report request is pending, back is ignored, so the activity stays open for the
        // callback.
        if (SDProgressHUD.isShowing(this))
            return;

        // The sheet gets the back press first. The activity finishes only when the sheet does not
        // consume it.
        if (!sheetAddPhoto.onBackPressed())
            finish();
    }

    @Override
    public void onLookForAccountReporetMoreInfoFinished(boolean res, String errorMessage) {
        SDProgressHUD.dismiss(this);

        // On success the flow ends in the result dialog. On failure the user stays here with the
        // inputs intact and can resubmit.
        if (res)
            showDialog(kDlgResult);
        else
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sheet item tags, matched only in onEditItemSelected.
     */
    private static final int kTagSelectFromSystem = 28;
    private static final int kTagTakePhoto = 29;

    @Override
    public void onEditItemSelected(int tag) {
        switch (tag) {
            case kTagSelectFromSystem: {
                // Gallery path: the picker is opened only after the shared bucket load reports
                // finished, with a selection limit of 1, and its result comes back under
                // kReqPhotoFromSystem.
                BucketLoadTask bucketLoadTask = ShuiDi.instance().getBucketLoadTask();
                bucketLoadTask.setActivity(this);
                bucketLoadTask.regisiter(new BucketLoadTask.OnLoadFinishListener() {
                    @Override
                    public void notifyFinished() {
                        Intent intent = new Intent(ActivityLookForAccountInputMoreInfo.this, ActivitySelectBucketForSelect.class);
                        intent.putExtra("select_limit", 1);
                        intent.putExtra("select_type", 1);
                        startActivityForResult(intent, kReqPhotoFromSystem);
                    }
                });
                bucketLoadTask.startLoad();
            }
            break;

            case kTagTakePhoto: {
                // Camera path: the target file is created first and kept in outputFile, because
                // the camera writes to that URI and onTakePhotoSucced reads the file rather than
                // the returned intent.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                outputFile = new File(IRecord.createRecordPicPath());
                // Registers the file for deletion when the VM exits, so the captured image does
                // not outlive the process.
                outputFile.deleteOnExit();
                Uri u = Uri.fromFile(outputFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u); //将拍取的照片保存到指定URI
                startActivityForResult(intent, kReqTakePhoto);
            }
            break;
        }
    }

    /**
     * Request codes for onActivityResult: 28 for the gallery picker and 29 for the camera.
     */
    private static final int kReqPhotoFromSystem = 28;
    private static final int kReqTakePhoto = 29;

    private File outputFile;

    /**
     * Returns the result of Util.compressPicture. On failure it also shows a toast, so callers
     * only need to skip setPhoto.
     */
    private boolean compressPhoto(File srcFile, File dstFile) {
        if (Util.compressPicture(srcFile, dstFile, 80, 640))
            return true;
        else {
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void onSelectFormSystem(Intent data) {
        // Only the first path is read, because the picker was opened with select_limit 1.
        String srcPath = data.getStringArrayExtra("select_path")[0];
        File tmpFile = null;
        try {
            // The compressed copy goes to a new file in the default temp directory, which leaves
            // the user's original image untouched.
            tmpFile = java.io.File.createTempFile("shuidi", ".jpeg");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (compressPhoto(new File(srcPath), tmpFile)) {
            // Registered for deletion only after compression succeeds, just before it becomes
            // photoFile.
            tmpFile.deleteOnExit();
            setPhoto(tmpFile);
        }
    }

    private void onTakePhotoSucced(Intent data) {
        // Compresses in place: the camera output is both source and destination.
        if (compressPhoto(outputFile, outputFile))
            setPhoto(outputFile);
    }

    private void setPhoto(File file) {
        photoFile = file;
        // photoFile is updated before the preview, so trySubmit sees the new file even though only
        // the 400-size thumbnail is shown.
        imagePhoto.setImageBitmap(Util.getPhotoFileRectangleThumbnail(file.getAbsolutePath(), 400));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick or capture leaves photoFile and the preview unchanged.
        if (requestCode == kReqPhotoFromSystem) {
            if (resultCode == RESULT_OK)
                onSelectFormSystem(data);
        } else if (requestCode == kReqTakePhoto) {
            if (resultCode == RESULT_OK)
                onTakePhotoSucced(data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
