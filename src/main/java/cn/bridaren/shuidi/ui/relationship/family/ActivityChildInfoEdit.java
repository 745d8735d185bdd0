/*
 * Activity that shows one child's name, birthday, sex and avatar, and lets the user edit them when
 * the child is a MyChildInfo. The child arrives through the static sChildInfo set by open() and
 * read once in onCreate. An avatar change runs as a chain of activity results: a camera or album
 * pick is compressed or copied into Avatar.tempPath(), cropped, then written back to that same
 * path and uploaded through setBabyAvatar. Birthday and sex changes call MyChildInfo
 * asynchronously behind a progress HUD, then update the row and notify the child manager.
 */
package cn.bridaren.shuidi.ui.relationship.family;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.SDImageView;
import cn.cydevex.util.TimeUtil;
import cn.cydevex.util.file.FileEx;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.data.media.BucketLoadTask;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.child.MyChildInfo;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.tools.ActivitySelectMediaFromFamily;
import cn.bridaren.shuidi.ui.tools.selectMediaFromPhone.ActivitySelectBucketForSelect;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDDatePickerDlg;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class ActivityChildInfoEdit  extends ActivityClearDrawables implements
        View.OnClickListener, SDEditSheet.OnEditItemSelectedListener,
        Avatar.AvatarDownloadListener, Account.OnSetAvatarFinishListener {
	/**
	 * Labels indexed by childSexIndex; the array order must match kChildSexIndexBoy (0) and
	 * kChildSexIndexGirl (1) because the index is also the checked item in the sex dialog.
	 */
	private static final String[] kChildSexTexts = {"男孩", "女孩"};
    private static final int kChildSexIndexBoy = 0;
    private static final int kChildSexIndexGirl = 1;

	/**
	 * Dialog id used with showDialog, onCreateDialog and removeDialog; it has the same value as
	 * the request code kReqActivityModifyChildName, but dialog ids and request codes are looked up
	 * separately.
	 */
	private static final int kDlgChildSex = 30;

	// tags of the action sheet items
	private static final int kTakePhoto = 41;
	private static final int kSelectPhotoFromShuidi = 42;
	private static final int kSelectPhoto = 43;
	private static final int kCancelAddPhoto = 44;

	private NavigationBar navBar;

	private SDEditSheet actionSheet;
	private JumpBn bnChildName;
	private JumpBn bnChildBirthday;
	private JumpBn bnChildSex;

	/**
	 * Copied from sChildInfo in onCreate; every later read goes through this field.
	 */
	private ChildInfo childInfo;
	/**
	 * Non-null only while a download this screen started is pending, so the listener can be
	 * unregistered later.
	 */
	private Avatar _avatar;
	private SDImageView imgAvatar;

	/**
	 * Index currently shown, used as the dialog's preselected item and to skip requests that would
	 * not change anything.
	 */
	private int childSexIndex;
    /**
     * Static hand-off between open() and onCreate; the shown code never clears it after it is
     * read.
     */
    private static ChildInfo sChildInfo;

    /**
     * The MyChildInfo casts in the name, birthday and sex paths depend on this flag, because those
     * paths are reachable only through listeners registered when it is true.
     */
    private boolean canEdit;

	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult.
	 */
	private final int kSelectAvatar = 1;
	private final int kTakeAvatar = 2;
	private final int kSelectAvatarFromShuidi = 3;
	private final int kStartPhotoZoom = 4;
    /**
     * Longest side in pixels passed to Util.compressPicture when a photo is saved.
     */
    public static final int kPhotoMaxSaveSideLen = 800;
    /**
     * Becomes true once the crop step returns a bitmap; modifyAvatar uploads only when it is set.
     */
    private boolean isSelectedHead = false;

    private SDDatePickerDlg datePicker;

	private static final int kReqActivityModifyChildName = 30;

    /**
     * The child is passed through a static field instead of the intent, so the object onCreate
     * sees is the same instance the caller holds.
     */
    public static void open(Context context,ChildInfo childInfo){
        sChildInfo = childInfo;
        Intent intent = new Intent(context,ActivityChildInfoEdit.class);
        context.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_child_info_edit);

        childInfo = sChildInfo;

        // A launch without open() leaves childInfo null; finishing and returning here keeps the
        // view setup below from dereferencing it.
        if(childInfo == null){
            finish();
            return;
        }

        canEdit = childInfo instanceof MyChildInfo;

		getViews();
		setListeners();

		initViews();
		initAvatar();

		// Items appear in the order added, and their tags are routed to onEditItemSelected.
		actionSheet = new SDEditSheet(this, this);
		actionSheet.addEditItem("拍照", kTakePhoto, SDEditSheet.EditType.kNone);
		actionSheet.addEditItem("从水滴相册中选择", kSelectPhotoFromShuidi,
			SDEditSheet.EditType.kNone);
		actionSheet.addEditItem("从手机相册中选择", kSelectPhoto,
				SDEditSheet.EditType.kNone);

		actionSheet.addEditItem("取消", kCancelAddPhoto,
			SDEditSheet.EditType.kCancelAction);
	}

	private void getViews() {
		navBar = (NavigationBar) findViewById(R.id.navBar);
		bnChildName = (JumpBn) findViewById(R.id.bnChildName);
		bnChildBirthday = (JumpBn) findViewById(R.id.bnChildBirthday);
		bnChildSex = (JumpBn) findViewById(R.id.bnChildSex);
		imgAvatar = (SDImageView) findViewById(R.id.imgAvatar);
	}

    private void setListeners() {
        navBar.getLeftBn().setOnClickListener(this);
        if(canEdit) {
            bnChildBirthday.setOnClickListener(this);
            bnChildName.setOnClickListener(this);
            bnChildSex.setOnClickListener(this);
            imgAvatar.setOnClickListener(this);
            findViewById(R.id.bnEditAvatar).setOnClickListener(this);
        }
    }

	private void initViews() {
        if(!canEdit){
            bnChildName.setRightArrowInvisible();
            bnChildBirthday.setRightArrowInvisible();
            bnChildSex.setRightArrowInvisible();
        }
		bnChildName.setRightText(childInfo.name());
		bnChildBirthday.setRightText(TimeUtil.formateDate(childInfo.birthday()));
		updateChildSex(childInfo.isBoy() ? kChildSexIndexBoy : kChildSexIndexGirl);
	}

	private void updateChildSex(int childSexIndex) {
		this.childSexIndex = childSexIndex;
		bnChildSex.setRightText(kChildSexTexts[childSexIndex]);
	}

	private void unregisterAvatarDownloadListener() {
		if (_avatar != null) {
			_avatar.unregisterAvatarDownloadListener(this);
			_avatar = null;
		}
	}

	/**
	 * Any earlier registration is dropped first. A cached bitmap is shown at once; otherwise this
	 * activity listens and starts a download whose result arrives in onAvatarDownloadFinish.
	 */
	private void initAvatar() {
		unregisterAvatarDownloadListener();

		Avatar avatar = childInfo.babyAvatar();
		SDBitmap ctr = avatar.getBitmap();

		if (ctr != null) {
			imgAvatar.setSdBitmap(ctr);
		} else {
			_avatar = avatar;
			_avatar.registerAvatarDownloadListener(this);
			_avatar.download();
		}
	}

	@Override
	public void onAvatarDownloadFinish(boolean res, String tips) {
		if (res) {
			// Reads the bitmap again from childInfo rather than from _avatar, which assumes the
			// download filled the child's own Avatar.
			imgAvatar.setSdBitmap(childInfo.babyAvatar().getBitmap());
		} else {
			Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before destruction stops a late download callback from touching this
		// activity's views.
		unregisterAvatarDownloadListener();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the action sheet, is swallowed while the HUD shows so a running
		// request is not left behind, then closes the date picker, and only then leaves the
		// screen.
		if (actionSheet.onBackPressed()) {
            return;
        }

		if (SDProgressHUD.isShowing(this)) {
            return;
        }

		if (datePicker != null && datePicker.onBackPressed()) {
            return;
        }

		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imgAvatar:
		case R.id.bnEditAvatar:
			actionSheet.show();
			break;
		case R.id.bnChildName:
			tryModifyName();
			break;
		case R.id.bnChildBirthday:
			tryModifyBirthday();
			break;
		case R.id.bnChildSex:
			tryModifySex();
			break;
		case R.id.bnNavbarLeft:
			finish();
			break;
		}
	}

	private void tryModifyName() {
        // The new name is not handled here; the result returns under kReqActivityModifyChildName,
        // and onActivityResult rereads childInfo.name().
        ActivityModifyChildName.open(this,kReqActivityModifyChildName,(MyChildInfo)childInfo);
	}

	private void tryModifyBirthday() {
		// The picker and its callback are built once and reused on later taps.
		if(datePicker == null){
			datePicker = new SDDatePickerDlg(this);
			datePicker.setDatePickerCallBack(new SDDatePickerDlg.DatePickerCallback() {
				@Override
				public void onCancelDatePicker(SDDatePickerDlg dlg) {

				}
				@Override
				public void onDatePicked(SDDatePickerDlg dlg) {
					// Calendar.getInstance keeps the current time of day, and set only replaces
					// the date, so both sides are reduced to the start of their day; picking the
					// existing birth date at any hour gives t1 == t2 and sends no request.
					Calendar c = Calendar.getInstance();
					c.set(dlg.getYear(),dlg.getMonth(),dlg.getDay());
					long t1 = TimeUtil.dayBeginningOf(c.getTimeInMillis());
					long t2 = TimeUtil.dayBeginningOf(childInfo.birthTime());
					if(t1 != t2){
						new ModifyBirthday(c).execute();
					}
				}
			});
		}
		// The picker is reset to the stored birthday every time it opens, so an earlier unsaved
		// choice does not carry over.
		Calendar c = childInfo.birthday();
		datePicker.updateDate(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
		datePicker.show();
    }

    /**
     * Holds the picked date for the asynchronous call. The row text changes only after the server
     * reports success; on failure a toast shows the returned tips.
     */
    private class ModifyBirthday {
        private Calendar newBirthday;
        public ModifyBirthday(Calendar newBirthday){
            this.newBirthday = newBirthday;
        }
        public void execute(){
            SDProgressHUD.showProgressHUB(ActivityChildInfoEdit.this);
            ((MyChildInfo)childInfo).modifyBirthDay(newBirthday, new MyChildInfo.ModifyBirthDayListener() {
                @Override
                public void onModifyBirthDayFinished(boolean res, String tips) {
                    SDProgressHUD.dismiss(ActivityChildInfoEdit.this);
                    if(res){
                        bnChildBirthday.setRightText(TimeUtil.formateDate(newBirthday));
                        ShuiDi.instance().getChildManagerImp().notifyChildBirthdayUpdate(childInfo);
                    }
                    else{
                        Toast.makeText(ActivityChildInfoEdit.this,tips,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
	

	private void tryModifySex() {
		showDialog(kDlgChildSex);
	}

    @Override
    public void onSetAvatarFinish(boolean res,String tips) {
        // Both branches redisplay childInfo's current avatar bitmap, so the image reflects
        // whatever the upload left behind; only the toast differs.
        SDProgressHUD.dismiss(this);
        if(!res){
            Toast.makeText(this, "设置头像失败，" + tips, Toast.LENGTH_SHORT).show();
            imgAvatar.setSdBitmap(childInfo.babyAvatar().getBitmap());
        }
        else{
            Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show();
            imgAvatar.setSdBitmap(childInfo.babyAvatar().getBitmap());
        }
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (kDlgChildSex == id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("宝宝性别");
			builder.setSingleChoiceItems(kChildSexTexts, childSexIndex,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
                            // Choosing the already selected item closes the dialog without a
                            // request. removeDialog discards the dialog so the next showDialog
                            // rebuilds it with the current childSexIndex checked.
                            if(which != childSexIndex){
                                new ModifySexImpl(which).execute();
                            }
							removeDialog(kDlgChildSex);
						}
					});
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results are ignored, which ends any avatar chain at that step. The camera and
		// album results lead to startPhotoZoom, whose kStartPhotoZoom result leads to the upload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case kTakeAvatar:
				onTakePhotoSucced(data);
				break;
			case kSelectAvatarFromShuidi:
				onShuiDiPhotoSelected(data);
				break;
			case kSelectAvatar:
				onSelectFormSystem(data);
				break;
			case kStartPhotoZoom:
				showAvatarAndUpload(data);
				break;
			case kReqActivityModifyChildName:
				bnChildName.setRightText(childInfo.name());
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    public void startPhotoZoom(Uri uri) {
        // Asks the crop activity for a square 200×200 bitmap returned inline in the "data" extra,
        // which showAvatarAndUpload reads.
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
     * Recompresses at quality 80 with a longest side of kPhotoMaxSaveSideLen; on failure it shows
     * a toast and returns false so the caller stops before cropping.
     */
    private boolean compressPhoto(File srcFile,File dstFile){
        boolean res = true;
        if (!Util.compressPicture(srcFile,dstFile,80,
                kPhotoMaxSaveSideLen)) {
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
            res = false;
        }
        return res;
    }

    /**
     * Saves the cropped bitmap as JPEG at Avatar.tempPath(), the same path modifyAvatar hands to
     * setBabyAvatar. If no bitmap came back, nothing is saved or uploaded.
     */
    private void showAvatarAndUpload(Intent data) {
        Bundle extras = data.getExtras();
        Bitmap head = null;
        if (extras != null) {
            head = extras.getParcelable("data");
        }
        if (head != null) {
            Util.saveBitmap2file(head, new File(Avatar.tempPath()),
                    Bitmap.CompressFormat.JPEG, 80);
            isSelectedHead = true;
            modifyAvatar();
        }
    }

    /**
     * Set in onEditItemSelected when the camera is launched; the camera writes the full photo
     * here.
     */
    private static File outputFile;
    private void onTakePhotoSucced(Intent data) {
        // Source and destination are the same file, so the camera photo is shrunk in place before
        // cropping.
        if(compressPhoto(outputFile,outputFile)){
            startPhotoZoom(Uri.fromFile(outputFile));
        }
    }

    private static File avatarFile;
    private void onShuiDiPhotoSelected(Intent data) {
        // The chosen media arrive through a static field, which is cleared after reading so a
        // later result cannot reuse them; only the first item is used.
        ArrayList<IMedia> medias = ActivitySelectMediaFromFamily.selectedMedias;
        ActivitySelectMediaFromFamily.selectedMedias = null;
        IMedia media = medias.get(0);
        avatarFile = new File(Avatar.tempPath());
        // The album image is copied to the temp path without compression, then cropped.
        FileEx.CopyFile(new File(media.image().path()), avatarFile);
        startPhotoZoom(Uri.fromFile(avatarFile));
    }

    private void onSelectFormSystem(Intent data) {
        // Takes the first path from "select_path"; the picker was opened with a limit of one.
        String srcPath = data.getStringArrayExtra("select_path")[0];
        avatarFile = new File(Avatar.tempPath());
        if(compressPhoto(new File(srcPath),avatarFile)){
            startPhotoZoom(Uri.fromFile(avatarFile));
        }
    }

	/**
	 * The upload result arrives in onSetAvatarFinish, which dismisses the HUD shown here.
	 */
	private void modifyAvatar() {
		if (isSelectedHead) {
			SDProgressHUD.showProgressHUB(this);
			childInfo.setBabyAvatar(Avatar.tempPath(), this);
		}
	}

    @Override
    public void onEditItemSelected(int tag) {
        switch (tag) {
            case kTakePhoto:
                // The camera writes to outputFile through EXTRA_OUTPUT, so onTakePhotoSucced works
                // from that file and not from the returned intent.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                outputFile = new File(Avatar.tempPath());
                Uri outputFileUri = Uri.fromFile(outputFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(intent, kTakeAvatar);
                break;
            case kSelectPhotoFromShuidi:
                // The family id comes from the child manager's currently selected child, not from
                // childInfo.
                ActivitySelectMediaFromFamily.open(this, ShuiDi.instance().getChildManager().getSelectedChild().familyId(),
                        1, kSelectAvatarFromShuidi, false);
                break;
            case kSelectPhoto:
                // Media buckets are loaded first; the listener opens the bucket picker, limited to
                // one selection, only after loading finishes.
                BucketLoadTask bucketLoadTask = ShuiDi.instance().getBucketLoadTask();
                bucketLoadTask.setActivity(this);
                bucketLoadTask.regisiter(new BucketLoadTask.OnLoadFinishListener() {
                    @Override
                    public void notifyFinished() {
                        Intent intent = new Intent(ActivityChildInfoEdit.this, ActivitySelectBucketForSelect.class);
                        intent.putExtra("select_limit", 1);
                        intent.putExtra("select_type", 1);
                        startActivityForResult(intent, kSelectAvatar);
                    }
                });
                bucketLoadTask.startLoad();
                break;
            default:
                break;
        }
    }

    /**
     * Its childSexIndex field shadows the activity's field, so updateChildSex receives the newly
     * chosen index; the activity's field changes only on success.
     */
    private class ModifySexImpl{
        private int childSexIndex;
        public ModifySexImpl(int childSexIndex){
            this.childSexIndex = childSexIndex;
        }
        public void execute(){
            SDProgressHUD.showProgressHUB(ActivityChildInfoEdit.this);
            ((MyChildInfo)childInfo).setIsBoy(childSexIndex == kChildSexIndexBoy, new MyChildInfo.ModifyBoyGirlListener() {
                @Override
                public void onModifyBoyGirlFinished(boolean res, String tips) {
                    SDProgressHUD.dismiss(ActivityChildInfoEdit.this);
                    if(res){
                        updateChildSex(childSexIndex);
                        ShuiDi.instance().getChildManagerImp().notifyChildSexUpdate(childInfo);
                    }
                    else{
                        Toast.makeText(ActivityChildInfoEdit.this,tips,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
