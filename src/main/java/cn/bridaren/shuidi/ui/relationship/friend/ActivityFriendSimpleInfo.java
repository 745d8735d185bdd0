/*
 * Shows one friend's profile: remark name, nickname, id, avatar, the friend's children and an
 * edit-permission toggle, plus sheets for deleting the friend. The friend arrives through a static
 * field set by open(). onCreate finishes at once if that field is null. Otherwise it looks up the
 * views, wires listeners, fills them and starts an asynchronous family query whose success adds
 * one button per child. Avatar downloads, permission changes and deletion report back through
 * callbacks that update views or show a toast, while remark edits come back through
 * onActivityResult.
 */
package cn.bridaren.shuidi.ui.relationship.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.SDImageView;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.data.friend.FriendTimeLineManager;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.friend.FriendInfo;
import cn.bridaren.shuidi.background.relationship.friend.FriendManager;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.EditPermView;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityFriendSimpleInfo extends ActivityClearDrawables
		implements View.OnClickListener, SDEditSheet.OnEditItemSelectedListener,
		Avatar.AvatarDownloadListener {
	/**
	 * Request code matched in onActivityResult. Sheet tags are read only in onEditItemSelected, so
	 * kActionTagTrashConfirm sharing the value 30 does not clash with it.
	 */
	private static final int kReqActivityModifyFriendRemark = 30;
	private static final int kMaxLastMediaCount = 3;
	private static final int kActionTagToTrash = 28;
	private static final int kActionTagCancel = 29;
	private static final int kActionTagTrashConfirm = 30;
	private NavigationBar navBar;
	private SDImageView imgAvatar;
	private TextView textName;
	private TextView textNickName;
	private TextView textShuiDiNum;
	private LinearLayout vgChilds;
	private EditPermView viewEditPerm;
	private SDEditSheet sheetMore;
	private SDEditSheet sheetTrash;
	/**
	 * Set only while a download is pending with this activity registered as its listener; null
	 * otherwise.
	 */
	private Avatar _avatar;

	private FriendInfo friendInfo;
	// handed over by open() before the activity starts
	private static FriendInfo sFriendInfo;
	/**
	 * Created in initData from the friend's id; stays null when initData fails, which is why
	 * onDestroy checks it.
	 */
	FriendTimeLineManager timeLineManager;

	public static void open(Activity activity, FriendInfo friendInfo) {
		// A later call to open() replaces this value before the next instance reads it in
		// initData.
		sFriendInfo = friendInfo;
		final Intent intent = new Intent(activity, ActivityFriendSimpleInfo.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_simple_info);
		// initData must succeed before view setup, because initViews reads friendInfo and
		// queryFriendFamily uses timeLineManager.
		if (!initData())
			finish();
		else {
			getViews();
			setListeners();
			initViews();
			queryFriendFamily();
		}
	}

	private void queryFriendFamily() {
		// On success the child buttons are built; on failure the returned tips text is shown as a
		// toast.
		timeLineManager
				.queryFriendFamily(new FriendTimeLineManager.OnGotFriendFamilyInfoListener() {
					@Override
					public void onGotFriendFamily(boolean res, String tips) {
						if (res)
							updateChildsView();
						else
							Toast.makeText(ActivityFriendSimpleInfo.this, tips, Toast.LENGTH_SHORT).show();
					}
				});
	}
	private boolean initData() {
		friendInfo = sFriendInfo;
		if (friendInfo == null) return false;
		timeLineManager = new FriendTimeLineManager(friendInfo.id());
		return true;
	}
	private void getViews() {
		navBar = (NavigationBar) findViewById(R.id.navBar);
		imgAvatar = (SDImageView) findViewById(R.id.imgAvatar);
		textName = (TextView) findViewById(R.id.textName);
		textNickName = (TextView) findViewById(R.id.textNickName);
		textShuiDiNum = (TextView) findViewById(R.id.textShuiDiNum);
		vgChilds = (LinearLayout) findViewById(R.id.vgChilds);
		viewEditPerm = (EditPermView) findViewById(R.id.viewEditPerm);
	}
	private void setListeners() {
		navBar.getLeftBn().setOnClickListener(this);
		navBar.getRightBn().setOnClickListener(this);
		findViewById(R.id.vgName).setOnClickListener(this);
		viewEditPerm.setOnClickListener(this);
	}
	private void initViews() {
		// Both sheets report to onEditItemSelected; their cancel items share kActionTagCancel,
		// which matches no case there and so does nothing.
		sheetMore = new SDEditSheet(this, this, null);
		sheetTrash = new SDEditSheet(this, this, "确认删除该亲友?");
		sheetMore.addEditItem("删除亲友", kActionTagToTrash	, SDEditSheet.EditType.kDestructAction);
		sheetMore.addEditItem("取消"	, kActionTagCancel		, SDEditSheet.EditType.kCancelAction);
		sheetTrash.addEditItem("确认删除", kActionTagTrashConfirm, SDEditSheet.EditType.kDestructAction);
		sheetTrash.addEditItem("取消"	, kActionTagCancel		, SDEditSheet.EditType.kCancelAction);
		
		textName.setText(friendInfo.remarkName());
		// When the remark equals the nickname, for example both "Li", only the name line is shown.
		if (friendInfo.remarkName().equals(friendInfo.nickName()))
			textNickName.setVisibility(View.GONE);
		else
			textNickName.setText("昵称:" + friendInfo.nickName());
		textShuiDiNum.setText("水滴号: " + friendInfo.id());
		
		initAvatar();
		updateViewEditPerm();
	}

	private void initAvatar() {
		// Drops any earlier registration so this activity listens to at most one avatar at a time.
		unregisterAvatarDownloadListener();
		Avatar avatar = friendInfo.avatar();
		SDBitmap bitmap = avatar.getBitmap();
		// A bitmap that is already available is shown at once; otherwise a download starts and
		// onAvatarDownloadFinish fills the image later.
		if (bitmap != null)
			imgAvatar.setSdBitmap(bitmap);
		else {
			_avatar = avatar;
			_avatar.registerAvatarDownloadListener(this);
			_avatar.download();
		}
	}

	private void unregisterAvatarDownloadListener() {
		if (_avatar != null) {
			_avatar.unregisterAvatarDownloadListener(this);
			_avatar = null;
		}
	}
	
	private void updateViewEditPerm() {
		// The toggle is hidden unless the user's own family has a child; when shown, it mirrors
		// the friend's current permission.
		if (!ShuiDi.controller().getMyFamily().hasChild())
			viewEditPerm.setVisibility(View.GONE);
		else
			viewEditPerm.setChecked(friendInfo.hasEditPerm());
	}
	private void updateChildsView() {
		// Runs only after a successful query. Every call appends buttons to vgChilds, and all
		// buttons share one layout params object with the common button height.
		if (timeLineManager.childCount() > 0) {
			vgChilds.setVisibility(View.VISIBLE);
			int childBnHeight = (int) getResources().getDimension(R.dimen.common_bn_height);
			LinearLayout.LayoutParams bnLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, childBnHeight);
			for (int i = 0; i < timeLineManager.childCount(); ++i) {
				ChildInfo childInfo = timeLineManager.getChildAt(i);
				JumpBn jumpBn = new JumpBn(this);
				jumpBn.setTitle("宝宝");
				jumpBn.setRightText(childInfo.name());
				jumpBn.setOnClickListener(new ChildBnOnClickedListener(childInfo.childId()));
				// only the first button keeps the full-width separator
				if (i != 0)
					jumpBn.setShowFullSeparate(false);
				vgChilds.addView(jumpBn, bnLp);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending family query so its callback does not touch this destroyed activity.
		if (timeLineManager != null)
			timeLineManager.cancelQuery();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewEditPerm:
			// Requests the inverse of the current permission; the toggle is redrawn only after the
			// request succeeds.
			new ModifyEditPermImpl(!friendInfo.hasEditPerm()).execute();
			break;
		case R.id.vgName:
			ActivityModifyFriendRemark.open(this, kReqActivityModifyFriendRemark, friendInfo);
			break;
		case R.id.bnNavbarLeft:
			finish();
			break;
		case R.id.bnNavbarRight:
			sheetMore.show();
			break;
		}
	}
	@Override
	public void onEditItemSelected(int tag) {
		switch (tag) {
		// Deletion takes two steps: the first sheet's destructive item only opens the confirmation
		// sheet, and only its confirm item deletes.
		case kActionTagToTrash:
			sheetTrash.show();
			break;
		case kActionTagTrashConfirm:
			deleteFriend();
			break;
		}
	}
	private void deleteFriend() {
		SDProgressHUD.showProgressHUB(this);
		// The progress HUD stays up until the callback runs; on success the activity closes,
		// otherwise the tips text is shown.
		ShuiDi.controller().getFriendManager().deleteFriend(friendInfo.id(), new FriendManager.DeleteFriendListener() {
			@Override
			public void onDeleteFriendFinished(boolean res, String tips) {
				SDProgressHUD.dismiss(ActivityFriendSimpleInfo.this);
				if (res)
					finish();
				else
					Toast.makeText(ActivityFriendSimpleInfo.this, tips, Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void onAvatarDownloadFinish(final boolean res, String tips) {
		if (res)
			imgAvatar.setSdBitmap(friendInfo.avatar().getBitmap());
		else
			Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == kReqActivityModifyFriendRemark) {
			if (resultCode == RESULT_OK) {
				// The edit screen receives this same FriendInfo object, so re-reading it here
				// picks up the new remark name.
				textName.setText(friendInfo.remarkName());
				if (friendInfo.remarkName().equals(friendInfo.nickName()))
					textNickName.setVisibility(View.GONE);
				else {
					textNickName.setText("昵称:" + friendInfo.nickName());
					textNickName.setVisibility(View.VISIBLE);
				}
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Keeps the requested permission value so the callback can choose the matching success toast.
	 */
	private class ModifyEditPermImpl {
		private boolean newEditPerm;

		public ModifyEditPermImpl(boolean newEditPerm) {
			this.newEditPerm = newEditPerm;
		}

		public void execute() {
			SDProgressHUD.showProgressHUB(ActivityFriendSimpleInfo.this);
			friendInfo.modifyFriendEditPerm(newEditPerm,
					new FriendInfo.ModifyFriendInfoListener() {
						@Override
						public void onModifyFriendInfoFinish(boolean res,
								String tips) {
							SDProgressHUD
									.dismiss(ActivityFriendSimpleInfo.this);
							if (res) {
								updateViewEditPerm();
								if (newEditPerm)
									Toast.makeText(
											ActivityFriendSimpleInfo.this,
											"授权成功", Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(
											ActivityFriendSimpleInfo.this,
											"取消授权成功", Toast.LENGTH_SHORT)
											.show();
							} else
								Toast.makeText(
										ActivityFriendSimpleInfo.this, tips,
										Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	private class ChildBnOnClickedListener implements View.OnClickListener {
		private long childId;
		public ChildBnOnClickedListener(long childId) {
			this.childId = childId;
		}
		@Override
		public void onClick(View v) {
			// Passes the shared timeLineManager on together with the friend and child ids.
			ActivityFriendHomepage.open(ActivityFriendSimpleInfo.this, friendInfo.id(), childId, timeLineManager);
		}
	}
}
