/*
 * Lets the user pick one relationship from a caller-supplied subset, collects a verification
 * message, and sends an invite for the target id. open packs the allowed relationships into the
 * Intent as ordinals; onCreate decodes them, builds one radio button per relationship with a
 * divider above each, and wires the nav bar. The right nav button reads the checked button into
 * _selectedRelationship and shows the text-input dialog. Its submit callback sends a
 * family-member, family-friend or plain friend invite, chosen by the relationship. Every route
 * shows a progress HUD and ends in handleInviteResult, which returns RESULT_OK on success.
 */
package cn.bridaren.shuidi.ui.relationship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.background.relationship.family.MyFamily;
import cn.bridaren.shuidi.background.relationship.friend.FriendManager;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.ui.widget.SDTextInputDlg;

import java.util.ArrayList;

public class ActivitySelectRelationship extends ActivityClearDrawables implements View.OnClickListener, SDTextInputDlg.TextInputDlgListener {
    /**
     * Intent extra keys written by open and read back by initData.
     */
    private static final String kKeyID = "id", kKeyCanSelectRelationships = "canSelectRelationships";

    /**
     * Ordinals travel through the Intent as integers and are decoded by valueOf(int), so each
     * constant's position is its value on the wire.
     */
    public enum Relationship { //请勿更改顺序
        kOther, kFather, kMother, kGrandPa, kGrandMa, kMaternalGrandPa, kMaternalGrandMa;

        public static Relationship valueOf(int ordinal) {
            // Out-of-range input falls back to kOther instead of throwing: 2 gives kMother, while
            // -1 or 7 give kOther.
            return ordinal >= 0 && ordinal < Relationship.values().length ? Relationship.values()[ordinal] : Relationship.kOther;
        }
        public static Family.FamilyMemberType toFamilyMemberType(Relationship r) {
            // Only father and mother map to a family member type; every other value, including
            // null, yields null, which makes submit try the friend mapping next.
            return kFather == r ? Family.FamilyMemberType.kFather : (kMother == r ? Family.FamilyMemberType.kMother : null);
        }

        /**
         * Only the four grandparent values map to a friend type; kOther, kFather, kMother and null
         * give null, which submit treats as an ordinary friend invite.
         */
        public static Family.FamilyFriendType toFamilyFriendType(Relationship r) {
            Family.FamilyFriendType fType = null;
            if (r != null) {
                switch (r) {
                    case kGrandPa:
                        fType = Family.FamilyFriendType.kGrandPa;
                        break;
                    case kGrandMa:
                        fType = Family.FamilyFriendType.kGrandMa;
                        break;
                    case kMaternalGrandPa:
                        fType = Family.FamilyFriendType.kMaternalGrandPa;
                        break;
                    case kMaternalGrandMa:
                        fType = Family.FamilyFriendType.kMaternalGrandMa;
                        break;
                }
            }
            return fType;
        }

        @Override
        public String toString() {
            // The default label covers kOther, which has no case in the switch below.
            String name = "其他";
            switch (this) {
                //小朋友和亲友的关系
                case kGrandPa:
                    name =  "爷爷";
                    break;
                case kGrandMa:
                    name =  "奶奶";
                    break;
                case kMaternalGrandPa:
                    name = "外公";
                    break;
                case kMaternalGrandMa:
                    name = "外婆";
                    break;
                case kFather:
                    name = "爸爸";
                    break;
                case kMother:
                    name = "妈妈";
                    break;
            }
            return name;
        }
    }

    ;
    private NavigationBar navBar;
    private RadioGroup rgRelationships;
    /**
     * Relationships offered to the user, in the order passed to open; filled once by initData and
     * then read by initViews.
     */
    private final ArrayList<Relationship> _canSelectRelationships = new ArrayList<>();
    private SDTextInputDlg dlgInviteMsg;
    /**
     * Stays null until a checked button matches one of the relationship ids; confirm relies on
     * null meaning nothing was chosen.
     */
    private Relationship _selectedRelationship;
    /**
     * Target of whichever invite submit chooses; 0 when the Intent carries no id.
     */
    private long _id;

