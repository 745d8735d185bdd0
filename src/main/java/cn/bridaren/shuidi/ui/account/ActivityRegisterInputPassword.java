/*
 * Final registration screen: takes a password, a nickname and an optional avatar, then registers
 * with the phone and code carried by the opening intent. Submission chains callbacks: trySubmit
 * calls Account.register, and onRegisterFinished uploads the avatar when one was picked. Either
 * path ends in handleRegisterSucc, which queries invites and picks the next screen. The avatar
 * comes from the action sheet through the camera or gallery picker, compression and a square crop,
 * each step returning through onActivityResult. The file at Avatar.tempPath() is written by
 * capture, compression and crop, and setAvatar uploads it.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.cydevex.ui.UiUtil;
import cn.cydevex.util.StrUtil;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.data.media.BucketLoadTask;
import cn.bridaren.shuidi.background.relationship.InviteManager;
import cn.bridaren.shuidi.ui.ActivityRoot;
import cn.bridaren.shuidi.ui.account.prepare.newUser.ActivityInvitedToSearchShuiDiNumber;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.tools.selectMediaFromPhone.ActivitySelectBucketForSelect;
import cn.bridaren.shuidi.ui.views.CustomizedEditText;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDEditSheet.EditType;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.io.File;

public class ActivityRegisterInputPassword extends ActivityClearDrawables implements View.OnClickListener, Account.OnRegisterFinishedListener, SDEditSheet.OnEditItemSelectedListener,Account.OnSetAvatarFinishListener{

	/**
	 * Longest side in pixels given to Util.compressPicture, so a captured or picked photo is
	 * scaled down before it reaches the crop screen.
	 */
	public static final int kPhotoMaxSaveSideLen = 800;
	/**
	 * Both values travel as extras and are read back by initData; the code is later passed
	 * unchanged to Account.register.
	 */
	public static void open(Activity at, String phone, String verifiCode) {
		Intent i = new Intent(at, ActivityRegisterInputPassword.class);
		i.putExtra(kKeyVerificationCode, verifiCode);
		i.putExtra(kKeyPhone, phone);
		at.startActivity(i);
	}

	private NavigationBar navbar;
	private CustomizedEditText editPassword;
	private CustomizedEditText editNickname;
	
	private SDEditSheet actionSheet;
	private static final int kTakePhoto = 41;
	private static final int kSelectPhoto = 43;
	private static final int kCancelAddPhoto = 44;

	/**
	 * Camera target, set when the camera is launched and read back in onTakePhotoSucced, because
	 * the camera writes to this file rather than returning it.
	 */
	private File outputFile;

	private String phone,verificationCode;
	private static final String kKeyPhone = "phone";
	private static final String kKeyVerificationCode = "verificationcode";

	private final int kSelectAvatar = 1;
	private final int kTakeAvatar = 2;
	private final int kStartPhotoZoom = 4;

	private ImageView photoView;
	private File avatarFile;

	private boolean isSelectedHead = false;//是否选择了头像
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_input_password);

		initData();
		getViews();
		setListeners();
		initViews();
		
		actionSheet = new SDEditSheet(this, this);
		actionSheet.addEditItem("拍照", kTakePhoto, EditType.kNone);
		actionSheet.addEditItem("从手机相册中选择", kSelectPhoto, EditType.kNone);
		actionSheet.addEditItem("取消", kCancelAddPhoto, EditType.kCancelAction);
	}
	
	private void initData() {
		Intent intent = getIntent();
		phone = intent.getStringExtra(kKeyPhone);
		verificationCode = intent.getStringExtra(kKeyVerificationCode);
	}

	@Override
	public void onBackPressed() {
		// A press first closes an open action sheet; while the progress HUD shows, back is ignored
		// so the screen stays until the pending request's callback dismisses it.
		if (actionSheet.onBackPressed())
			return;
		
		if (SDProgressHUD.isShowing(this))
			return;
		super.onBackPressed();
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
		navbar = (NavigationBar) findViewById(R.id.navBar);
		editPassword = (CustomizedEditText) findViewById(R.id.titleEditPassword);
		editNickname = (CustomizedEditText) findViewById(R.id.titleEditNickname);
		photoView = (ImageView) findViewById(R.id.photoView);
	}
	
	private void setListeners() {
		navbar.getLeftBn().setOnClickListener(this);
		findViewById(R.id.bnSubmit).setOnClickListener(this);
		photoView.setOnClickListener(this);
	}
	
	private void initViews() {
		editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bnSubmit:
			trySubmit();	
			break;
		case R.id.photoView:
			UiUtil.hideSoftInput(this);
			actionSheet.show();
			break;
		case R.id.bnNavbarLeft:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in order with one toast per tap: if the password fails checkPassword and the
	 * nickname is also empty, only the password message shows.
	 */
	private void trySubmit() {
		
		String nickname = editNickname.getText().toString();
		String pwd = editPassword.getText().toString();
		if (!StrUtil.checkPassword(pwd)) {
			Toast.makeText(this, "密码格式错误", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(nickname)){
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
		} else {
			SDProgressHUD.showProgressHUB(this);
			Account acc = ShuiDi.controller().getAccount();
			acc.register(phone, pwd, verificationCode, nickname, this);
		}
	}

	@Override
	public void onRegisterFinished(boolean succ, String errorMsg) {
		SDProgressHUD.dismiss(this);
		if (succ) {
			if(isSelectedHead){
				SDProgressHUD.showProgressHUB(this);
				Account acc = ShuiDi.controller().getAccount();
				acc.setAvatar(Avatar.tempPath(), this);
			}else{
				handleRegisterSucc();
			}
		} else {
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onEditItemSelected(int tag) {
		
		switch(tag){
		case kTakePhoto:{
			// EXTRA_OUTPUT makes the camera write the full photo to the temp file, so the result
			// is read from outputFile rather than from the returned intent.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			outputFile = new File(Avatar.tempPath());
			Uri outputFiuleUri = Uri.fromFile(outputFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFiuleUri);
			startActivityForResult(intent, kTakeAvatar);
			break;}
		case kSelectPhoto:{
			// The picker is opened only from notifyFinished, after the bucket list has loaded;
			// select_limit 1 means onSelectFormSystem reads a single path at index 0.
			BucketLoadTask task = ShuiDi.instance().getBucketLoadTask();
			task.setActivity(this);
			task.regisiter(new BucketLoadTask.OnLoadFinishListener() {
				@Override
				public void notifyFinished() {
					Intent intent = new Intent(ActivityRegisterInputPassword.this, ActivitySelectBucketForSelect.class);
					intent.putExtra("select_limit", 1);
					intent.putExtra("select_type", 1);
					startActivityForResult(intent, kSelectAvatar);
				}
			});
			task.startLoad();
			break;}
		default:
				
		}
	}

	@Override
	public void onSetAvatarFinish(boolean succ, String errorTips) {
		SDProgressHUD.dismiss(this);
		if(!succ){
			Toast.makeText(this, "设置头像失败，"+errorTips, Toast.LENGTH_SHORT).show();
		}
		handleRegisterSucc();
	}

	/**
	 * Routing depends only on hasInvite after the query, not on its succ flag; with an invite the
	 * main screen opens without this activity finishing here, otherwise the invite-search screen
	 * opens and this one finishes.
	 */
	private void handleRegisterSucc(){
		// query invite
		SDProgressHUD.showProgressHUB(this);
		ShuiDi.controller().getInviteManager().queryInvite(new InviteManager.QueryInviteListener() {
			@Override
			public void onQueryInviteFinish(boolean succ, String error) {
				SDProgressHUD.dismiss(ActivityRegisterInputPassword.this);
				if (ShuiDi.controller().getInviteManager().hasInvite()) {
					ActivityRoot.toMain(ActivityRegisterInputPassword.this);
				} else {
					ActivityInvitedToSearchShuiDiNumber.open(ActivityRegisterInputPassword.this);
					finish();
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so cancelling the camera, picker or crop leaves the previous
		// avatar and isSelectedHead as they were.
		if(Activity.RESULT_OK == resultCode){
			switch (requestCode) {
			case kSelectAvatar:
				onSelectFormSystem(data);
				break;
			case kTakeAvatar:
				onTakePhotoSucced(data);
				break;
			case kStartPhotoZoom:
				showAvatarAndUpload(data);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns false after showing a toast when compression fails, and callers then skip the crop
	 * step.
	 */
	private boolean compressPhoto(File src,File save){
		// Quality 80 and a longest side of kPhotoMaxSaveSideLen.
		if (!Util.compressPicture(src, save, 80, kPhotoMaxSaveSideLen)) {
			Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * With return-data set, the crop hands back a 200x200 bitmap in the data extra; it is saved as
	 * JPEG at quality 80 over the temp file, the upload source. A missing bitmap changes nothing.
	 */
	private void showAvatarAndUpload(Intent data){
		Bundle extras = data.getExtras();
		Bitmap bitmap = null;
		if (extras != null) {
			bitmap = extras.getParcelable("data");
		}
		if (bitmap != null) {
			Util.saveBitmap2file(bitmap, new File(Avatar.tempPath()), Bitmap.CompressFormat.JPEG, 80);
			photoView.setImageBitmap(bitmap);
			isSelectedHead = true;
		}
	}

	private void onSelectFormSystem(Intent data){
		String path = data.getStringArrayExtra("select_path")[0];
		// The picked image is compressed into the temp file and that copy, not the picked file, is
		// sent to the crop screen.
		avatarFile = new File(Avatar.tempPath());
		if (compressPhoto(new File(path), avatarFile))
			startPhotoZoom(Uri.fromFile(avatarFile));
	}

	private void onTakePhotoSucced(Intent data) {
		// Source and destination are the same file, so the camera output is replaced by its
		// compressed version before cropping.
		if(compressPhoto(outputFile, outputFile))
			startPhotoZoom(Uri.fromFile(outputFile));
	}

	/**
	 * Asks the system crop activity for a square 1:1 region scaled to 200 by 200 and returned as
	 * data; the result arrives under kStartPhotoZoom.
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
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
