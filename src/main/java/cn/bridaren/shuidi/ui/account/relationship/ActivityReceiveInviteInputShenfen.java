/*
 * Text page for accepting an invite with an identity the user types in. start passes the invite
 * id, a has-child flag and the page title; trySubmitText rejects empty text, otherwise sends an
 * accept response with the text, and onRespondInviteFinish shows the outcome and always closes the
 * page.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.InviteManager;
import cn.bridaren.shuidi.ui.ActivityEditText;

public class ActivityReceiveInviteInputShenfen extends ActivityEditText implements InviteManager.RespondInviteListener{
	private long inviteId;

	private boolean hasChild=false;

	public static void start(Activity activity, long inviteId, boolean hasChild,
			int reqId) {
		Intent intent = new Intent(activity, ActivityReceiveInviteInputShenfen.class);
		intent.putExtra("invite id", inviteId);
		intent.putExtra("has child", hasChild);
		intent.putExtra("title", "填写身份");
		activity.startActivityForResult(intent, reqId);
	}

	@Override
	public void onRespondInviteFinish(long id, boolean succeeded, String errorMsg) {
		SDProgressHUD.dismiss(this);
		if (succeeded) {
			Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
			// RESULT_OK is set only on success, letting the caller close itself as well.
			setResult(RESULT_OK);
		} else
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected boolean trySubmitText(String input) {
		boolean valid=true;
		if (input.length() == 0) {
			Toast.makeText(this, "不能为空噢", Toast.LENGTH_SHORT).show();
			valid=false;
		}else{
			InviteManager im=ShuiDi.controller().getInviteManager();
			SDProgressHUD.showProgressHUB(this);
			// Accepts the invite, sending the typed text as the identity and 0 as the numeric
			// value.
			im.respondInvite(inviteId, true, input, 0, this);
		}
		// True means the request was sent, not that it succeeded; the outcome arrives later in
		// onRespondInviteFinish.
		return valid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		hasChild = in.getBooleanExtra("has child", false);
		inviteId = in.getLongExtra("invite id", 0);
	}
}
