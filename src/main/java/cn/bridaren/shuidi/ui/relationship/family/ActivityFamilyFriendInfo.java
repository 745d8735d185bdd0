/*
 * Shows a family member other than a child: relation title, nickname, account number, avatar and
 * photo, record and visit counts. It also offers, for the user's own family, a toggle for the
 * member's edit permission and a delete flow. The member is passed through a static field and the
 * own-family flag through an intent extra. Deleting, toggling and avatar download all finish
 * asynchronously through callbacks to this activity or to an inner listener. A progress overlay
 * covers each server call and blocks the back key meanwhile.
 */
package cn.bridaren.shuidi.ui.relationship.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.SDImageView;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.background.relationship.family.MyFamily;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.EditPermView;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityFamilyFriendInfo extends ActivityClearDrawables implements
		View.OnClickListener, SDEditSheet.OnEditItemSelectedListener, MyFamily.DeleteFamilyFriendListener,
		Avatar.AvatarDownloadListener {
	private static Family.FamilyFriend sFamilyFriend;

	/**
	 * fm is dereferenced for isMine, so it must not be null, unlike in the child screen's open.
	 */
	public static void open(Context from, Family fm,
			Family.FamilyFriend familyFriend) {
		sFamilyFriend = familyFriend;
		Intent intent = new Intent(from, ActivityFamilyFriendInfo.class);
		intent.putExtra(kIsMyFamily, fm.isMine());
		from.startActivity(intent);
	}

	private static final int kActionTagToTrash = 28;
	private static final int kActionTagCancel = 29;
	private static final int kActionTagTrashConfirm = 30;

	private static final String kIsMyFamily = "isMyFamily";
	private boolean isMyFamily;

	private NavigationBar navbar;
	private TextView textNickname, textShuidiNum;
	private Family.FamilyFriend familyFriend;
	private EditPermView viewEditPerm;

	private SDEditSheet sheetMore;
	private SDEditSheet sheetTrash;
	private SDImageView imgAvatar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_friend_info);
		familyFriend = sFamilyFriend;
		// Without a member there is nothing to show, so the screen closes before any view is
		// touched.
		if (familyFriend == null) {
			finish();
			return;
		}

		isMyFamily = getIntent().getBooleanExtra(kIsMyFamily, false);

		getViews();
		// initView runs before setListener, so sheetMore and sheetTrash already exist, or the
		// right button is hidden, when clicks are wired.
		initView();
		setListener();
	}

	private void getViews() {
		textNickname = (TextView) findViewById(R.id.textName);
		textShuidiNum = (TextView) findViewById(R.id.textShuiDiNum);
		navbar = (NavigationBar) findViewById(R.id.navBar);
		imgAvatar = (SDImageView) findViewById(R.id.imgAvatar);
		viewEditPerm = (EditPermView) findViewById(R.id.viewEditPerm);
	}

	private void initView() {
		navbar.setTitle("宝宝" + familyFriend.type().toString());
		textNickname.setText("昵称: " + familyFriend.nickname());
		textShuidiNum.setText("水滴号: " + familyFriend.id());
		updateViewEditPerm();

		// Only my family gets the action sheets; for others the right button and permission toggle
		// are hidden, so their click cases are not reached.
		if (isMyFamily) {
			sheetMore = new SDEditSheet(ActivityFamilyFriendInfo.this, this,
					null);
			sheetTrash = new SDEditSheet(ActivityFamilyFriendInfo.this, this,
					"确认删除该家人?");
			sheetMore.addEditItem("删除家人", kActionTagToTrash, SDEditSheet.EditType.kDestructAction);
			sheetMore.addEditItem("取消", kActionTagCancel,
					SDEditSheet.EditType.kCancelAction);
			sheetTrash.addEditItem("确认删除", kActionTagTrashConfirm,
					SDEditSheet.EditType.kDestructAction);
			sheetTrash.addEditItem("取消", kActionTagCancel,
					SDEditSheet.EditType.kCancelAction);
		} else {
			navbar.getRightBn().setVisibility(View.INVISIBLE);
			viewEditPerm.setVisibility(View.INVISIBLE);
		}

        SDBitmap bitmap = familyFriend.avatar().getBitmap();
        if (bitmap != null) {
        	imgAvatar.setSdBitmap(bitmap);
        }
        else {
        	// The avatar is kept only when a download is started; onDestroy and the download
        	// callback use it to unregister.
        	avatar = familyFriend.avatar();
        	avatar.registerAvatarDownloadListener(this);
        	avatar.download();
        }

		TextView photoCount = (TextView) findViewById(R.id.photoCount);
		TextView recordCount = (TextView) findViewById(R.id.recordCount);
		TextView visitCount = (TextView) findViewById(R.id.visitCount);
		photoCount.setText(familyFriend.getPhotoCount() + "");
		recordCount.setText(familyFriend.getRecordCount() + "");
		visitCount.setText(familyFriend.getVisitCount() + "");
	}

	private void setListener() {
		navbar.getLeftBn().setOnClickListener(this);
		navbar.getRightBn().setOnClickListener(this);
		viewEditPerm.setOnClickListener(this);
	}
	
	private void updateViewEditPerm() {
		// The permission toggle is removed when the own family has no child; otherwise its checked
		// state mirrors the member's current permission.
		if (!ShuiDi.controller().getMyFamily().hasChild()) {
			viewEditPerm.setVisibility(View.GONE);
		} else {
			viewEditPerm.setChecked(familyFriend.hasEditPerm());
		}
	}

	@Override
	public void onBackPressed() {
		// While a server call is in progress the back key is ignored.
		if (SDProgressHUD.isShowing(this))
			return;
		// Each existing sheet may consume the press first; only when neither does is the
		// activity's normal back handling used.
		if (sheetMore == null || !sheetMore.onBackPressed()) {
			if (sheetTrash == null || !sheetTrash.onBackPressed())
				super.onBackPressed();
		}
	}

    private Avatar avatar;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (avatar != null)
			avatar.unregisterAvatarDownloadListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewEditPerm:
			// Requests the opposite of the current permission; the toggle is only redrawn after
			// the server reports success.
			modifyEditPerm(!familyFriend.hasEditPerm()) ;
			break;
		case R.id.bnNavbarLeft:
			finish();
			break;
		case R.id.bnNavbarRight:
			sheetMore.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onEditItemSelected(int tag) {
		switch (tag) {
		case kActionTagToTrash:
			sheetTrash.show();
			break;
		case kActionTagTrashConfirm:
			deleteFamilyFriend();
			break;
		}
	}

	private void deleteFamilyFriend() {
		SDProgressHUD.showProgressHUB(this);
		ShuiDi.controller().getMyFamily()
				.deleteFamilyFriend(familyFriend, this);
	}

	@Override
	public void onDeleteFamilyFriendFinished(boolean isOk, String tips) {
		SDProgressHUD.dismiss(this);
		if (isOk) {
			Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, "删除失败:" + tips, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAvatarDownloadFinish(boolean isOk, String tips) {
		// Unregisters on the first result, so the listener serves a single download.
		avatar.unregisterAvatarDownloadListener(this);
		if (isOk) {
			imgAvatar.setSdBitmap(avatar.getBitmap());
		}
	}
	private void modifyEditPerm(boolean editPerm) {
		// Copied into a final local so the anonymous callback can pick the success message.
		final boolean newEditPerm = editPerm;
		SDProgressHUD.showProgressHUB(this);
		ShuiDi.instance()
		.getMyFamily()
		.modifyFamilyFriendEditPerm(
				familyFriend,
				newEditPerm,
				new MyFamily.ModifyFamilyFriendInfoListener() {
					@Override
					public void onModifyFamilyFriendInfoFinish(
							boolean isOk, String tips) {
						SDProgressHUD.dismiss(ActivityFamilyFriendInfo.this);
						if (isOk) {
							// Redraws the toggle from familyFriend's permission after success, so
							// it shows the value the member now reports.
							updateViewEditPerm();
							if (newEditPerm)
								Toast.makeText(ActivityFamilyFriendInfo.this,
										"授权成功", Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(ActivityFamilyFriendInfo.this,
										"取消授权成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ActivityFamilyFriendInfo.this,
									tips, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
