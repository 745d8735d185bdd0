/*
 * Shows the user's friends as a single-choice radio list. The navigation bar's right button asks
 * MyFamily to add the chosen friend either as a family member or as a family friend, depending on
 * the invite type in the intent. initData takes the friend list from the app controller, and
 * initFriendsView gives each friend's radio button that friend's list index as its view id.
 * sendMessageByApp turns the checked id back into that index. The add call is asynchronous: a
 * progress HUD shows until its listener fires, and on success the activity returns RESULT_OK and
 * finishes.
 */
package cn.bridaren.shuidi.ui.relationship;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.background.relationship.family.MyFamily;
import cn.bridaren.shuidi.background.relationship.friend.FriendInfo;
import cn.bridaren.shuidi.background.relationship.friend.FriendList;
import cn.bridaren.shuidi.background.relationship.friend.FriendManager;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

public class ActivityInviteFamilyByFriends extends ActivityClearDrawables
        implements View.OnClickListener{

    private static final String kKeyInviteType = "invite_type";
    private NavigationBar navbar;
    private RadioGroup rgRelationships;
    private ActivityInviteFamilyOrFriend.InviteType inviteType;
    private FriendManager _friendManager;
    private FriendList _friendList;

    public static void open(Context context, ActivityInviteFamilyOrFriend.InviteType inviteType) {
        Intent intent = new Intent(context, ActivityInviteFamilyByFriends.class);
        intent.putExtra(kKeyInviteType, inviteType.ordinal());
        context.startActivity(intent);
    }

    /**
     * The context is cast to Activity to reach startActivityForResult, so this overload must be
     * given an Activity or a ClassCastException is thrown.
     */
    public static void open(Context context, ActivityInviteFamilyOrFriend.InviteType inviteType, int requestCode) {
        Intent intent = new Intent(context, ActivityInviteFamilyByFriends.class);
        intent.putExtra(kKeyInviteType, inviteType.ordinal());
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relationship_friendtofamily);
        initData();
        getViews();
        initViews();
        registerListeners();
    }

    private void initData() {
        // A missing extra yields ordinal 0, mapped through InviteType.valueOf(int).
        inviteType = ActivityInviteFamilyOrFriend.InviteType.valueOf(getIntent().getIntExtra(kKeyInviteType, 0));
        _friendManager = ShuiDi.controller().getFriendManager();
        _friendList = _friendManager.friendList();
    }

    private void getViews() {
        navbar = (NavigationBar) findViewById(R.id.navBar);
        rgRelationships = (RadioGroup) findViewById(R.id.rgRelationships);
    }

    private void initViews() {
        navbar.getLeftBn().setOnClickListener(this);
        initFriendsView();
    }

    /**
     * Adds buttons in list order with a one-pixel divider only between neighbours, so three
     * friends give button, divider, button, divider, button.
     */
    private void initFriendsView() {
        boolean isFirst = true;

        int bnHeight = getResources().getDimensionPixelSize(R.dimen.bn_height);
        int marginLeftRight = getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
        LayoutInflater li = this.getLayoutInflater();

        final int count = _friendList.itemCount();

        for (int i = 0; i < count; ++i) {
            FriendInfo friend = _friendList.itemAt(i);

            RadioGroup.LayoutParams dividerParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT, 1);
            dividerParams.leftMargin = marginLeftRight;
            dividerParams.rightMargin = marginLeftRight;

            View divider = new View(this);
            divider.setBackgroundColor(getResources().getColor(R.color.common_divider_color));
            // A divider is built on every pass but skipped for the first friend, so no line sits
            // above the top button.
            if (isFirst) {
                isFirst = false;
            } else {
                rgRelationships.addView(divider, dividerParams);
            }

            RadioButton radioButton = (RadioButton) li.inflate(R.layout.view_radio_bn, null);
            radioButton.setText(friend.remarkName());
            // Ids start at 0 while RadioGroup reports -1 for no selection, so index 0 stays
            // distinguishable.
            radioButton.setId(i);

            RadioGroup.LayoutParams buttonParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT, bnHeight);
            buttonParams.leftMargin = marginLeftRight;
            buttonParams.rightMargin = marginLeftRight;

            rgRelationships.addView(radioButton, buttonParams);
        }
    }

    private void registerListeners() {
        NavigationBar navbar = (NavigationBar) findViewById(R.id.navBar);
        navbar.getLeftBn().setOnClickListener(this);
        // The right button drives sendMessageByApp through onClick.
        navbar.getRightBn().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
            case R.id.bnNavbarRight:
                sendMessageByApp();
                break;
            default:
                break;
        }
    }

    private void sendMessageByApp() {
        int position = rgRelationships.getCheckedRadioButtonId();

        // -1 means nothing is checked, which includes an empty friend list with no buttons, so the
        // user is prompted to choose someone.
        if (position == -1) {
            Toast.makeText(this, "请选择亲友", Toast.LENGTH_SHORT).show();
        } else {
            FriendInfo friend = _friendList.itemAt(position);
            Log.e("TEST", "position:" + position);

            // A member type is tried first, and a friend type only when the invite type has no
            // member mapping. If neither maps, nothing is sent and no feedback is shown.
            Family.FamilyMemberType memberType = ActivityInviteFamilyOrFriend.InviteType.toFamilyMemberType(inviteType);
            if (memberType != null) {
                addFamilyMemberFromFriend(friend.id(), memberType);
            } else {
                Family.FamilyFriendType friendType = ActivityInviteFamilyOrFriend.InviteType.toFamilyFriendType(inviteType);
                if (friendType != null) {
                    addFamilyFriendFromFriend(friend.id(), friendType);
                }
            }
        }
    }

    /**
     * The listener dismisses the HUD. On success it shows a toast saying the invite was sent and
     * to wait for the other side to agree, returns RESULT_OK and closes; otherwise it shows the
     * tips text it received.
     */
    private void addFamilyMemberFromFriend(long friendId, Family.FamilyMemberType memberType) {
        SDProgressHUD.showProgressHUB(this);
        ShuiDi.controller().getMyFamily().addFamilyMemberFromFriend(friendId, memberType,
                new MyFamily.AddFamilyFromFriendListener() {
            @Override
            public void onAddFamilyFromFriendFinish(boolean res, String tips) {
                SDProgressHUD.dismiss(ActivityInviteFamilyByFriends.this);
                if (res) {
                    Toast.makeText(ActivityInviteFamilyByFriends.this, "邀请发送成功，请等待对方同意", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(ActivityInviteFamilyByFriends.this, tips, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same flow as addFamilyMemberFromFriend but for the family-friend relation, with a plain
     * success toast.
     */
    private void addFamilyFriendFromFriend(long friendId, Family.FamilyFriendType friendType) {
        SDProgressHUD.showProgressHUB(this);
        ShuiDi.controller().getMyFamily().addFamilyFriendFromFriend(friendId, friendType,
                new MyFamily.AddFamilyFromFriendListener() {
            @Override
            public void onAddFamilyFromFriendFinish(boolean res, String tips) {
                SDProgressHUD.dismiss(ActivityInviteFamilyByFriends.this);
                if (res) {
                    Toast.makeText(ActivityInviteFamilyByFriends.this, "添加成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(ActivityInviteFamilyByFriends.this, tips, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