    /**
     * Relationships are converted to ordinals because the extra is an Integer list. The outcome
     * comes back to the caller's onActivityResult under requestCode.
     */
    public static void open(Activity activity, int requestCode, long id, ArrayList<Relationship> canSelectRelationships) {
        ArrayList<Integer> list = new ArrayList<>();
        for (Relationship r : canSelectRelationships)
            list.add(r.ordinal());

        Intent intent = new Intent(activity, ActivitySelectRelationship.class);
        intent.putExtra(kKeyID, id);
        intent.putIntegerArrayListExtra(kKeyCanSelectRelationships, list);
        activity.startActivityForResult(intent, requestCode);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_relationship);

        // initData must run before initViews, which builds buttons from _canSelectRelationships.
        // getViews must come before initViews and registerListeners, which use navBar and
        // rgRelationships.
        initData();
        getViews();
        initViews();
        registerListeners();
    }

    private void initData() {
        Intent intent = getIntent();
        _id = intent.getLongExtra(kKeyID, 0);

        // A missing extra leaves the list empty, so the group shows no buttons.
        ArrayList<Integer> list = intent.getIntegerArrayListExtra(kKeyCanSelectRelationships);
        if (list != null) {
            for (Integer i : list)
                _canSelectRelationships.add(Relationship.valueOf(i.intValue()));
        }
    }

    private void getViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        rgRelationships = (RadioGroup) findViewById(R.id.rgRelationships);

        // The dialog is built up front with a default text that includes the account's nickname;
        // only confirm shows it.
        dlgInviteMsg = SDTextInputDlg.createTextInputDlg(this, this, "验证信息",
                "我是" + ShuiDi.controller().getAccount().getNickname());
    }

    private void initViews() {
        int bnHeight = getResources().getDimensionPixelSize(R.dimen.bn_height);
        int left = getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space), right = left;

        LayoutInflater li = getLayoutInflater();
        // The first divider spans the full width. Later dividers get the side margins, so the
        // lines between buttons are inset.
        boolean isFirst = true;
        for (Relationship r : _canSelectRelationships) {
            // Divider rows are 1 pixel high and full width.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1);
            if (isFirst)
                isFirst = false;
            else {
                params.leftMargin = left;
                params.rightMargin = right;
            }
            View divider = new View(this);
            divider.setBackgroundColor(getResources().getColor(R.color.common_divider_color));
            rgRelationships.addView(divider, params);

            RadioButton button = (RadioButton) li.inflate(R.layout.view_radio_bn, null);
            button.setText(r.toString());

            // Each relationship gets a fixed resource id, so getSelectedRelationship can map the
            // group's checked id back to the enum. A relationship listed twice yields two buttons
            // with the same id.
            switch (r) {
                case kGrandPa:
                    button.setId(R.id.bnRelationshipGrandPa);
                    break;
                case kGrandMa:
                    button.setId(R.id.bnRelationshipGrandMa);
                    break;
                case kMaternalGrandPa:
                    button.setId(R.id.bnRelationshipMaternalGrandPa);
                    break;
                case kMaternalGrandMa:
                    button.setId(R.id.bnRelationshipMaternalGrandMa);
                    break;
                case kFather:
                    button.setId(R.id.bnRelationshipFather);
                    break;
                case kMother:
                    button.setId(R.id.bnRelationshipMother);
                    break;
                case kOther:
                    button.setId(R.id.bnRelationshipOther);
                    break;
            }

            params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, bnHeight);
            params.leftMargin = left;
            params.rightMargin = right;
            rgRelationships.addView(button, params);
        }
    }

    private void registerListeners() {
        // Both nav buttons share onClick, which tells them apart by view id.
        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The dialog gets the first chance to handle Back; the activity goes back only when the
        // dialog reports it did not consume it.
        if (!dlgInviteMsg.onBackPressed())
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
            case R.id.bnNavbarRight:
                confirm();
                break;
        }
    }

    /**
     * With nothing checked, the returned id matches no case, so _selectedRelationship keeps its
     * earlier value, which is null before any selection.
     */
    private void getSelectedRelationship() {
        switch (rgRelationships.getCheckedRadioButtonId()) {
            case R.id.bnRelationshipFather:
                _selectedRelationship = Relationship.kFather;
                break;
            case R.id.bnRelationshipMother:
                _selectedRelationship = Relationship.kMother;
                break;
            case R.id.bnRelationshipGrandPa:
                _selectedRelationship = Relationship.kGrandPa;
                break;
            case R.id.bnRelationshipGrandMa:
                _selectedRelationship = Relationship.kGrandMa;
                break;
            case R.id.bnRelationshipMaternalGrandPa:
                _selectedRelationship = Relationship.kMaternalGrandPa;
                break;
            case R.id.bnRelationshipMaternalGrandMa:
                _selectedRelationship = Relationship.kMaternalGrandMa;
                break;
            case R.id.bnRelationshipOther:
                _selectedRelationship = Relationship.kOther;
                break;
        }
    }

    private void confirm() {
        getSelectedRelationship();
        if (_selectedRelationship == null) {
            Toast.makeText(this, "请选择身份", Toast.LENGTH_SHORT).show();
        } else {
            // Only a non-null selection opens the message dialog; submit then reads the same
            // field.
            dlgInviteMsg.show();
        }
    }

    @Override
    public void dlgWillShow(SDTextInputDlg dlg) {

    }

    @Override
    public boolean trySubmit(String text) {//TODO 添加验证
        // Returns true for any text, so every entered message is accepted.
        return true;
    }

    @Override
    public void submit(String content) {
        // Routing order: father or mother sends a family member invite; a grandparent sends a
        // family friend invite; kOther falls through to an ordinary friend invite carrying the
        // typed message.
        Family.FamilyMemberType mType = Relationship.toFamilyMemberType(_selectedRelationship);
        if (mType != null) {
            inviteFamilyMember(mType, content);
        } else {
            Family.FamilyFriendType fType = Relationship.toFamilyFriendType(_selectedRelationship);
            if (fType != null) {
                inviteFamilyFriend(fType, content);
            } else {
                inviteFriend(content);
            }
        }
    }

    private void inviteFamilyMember(Family.FamilyMemberType mType, String content) {
        SDProgressHUD.showProgressHUB(this);
        MyFamily family = ShuiDi.controller().getMyFamily();
        family.sendInviteWantToBeFamilyMember(_id, mType, content, new MyFamily.SendFamilyInviteListener() {
            @Override
            public void onSendFamilyInviteListener(boolean success, String tips) {
                handleInviteResult(success, tips);
            }
        });
    }

    private void inviteFamilyFriend(Family.FamilyFriendType fType, String content) {
        SDProgressHUD.showProgressHUB(this);
        MyFamily family = ShuiDi.controller().getMyFamily();
        family.sendInviteWantToBeFamilyFriend(_id, fType, content, new MyFamily.SendFamilyInviteListener() {
            @Override
            public void onSendFamilyInviteListener(boolean success, String tips) {
                handleInviteResult(success, tips);
            }
        });
    }

    private void inviteFriend(String content) {
        SDProgressHUD.showProgressHUB(this);
        FriendManager friendManager = ShuiDi.controller().getFriendManager();
        friendManager.inviteFriend(_id, 0, 0, content, new FriendManager.SendInviteListener() {
            @Override
            public void onInviteFinished(boolean success, String tips) {
                handleInviteResult(success, tips);
            }
        });
    }

    private void handleInviteResult(boolean success, String tips) {
        // The result is handled only while the HUD from the invite call is still showing;
        // otherwise the callback does nothing.
        if (SDProgressHUD.isShowing(this)) {
            SDProgressHUD.dismiss(this);
            if (success) {
                Toast.makeText(this, "邀请发送成功，请等待对方同意", Toast.LENGTH_SHORT).show();
                // RESULT_OK tells the caller the invite went out; leaving by Back or the left
                // button sets no result.
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
