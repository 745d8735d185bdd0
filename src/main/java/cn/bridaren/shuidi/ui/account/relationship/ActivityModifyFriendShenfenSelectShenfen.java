/*
 * Lets the user pick a friend's identity from radio buttons that BaseSelectActivity lays out, all
 * joined in one MyRadioButtonGroup. The right navigation button submits the checked button's item,
 * read as a FamilyFriendType, as the friend's remark name through modifyRemarkName.
 * onModifyFriendInfoFinish dismisses the HUD, then finishes on success or shows the error. The
 * additional button opens the free-text identity editor instead.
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

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.family.Family.FamilyFriendType;
import cn.bridaren.shuidi.background.relationship.friend.FriendInfo;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.cydevex.ui.widget.MyRadioButtonGroup;

public class ActivityModifyFriendShenfenSelectShenfen extends BaseSelectActivity implements MyRadioButtonGroup.OnCheckChangedListener, FriendInfo.ModifyFriendInfoListener {
    private long friendId;
    private FriendInfo friendInfo;

    public static void start(Activity activity, long friendId) {
        Intent intent = new Intent(activity, ActivityModifyFriendShenfenSelectShenfen.class);
        intent.putExtra("friend id", friendId);
        // "show family" is set to false for this screen.
        intent.putExtra("show family", false);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The group is created before super.onCreate, so it already exists if createButton runs
        // during the base class setup.
        group = new MyRadioButtonGroup();
        super.onCreate(savedInstanceState);
        // The check listener is attached only after the base setup has finished.
        group.setOnCheckedChangeListener(this);

        // Falls back to 0 when the extra is missing; the lookup result is not checked for null
        // here.
        friendId = getIntent().getLongExtra("friend id", 0);
        friendInfo = ShuiDi.controller().getFriendManager().friendList().getFriendWithID(friendId);

        // The right button reaches onClick, where its id triggers submitSelected.
        navigationBar.getRightBn().setOnClickListener(this);
    }

    private MyRadioButtonGroup group;

    @Override
    protected Button createButton(Object item, Drawable d) {
        // A RadioButton is a Button, so it satisfies the return type while adding a checkable
        // state.
        RadioButton button = new RadioButton(this);
        button.setText(item.toString());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth, this.buttonHeight);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        button.setLayoutParams(lp);
        button.setButtonDrawable(2131034150);
        if (d == null) {
            button.setBackgroundResource(R.drawable.button_bg);
        } else {
            button.setBackgroundDrawable(d);
        }
        button.setTextColor(buttonTextColor);
        button.setGravity(Gravity.CENTER);
        button.setTag(item);
        // Adding each button to the group is what lets submitSelected find the checked one through
        // getCheck.
        group.addButton(button);
        return button;
    }

    @Override
    public void onChechChanged(MyRadioButtonGroup group, CompoundButton checkedView) {

    }

    private void submitSelected() {
        // getCheck returns null when no button is checked, which produces the toast below.
        View view = group.getCheck();
        if (view == null) {
            Toast.makeText(this, "请至少选择一个身份吧！", Toast.LENGTH_SHORT).show();
        } else {
            // The tag was set to the item in createButton, so it is read back as an identity.
            FamilyFriendType ident = (FamilyFriendType) view.getTag();
            SDProgressHUD.showProgressHUB(this);
            // The identity's string form becomes the friend's remark name; the HUD stays up until
            // the callback.
            friendInfo.modifyRemarkName(ident.toString(), this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result under request code 29 simply closes this screen.
        if (requestCode == 29) {
            if (resultCode == RESULT_OK) {
                finish();   //just finish it self.
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_right_nav_button:
                submitSelected();
                break;
            case R.id.bn_select_additional:
                // The free-text editor is started with startActivity, so this screen stays
                // underneath it.
                ActivityModifyFriendShenfenInputShenfen.start(this, friendInfo);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onModifyFriendInfoFinish(boolean succ, String error) {
        // The HUD is dismissed first, so it closes on both outcomes; only success finishes the
        // screen.
        SDProgressHUD.dismiss(this);
        if (succ) {
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
    }
}
