/*
 * Shows the account found by a search and sends it either a family invitation or a friend
 * invitation. The intent supplies the account id and name, an optional preset member type, and
 * whether the search was by phone. If the user has a child and no type was preset, a relation must
 * be picked through ActivityInviteSelectType before submitting; the pick lands in exactly one of
 * four selection fields. Submitting opens a text dialog for the verification message, and its
 * submit calls sendInvitation, which chooses MyFamily or FriendManager by which field is set. Both
 * invite callbacks share one handler, which closes the screen with RESULT_OK on success.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.family.Family.FamilyFriendType;
import cn.bridaren.shuidi.background.relationship.family.Family.FamilyMemberType;
import cn.bridaren.shuidi.background.relationship.family.MyFamily;
import cn.bridaren.shuidi.background.relationship.friend.FriendManager;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.helper.RelationTextHelper;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;
import cn.bridaren.shuidi.ui.views.TitledButton;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;
import cn.bridaren.shuidi.ui.widget.SDTextInputDlg;

public class ActivitySearchMemberResult extends BaseActivity implements View.OnClickListener, MyFamily.SendFamilyInviteListener, FriendManager.SendInviteListener, SDTextInputDlg.TextInputDlgListener {
    private SDNavigationBar navigationBar;
    private ButtonDrawable submitBackground, inviteBackground;
    private ButtonDrawable2 cancelBackground;
    private FriendManager friendManager;

    private String accountName;
    private TitledButton selectTypeButton;
    private long accountId;
    private TextView accountNameView, relationLabel;
    /**
     * specifiedType comes from the intent; selectedType starts as that value and is replaced by
     * whatever the picker returns.
     */
    private FamilyMemberType specifiedType = null, selectedType = null;
    private FamilyFriendType selectedFamilyFriend = null;
    private FamilyFriendType selectedFriend = null;
    private String selectedFriendName = null;
    /**
     * hasRelations decides whether a relation is required and whether the picker row is shown;
     * readIntent always overwrites the default true.
     */
    private boolean hasRelations = true, fromPhone = false;
    private SDTextInputDlg verifyDialog;

    /**
     * hasRelations starts as whether the user has a child, and a preset type then forces it false
     * and preselects that type. Example: launched with a type while the user has a child, the
     * picker row is hidden and submit goes straight to the dialog, sending a family member invite
     * with the preset type.
     */
    private void readIntent() {
        Intent i = getIntent();
        // A missing id reads as 0.
        accountId = i.getLongExtra("account_id", 0);
        cn.cydevex.util.LogEx.d("accountId: " + accountId);
        accountName = i.getStringExtra("account_name");
        hasRelations = ShuiDi.controller().getMyFamily().hasChild();

        if (i.hasExtra("specify type")) {
            specifiedType = FamilyMemberType.valueOf(i.getIntExtra("specify type", 0));
            hasRelations = false;
            selectedType = specifiedType;
        }
        fromPhone = i.getBooleanExtra("search from phone", false);
    }

    /**
     * Writes the same extras that readIntent reads; a null type leaves out "specify type", so the
     * selection is left to the picker or the friend path.
     */
    public static void launch(Activity a, String accountName, long accountId, int requestCode, FamilyMemberType specifiedType, boolean fromPhone) {
        Intent i = new Intent(a, ActivitySearchMemberResult.class);
        i.putExtra("account_name", accountName);
        i.putExtra("account_id", accountId);
        if (null != specifiedType)
            i.putExtra("specify type", specifiedType.toInt());
        i.putExtra("search from phone", fromPhone);
        a.startActivityForResult(i, requestCode);
    }

    private void findViews() {
        navigationBar = (SDNavigationBar) findViewById(R.id.navigationBar);
        accountNameView = (TextView) findViewById(R.id.baby_name);
        selectTypeButton = (TitledButton) findViewById(R.id.relationshipName);
        relationLabel = (TextView) findViewById(R.id.relationLabel);
    }

    private void setupViews() {
        submitBackground = DrawableFactory.createButtonDrawable(getResources());
        findViewById(R.id.submit_btn).setBackgroundDrawable(submitBackground);
        accountNameView.setText(accountName);
        // Hidden when no relation is required; the row still gets a background and a click
        // listener further down.
        if (!hasRelations)
            selectTypeButton.setVisibility(View.GONE);
        if (!fromPhone)
            findViewById(R.id.tv_phone_number).setVisibility(View.GONE);

        cancelBackground = DrawableFactory.createPageBackground(getResources());
        findViewById(R.id.root_view).setBackgroundDrawable(cancelBackground);

        inviteBackground = DrawableFactory.createButtonDrawable(getResources());
        selectTypeButton.setBackgroundDrawable(inviteBackground);
    }

    /**
     * selectedType is checked first, then selectedFamilyFriend. A selectedFriend, a
     * selectedFriendName or no selection at all ends in the friend invite. The HUD stays up until
     * one of the invite callbacks dismisses it.
     */
    private void sendInvitation(String verifyMsg) {
        SDProgressHUD.showProgressHUB(this, "发送邀请中...");
        if (null != selectedType)
            ShuiDi.controller().getMyFamily().sendFamilyMemberInvite(accountId, selectedType, verifyMsg, this);
        else if (null != selectedFamilyFriend)
            ShuiDi.controller().getMyFamily().sendFamilyFriendInvite(accountId, selectedFamilyFriend, verifyMsg, this);
        else
            // A friend invitation carries no identity: friends are invited by id and message.
            friendManager.inviteFriend(accountId, 0, 0, verifyMsg, this);
    }

    private void bindListeners() {
        findViewById(R.id.submit_btn).setOnClickListener(this);
        navigationBar.getLeftBn().setOnClickListener(this);
        selectTypeButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_member_result);

        friendManager = ShuiDi.controller().getFriendManager();

        // readIntent has to run before setupViews, which reads hasRelations, fromPhone and
        // accountName.
        readIntent();
        findViews();
        setupViews();
        bindListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 28: the relation type picker
        if (28 == requestCode && Activity.RESULT_OK == resultCode) {
            // All four selections are cleared first, so exactly one holds the new pick. The extras
            // are tested in order, and a result with none of the int extras is read as a
            // friend-name string.
            selectedFriendName = null;
            selectedFamilyFriend = null;
            selectedType = null;
            selectedFriend = null;
            if (data.hasExtra("key for selectedFamily int")) {
                selectedType = FamilyMemberType.valueOf(data.getIntExtra("key for selectedFamily int", 0));
                selectTypeButton.subtitleView.setText(selectedType.toString());
            } else if (data.hasExtra("key for selected family friend int")) {
                selectedFamilyFriend = FamilyFriendType.valueOf(data.getIntExtra("key for selected family friend int", 0));
                selectTypeButton.subtitleView.setText(selectedFamilyFriend.toString());
            } else if (data.hasExtra("key for selected friend int")) {
                selectedFriend = FamilyFriendType.valueOf(data.getIntExtra("key for selected friend int", 0));
                selectTypeButton.subtitleView.setText(selectedFriend.toString());
            } else {
                selectedFriendName = data.getStringExtra("key for selectedFriend str");
                selectTypeButton.subtitleView.setText(selectedFriendName);
            }
            // Only selectedType and selectedFriendName feed the hint, so after a family-friend or
            // friend-type pick it is computed from two nulls.
            relationLabel.setText(RelationTextHelper.getHint(selectedType, selectedFriendName));
        }
        // The base class receives every result, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_left_nav_button:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.submit_btn:
                // The relation check applies only when hasRelations is true; without relations,
                // submit proceeds with no selection.
                if (hasRelations && selectedType == null && selectedFamilyFriend == null && selectedFriend == null && selectedFriendName == null) {
                    Toast.makeText(this, "请选择他和你宝宝的关系", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The dialog is built on the first submit, with default text made from "我是" and
                // the nickname at that moment, and the same instance is reused afterwards.
                if (null == verifyDialog)
                    verifyDialog = SDTextInputDlg.createTextInputDlg(this, this, "验证信息",
                        "我是" + ShuiDi.controller().getAccount().getNickname());
                verifyDialog.show();
                break;
            case R.id.relationshipName:
                // Request code 28 matches the check in onActivityResult.
                ActivityInviteSelectType.start(this, true, 28);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while an invite is in flight, then offered to the dialog, and only
        // otherwise closes the screen.
        if (SDProgressHUD.isShowing(this))
            return;
        if (null != verifyDialog && verifyDialog.onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        DrawableFactory.release(submitBackground);
        DrawableFactory.release(cancelBackground);
        super.onDestroy();
    }

    @Override
    public void dlgWillShow(SDTextInputDlg sender) {
    }

    @Override
    public boolean trySubmit(String inputString) {
        // Every input is accepted, including an empty one.
        return true;
    }

    @Override
    public void submit(String str) {
        // The dialog's text becomes the verification message of the invite.
        sendInvitation(str);
    }

    @Override
    public void onInviteFinished(boolean isOk, String errorMsg) {
        // Friend invite results reuse the family invite handling.
        onSendFamilyInviteListener(isOk, errorMsg);
    }

    @Override
    public void onSendFamilyInviteListener(boolean isOk, String errorMsg) {
        // On success the caller gets RESULT_OK, and ActivitySearchMember closes on that result for
        // request 28. On failure this screen stays open, so the user can retry.
        SDProgressHUD.dismiss(this);
        if (isOk) {
            Toast.makeText(this, "已发送邀请，等待对方同意", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }
}
