/*
 * Edits a friend's remark name on top of a generic text-editing activity. open() stores the friend
 * in a static field, fills the intent with the title, current remark and hint, then starts for a
 * result. onCreate reads the field back and finishes if it is null. Submitting sends the new name
 * asynchronously and returns RESULT_OK only on success.
 */
package cn.bridaren.shuidi.ui.relationship.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.bridaren.shuidi.background.relationship.friend.FriendInfo;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityModifyFriendRemark extends ActivityEditText {

	// handed over by open() before the activity starts
	private static FriendInfo sFriendInfo;
	private FriendInfo friendInfo;
	private static final String kHint = "请输入备注名";

	public static void open(Activity activity, int requestCode,
			FriendInfo friendInfo) {
		sFriendInfo = friendInfo;
		final Intent intent = new Intent(activity,
				ActivityModifyFriendRemark.class);

		initOpenIntent(intent, "备注名", null, null, friendInfo.remarkName(),
				kHint, false);

		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		friendInfo = sFriendInfo;
		if (friendInfo == null)
			finish();
	}
	@Override
	protected boolean trySubmitText(String text) {
		// Unchanged text sends no request and returns true. Changed text returns false, and the
		// activity closes itself only once modifyRemarkName reports success.
		if (text.equals(friendInfo.remarkName()))
			return true;
		SDProgressHUD.showProgressHUB(this);
		friendInfo.modifyRemarkName(text, new FriendInfo.ModifyFriendInfoListener() {
			@Override
			public void onModifyFriendInfoFinish(boolean res, String tips) {
				SDProgressHUD.dismiss(ActivityModifyFriendRemark.this);
				if (res) {
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(ActivityModifyFriendRemark.this, tips, Toast.LENGTH_SHORT).show();
				}
			}
		});
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the progress HUD shows, so the activity stays until the request
		// reports back.
		if (!SDProgressHUD.isShowing(this))
			super.onBackPressed();
	}
}
