/*
 * Invites another user by ShuiDi number. open() starts this screen for a result and passes the
 * invite type as an int. search() validates the number, shows a progress HUD and asks
 * FriendManager for that user's info, with this activity as the callback. onQueryUserInfoFinished
 * dismisses the HUD, builds the list of relationships to offer and opens
 * ActivitySelectRelationship for a result. Only a RESULT_OK from that screen is passed back up.
 */
package cn.bridaren.shuidi.ui.relationship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.friend.FriendManager;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.relationship.ActivitySelectRelationship.Relationship;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.ArrayList;

/**
 * Looks a user up by ShuiDi number and goes on to choose the relationship to ask for. The
 * relationships offered are those the found user's family leaves open: father or mother when that
 * family has none, a grandparent when it has a child, and plain friend always; an invite type other
 * than kCommon narrows them to its own relationship. A sent invite ends the screen with RESULT_OK.
 */
public class ActivitySearchShuiDiNumber extends ActivityClearDrawables implements View.OnClickListener, FriendManager.QueryUserInfoListener {
    /**
     * Intent key for the invite type's ordinal.
     */
    private static final String kKeyInviteType = "invite_type";
    /**
     * Request code that onActivityResult uses to pick out the relationship picker's answer.
     */
    private static final int kReqSelectRelationship = 1;

    private NavigationBar navBar;
    private EditText editNumber;
    private ActivityInviteFamilyOrFriend.InviteType inviteType;

    public static void open(Activity activity, int requestCode, ActivityInviteFamilyOrFriend.InviteType inviteType) {
        Intent intent = new Intent(activity, ActivitySearchShuiDiNumber.class);
        // The enum is sent as its ordinal and turned back into an InviteType in onCreate.
        intent.putExtra(kKeyInviteType, inviteType.ordinal());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shuidi_number);
        // Uses InviteType's own lookup by int; a missing extra reads as 0.
        inviteType = ActivityInviteFamilyOrFriend.InviteType.valueOf(getIntent().getIntExtra(kKeyInviteType, 0));
        navBar = (NavigationBar) findViewById(R.id.navBar);
        editNumber = (EditText) findViewById(R.id.editShuiDiNum);
        navBar.setTitle("搜索水滴号");
        navBar.setLeftBn(0, "返回");
        navBar.setRightBn(0, "搜索");
        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
            case R.id.bnNavbarRight:
                search();
                break;
        }
    }

    private void search() {
        long number;
        try {
            // Blank or non-numeric text, or a value outside the long range, becomes 0 and is
            // rejected below along with negative numbers.
            number = Long.parseLong(editNumber.getText().toString().trim());
        } catch (NumberFormatException e) {
            number = 0;
        }
        if (number <= 0) {
            Toast.makeText(this, "请输入水滴号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Compares with the signed-in account's number, so the user cannot invite themselves.
        if (number == ShuiDi.controller().getAccount().getShuidiNum()) {
            Toast.makeText(this, "不能邀请自己", Toast.LENGTH_SHORT).show();
            return;
        }
        // The HUD is dismissed at the start of the callback, on both the failure and the success
        // path.
        SDProgressHUD.showProgressHUB(this);
        ShuiDi.controller().getFriendManager().queryUserInfo(number, null, this);
    }

    @Override
    public void onQueryUserInfoFinished(boolean succ, String errorTips, FriendManager.UserInfo info) {
        SDProgressHUD.dismiss(this);
        // A success flag with null info counts as a failure. A null errorTips is replaced by a
        // fixed message.
        if (!succ || info == null) {
            Toast.makeText(this, errorTips == null ? "没有找到该水滴号" : errorTips, Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: a family with a father, no mother and a child gives kMother, kGrandPa,
        // kGrandMa, kMaternalGrandPa, kMaternalGrandMa, kOther.
        ArrayList<Relationship> open = new ArrayList<>();
        if (!info.hasFatherInFamily)
            open.add(Relationship.kFather);
        if (!info.hasMotherInFamily)
            open.add(Relationship.kMother);
        if (info.hasChild) {
            open.add(Relationship.kGrandPa);
            open.add(Relationship.kGrandMa);
            open.add(Relationship.kMaternalGrandPa);
            open.add(Relationship.kMaternalGrandMa);
        }
        open.add(Relationship.kOther);
        if (inviteType != ActivityInviteFamilyOrFriend.InviteType.kCommon) {
            // InviteType and Relationship list the same relationships in the same order after
            // kCommon / kOther.
            Relationship wanted = Relationship.valueOf(inviteType.ordinal());
            // If the family already has the wanted member, a toast appears and no picker opens.
            if (!open.contains(wanted)) {
                Toast.makeText(this, "对方家庭已有该成员", Toast.LENGTH_SHORT).show();
                return;
            }
            // Otherwise the picker is offered only the one wanted relationship.
            open.clear();
            open.add(wanted);
        }
        // Passes the found user's id so the picker knows whom to invite.
        ActivitySelectRelationship.open(this, kReqSelectRelationship, info.id, open);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancel, leaves this screen open so the user can search
        // again.
        if (requestCode == kReqSelectRelationship && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
