/*
 * Page for accepting an invite by picking one identity from radio buttons, which
 * BaseSelectActivity creates through createButton. The right nav button sends the picked option;
 * the extra button opens ActivityReceiveInviteInputShenfen for a typed identity, and a RESULT_OK
 * from it closes this page too. The response result is shown as a toast and the page closes either
 * way.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.cydevex.ui.widget.MyRadioButtonGroup;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.InviteManager;
import cn.bridaren.shuidi.background.relationship.family.Family.FamilyFriendType;
import cn.bridaren.shuidi.background.relationship.family.Family.FamilyMemberType;

public class ActivityReceiveInviteSelectType extends BaseSelectActivity implements
		MyRadioButtonGroup.OnCheckChangedListener, InviteManager.RespondInviteListener {

	private long inviteId;

	private boolean hasChild = false;

	private MyRadioButtonGroup choiceGroup;

	/**
	 * With nothing picked it warns and returns before the HUD is shown, so no request is sent.
	 */
	private void submitSelection() {
		View v = choiceGroup.getCheck();
		if (v == null) {
			Toast.makeText(this, "请至少选择一个身份吧！", Toast.LENGTH_SHORT).show();
			return;
		}
		SDProgressHUD.showProgressHUB(this);
		InviteManager inviteManager = ShuiDi.controller().getInviteManager();
		// Without a child every tag is an identity; with one the tag is the role taken in the
		// inviter's family.
		if (!hasChild) {
			// Without a child the option's text is sent as the identity with 0 as the numeric
			// value; with a child no text is sent and the option's toInt value is used instead.
			FamilyFriendType i = (FamilyFriendType) v.getTag();
			inviteManager.respondInvite(inviteId, true, i.toString(), 0, this);
		} else {
			Object tag = v.getTag();
			if (tag instanceof FamilyFriendType) {
				FamilyFriendType option = (FamilyFriendType) tag;
				inviteManager.respondInvite(inviteId, true, null, option.toInt(), this);
			} else if (tag instanceof FamilyMemberType) {
				FamilyMemberType relationType = (FamilyMemberType) tag;
				inviteManager.respondInvite(inviteId, true, null, relationType.toInt(), this);
			}
		}
	}

	public static void start(Activity activity, long inviteId, boolean hasChild) {
		Intent intent = new Intent(activity, ActivityReceiveInviteSelectType.class);
		intent.putExtra("invite id", inviteId);
		intent.putExtra("has child", hasChild);
		// "show family" always carries the same value as "has child".
		intent.putExtra("show family", hasChild);

		activity.startActivity(intent);
	}

	@Override
	protected Button createButton(Object option, Drawable bg) {
		RadioButton btn = new RadioButton(this);
		btn.setText(option.toString());

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		btn.setLayoutParams(lp);
		btn.setButtonDrawable(2131034150);
		if (bg == null)
			btn.setBackgroundResource(R.drawable.btn_white);
		else
			btn.setBackgroundDrawable(bg);

		btn.setTextColor(buttonTextColor);
		btn.setGravity(Gravity.CENTER);
		btn.setTag(option);
		choiceGroup.addButton(btn);
		return btn;
	}

	@Override
	public void onRespondInviteFinish(long inviteId, boolean succeeded, String errorMsg) {
		SDProgressHUD.dismiss(this);
		if (succeeded) {
			Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		// No result is set here, since start opens this page with startActivity rather than for a
		// result.
		finish();
	}

	@Override
	public void onChechChanged(MyRadioButtonGroup sg, CompoundButton btn) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful typed identity closes this page; cancelling the input page leaves the
		// choices open.
		if (requestCode == REQ_ID_INPUT_SHENFEN) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	private static final int REQ_ID_INPUT_SHENFEN = 29;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_right_nav_button) {
			submitSelection();
		} else if (v.getId() == R.id.bn_select_additional) {
			ActivityReceiveInviteInputShenfen.start(this, inviteId, hasChild,
					REQ_ID_INPUT_SHENFEN);
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// choiceGroup must exist before super.onCreate, which builds option buttons through
		// createButton.
		choiceGroup = new MyRadioButtonGroup();
		super.onCreate(savedInstanceState);
		choiceGroup.setOnCheckedChangeListener(this);

		Intent in = getIntent();
		hasChild = in.getBooleanExtra("has child", false);
		inviteId = in.getLongExtra("invite id", 0);

		navigationBar.getRightBn().setOnClickListener(this);
		// The left nav button is hidden, so the page is left through a response or the back key.
		navigationBar.getLeftBn().setVisibility(View.GONE);
	}
}
