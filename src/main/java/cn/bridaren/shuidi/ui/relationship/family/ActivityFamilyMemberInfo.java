/*
 * Shows one family member's nickname, id, avatar, relationship to the baby and photo, record and
 * visit counts, and lets the user change that relationship or delete the member when the family is
 * their own. The member is handed over through a static field set in open and taken once in
 * onCreate, while the ownership flag travels as an intent extra. onCreate looks up views, fills
 * them, then attaches listeners, in that order, because initView and setListener use the looked-up
 * views. Deletion goes through two sheets, a menu then a confirmation, and both deletion and a
 * type change show a progress HUD that blocks back until the MyFamily callback dismisses it. An
 * avatar with no bitmap yet is downloaded with this activity registered as listener until the
 * download finishes or the activity is destroyed.
 */
package cn.bridaren.shuidi.ui.relationship.family;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.SDImageView;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.background.relationship.family.MyFamily;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityFamilyMemberInfo extends ActivityClearDrawables implements View.OnClickListener, SDEditSheet.OnEditItemSelectedListener, MyFamily.DeleteFamilyMemberListener, Avatar.AvatarDownloadListener {
    /**
     * Indexes into kMemberTypeTexts and kMemberTypes, which must stay in the same order: index 0
     * is father, 1 is mother.
     */
    private static final int kMemberTypeIndexFather = 0;
    private static final int kMemberTypeIndexMother = 1;
    private static final String kMemberTypeTitle = "与宝宝关系";
    private static final String[] kMemberTypeTexts = {"爸爸", "妈妈"};
    private static final Family.FamilyMemberType[] kMemberTypes = {Family.FamilyMemberType.kFather, Family.FamilyMemberType.kMother};

    /**
     * Tags given to SDEditSheet items and handed back through onEditItemSelected.
     */
    private static final int kActionTagToTrash = 0x1c;
    private static final int kActionTagCancel = 0x1d;
    private static final int kActionTagTrashConfirm = 0x1e;

    private static final int kDlgMemberType = 0x1e;
    private static final String kIsMyFamily = "isMyFamily";

    /**
     * Hand-off slot written by open and cleared in onCreate, so a member reaches one activity
     * instance only.
     */
    private static Family.FamilyMember destMember;

    public static void open(Context context, Family parentFamily, Family.FamilyMember member) {
        destMember = member;
        Intent intent = new Intent(context, ActivityFamilyMemberInfo.class);
        // Only the ownership flag goes in the intent; the member itself passes through destMember.
        intent.putExtra(kIsMyFamily, parentFamily.isMine());
        context.startActivity(intent);
    }

    private TextView textNickname;
    private TextView textShuidiNum;
    private NavigationBar navbar;
    private SDImageView imgAvatar;
    private JumpBn bnMemberType;

    private int memberTypeIndex;
    private SDEditSheet sheetMore;
    private SDEditSheet sheetTrash;

    private boolean isMyFamily;
    private Family.FamilyMember member;
    private Avatar avatar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_member_info);

        member = destMember;
        // Clearing the slot stops a later creation from reusing this member; an activity created
        // without a preceding open finds null and closes at once.
        destMember = null;
        if (member == null) {
            finish();
            return;
        }
        isMyFamily = getIntent().getBooleanExtra(kIsMyFamily, false);

        getViews();
        initView();
        setListener();
    }

    private void getViews() {
        textNickname = (TextView) findViewById(R.id.textName);
        textShuidiNum = (TextView) findViewById(R.id.textShuiDiNum);
        navbar = (NavigationBar) findViewById(R.id.navBar);
        imgAvatar = (SDImageView) findViewById(R.id.imgAvatar);
        bnMemberType = (JumpBn) findViewById(R.id.bnMemberType);
    }

    private void initView() {
        textNickname.setText("昵称: " + member.nickname());
        textShuidiNum.setText("水滴号: " + member.id());

        // The more menu is built only for someone other than the user in the user's own family; in
        // every other case its right-hand navbar button is hidden.
        if (isMyFamily && !member.isMe()) {
            sheetMore = new SDEditSheet(this, this, null);
            sheetTrash = new SDEditSheet(this, this, "确认删除该家人?");
            sheetMore.addEditItem("删除家人", kActionTagToTrash, SDEditSheet.EditType.kDestructAction);
            sheetMore.addEditItem("取消", kActionTagCancel, SDEditSheet.EditType.kCancelAction);
            sheetTrash.addEditItem("确认删除", kActionTagTrashConfirm, SDEditSheet.EditType.kDestructAction);
            sheetTrash.addEditItem("取消", kActionTagCancel, SDEditSheet.EditType.kCancelAction);
        } else {
            navbar.getRightBn().setVisibility(View.INVISIBLE);
        }

        // A bitmap already held is shown at once; otherwise the avatar is kept in a field so its
        // listener can be removed in onAvatarDownloadFinish or onDestroy.
        SDBitmap avatarBmp = member.avatar().getBitmap();
        if (avatarBmp != null) {
            imgAvatar.setSdBitmap(avatarBmp);
        } else {
            avatar = member.avatar();
            avatar.registerAvatarDownloadListener(this);
            avatar.download();
        }
        // Any type other than father maps to the mother index.
        int memberTypeIndex = member.type() == Family.FamilyMemberType.kFather ? kMemberTypeIndexFather : kMemberTypeIndexMother;
        updateMemberType(memberTypeIndex);

        TextView photoCount = (TextView) findViewById(R.id.photoCount);
        TextView recordCount = (TextView) findViewById(R.id.recordCount);
        TextView visitCount = (TextView) findViewById(R.id.visitCount);
        photoCount.setText(member.getPhotoCount() + "");
        recordCount.setText(member.getRecordCount() + "");
        visitCount.setText(member.getVisitCount() + "");
    }

    /**
     * Stores the index that the dialog preselects and compares against, then shows the matching
     * text in the title; the type row is hidden when the family is not the user's.
     */
    private void updateMemberType(int memberTypeIndex) {
        this.memberTypeIndex = memberTypeIndex;
        String memberTypeText = kMemberTypeTexts[memberTypeIndex];
        navbar.setTitle("宝宝" + memberTypeText);
        if (isMyFamily) {
            bnMemberType.setTitle(kMemberTypeTitle);
            bnMemberType.setRightText(memberTypeText);
        } else {
            bnMemberType.setVisibility(View.INVISIBLE);
        }
    }

    private void setListener() {
        navbar.getLeftBn().setOnClickListener(this);
        navbar.getRightBn().setOnClickListener(this);
        bnMemberType.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // While the progress HUD shows, back does nothing; otherwise an open sheet consumes it
        // first, and only when no sheet does so does the activity go back.
        if (!SDProgressHUD.isShowing(this)) {
            if ((sheetMore != null && sheetMore.onBackPressed()) || (sheetTrash != null && sheetTrash.onBackPressed())) {
                // an open sheet consumed the back press
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (avatar != null)
            avatar.unregisterAvatarDownloadListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
            case R.id.bnNavbarRight:
                sheetMore.show();
                break;
            case R.id.bnMemberType:
                tryModifyMemberType();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEditItemSelected(int tag) {
        // Cancel tags match no case and do nothing here.
        switch (tag) {
            case kActionTagToTrash:
                sheetTrash.show();
                break;
            case kActionTagTrashConfirm:
                deleteMember();
                break;
        }
    }

    private void deleteMember() {
        SDProgressHUD.showProgressHUB(this);
        ShuiDi.controller().getMyFamily().deleteFamilyMember(member, this);
    }

    private void tryModifyMemberType() {
        showDialog(kDlgMemberType);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (kDlgMemberType == id) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(kMemberTypeTitle);
            // memberTypeIndex preselects the current choice, and picking that same entry sends no
            // request.
            alertDialog.setSingleChoiceItems(kMemberTypeTexts, memberTypeIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which != memberTypeIndex)
                        modifyMemberType(which);
                    // Removing rather than dismissing makes showDialog build a fresh dialog next
                    // time, so its preselection follows the index updated after a successful
                    // change.
                    removeDialog(kDlgMemberType);
                }
            });
            return alertDialog.create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * newType is an index into kMemberTypes; the title and row change only after the callback
     * reports success, and a failure shows the returned tips.
     */
    private void modifyMemberType(final int newType) {
        SDProgressHUD.showProgressHUB(this);
        ShuiDi.instance().getMyFamily().modifyFamilyMemberType(member, kMemberTypes[newType], new MyFamily.ModifyFamilyMemberTypeListener() {
            @Override
            public void onModifyFamilyMemberTypeFinish(boolean res, String tips) {
                SDProgressHUD.dismiss(ActivityFamilyMemberInfo.this);
                if (res) {
                    Toast.makeText(ActivityFamilyMemberInfo.this, "修改" + kMemberTypeTitle + "成功", Toast.LENGTH_SHORT).show();
                    updateMemberType(newType);
                } else
                    Toast.makeText(ActivityFamilyMemberInfo.this, tips, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDeleteFamilyMemberFinished(boolean res, String tips) {
        SDProgressHUD.dismiss(this);
        if (res) {
            Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
            this.finish();
        } else
            Toast.makeText(this, "删除失败:" + tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAvatarDownloadFinish(boolean res, String tips) {
        // Unregistering on either result stops further callbacks; a failed download leaves the
        // image as it was.
        avatar.unregisterAvatarDownloadListener(this);
        if (res)
            imgAvatar.setSdBitmap(avatar.getBitmap());
    }
}
