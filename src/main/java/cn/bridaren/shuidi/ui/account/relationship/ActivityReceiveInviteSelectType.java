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
import cn.bridaren.shuidi.data.friend.Identity;
import cn.bridaren.shuidi.model.invite.InviteCallback2;
import cn.bridaren.shuidi.model.invite.InviteManager;
import cn.bridaren.shuidi.model.relation.RelationType;
import cn.bridaren.shuidi.model.relation.ShenfenOption;

/**
 * Accept-invite page choosing an identity from option buttons, with a way to switch to free-text
 * entry.
 */
public class ActivityReceiveInviteSelectType extends ActivitySelectTypeBase implements
		MyRadioButtonGroup.OnCheckChangedListener, InviteCallback2 {

	private long inviteId;

	private boolean hasChild = false;

	private MyRadioButtonGroup choiceGroup;

	private void submitSelection() {
		View v = choiceGroup.getCheck();
		if (v == null) {
			Toast.makeText(this, "请至少选择一个身份吧！", Toast.LENGTH_SHORT).show();
			return;
		}
		SDProgressHUD.showProgressHUB(this);
		InviteManager inviteManager = InviteManager.getInstance();
		// Without a child every tag is handled as Identity; with one the tag's type picks the
		// accept call, and an unknown type sends nothing while the loading dialog stays up.
		if (!hasChild) {
			Identity i = (Identity) v.getTag();
			inviteManager.acceptInvite(inviteId, true, i.toString(), this);
		} else {
			Object tag = v.getTag();
			if (tag instanceof Identity) {
				Identity i = (Identity) tag;
				inviteManager.acceptFamilyInvite(inviteId, true, i.toString(), this);
			} else if (tag instanceof ShenfenOption) {
				ShenfenOption option = (ShenfenOption) tag;
				inviteManager.acceptInviteWithOption(inviteId, true, option, this);
			} else if (tag instanceof RelationType) {
				RelationType relationType = (RelationType) tag;
				inviteManager.acceptInviteWithRelation(inviteId, true, relationType, this);
			}
		}
	}

	public static void start(Activity activity, long inviteId, boolean hasChild) {
		Intent intent = new Intent(activity, ActivityReceiveInviteSelectType.class);
		intent.putExtra("invite id", inviteId);
		intent.putExtra("has child", hasChild);
		// "show family" mirrors hasChild so the base class lists family options only when the
		// invite involves a child.
		intent.putExtra("show family", hasChild);

		activity.startActivity(intent);
	}

	@Override
	protected Button createOptionButton(Object option, Drawable bg) {
		RadioButton btn = new RadioButton(this);
		btn.setText(option.toString());

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		btn.setLayoutParams(lp);
		btn.setButtonDrawable(2131034150);
		if (bg == null)
			btn.setBackgroundResource(R.drawable.btn_white);
		else
			btn.setBackgroundDrawable(bg);

		btn.setTextColor(textColor);
		btn.setGravity(Gravity.CENTER);
		btn.setTag(option);
		// Each button joins choiceGroup so getCheckedView can return the single selected one.
		choiceGroup.addButton(btn);
		return btn;
	}

	@Override
	public void onResult(long inviteId, boolean succeeded, String errorMsg) {
		SDProgressHUD.dismiss(this);
		if (succeeded) {
			Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onChechChanged(MyRadioButtonGroup sg, CompoundButton btn) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_ID_INPUT_SHENFEN) {
			// Closing on a successful free-text accept keeps the user from returning to an already
			// accepted invite.
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	private static final int REQ_ID_INPUT_SHENFEN = 29;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rightButton) {
			submitSelection();
		} else if (v.getId() == R.id.btnInputShenfen) {
			ActivityReceiveInviteInputShenfen.start(this, inviteId, hasChild,
					REQ_ID_INPUT_SHENFEN);
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// choiceGroup must exist before super.onCreate, which builds option buttons through
		// createOptionButton.
		choiceGroup = new MyRadioButtonGroup();
		super.onCreate(savedInstanceState);
		choiceGroup.setOnCheckedChangeListener(this);

		Intent in = getIntent();
		hasChild = in.getBooleanExtra("has child", false);
		inviteId = in.getLongExtra("invite id", 0);

		navBar.getRightBn().setOnClickListener(this);
		// The left button is hidden, so leaving goes through accepting or the system back key.
		navBar.getLeftBn().setVisibility(View.GONE);
	}
}
