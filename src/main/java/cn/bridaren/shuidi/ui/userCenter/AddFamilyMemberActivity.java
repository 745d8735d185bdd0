/*
 * Screen offering invite entries for dad, mom, both grandparent pairs and other friends. When the
 * views are set up, an entry for a parent or grandparent is hidden if BabyManager already has that
 * member with a non-zero id. A click launches InviteFamilyMemberActivity with a family member type
 * for parents and a friend type for grandparents and others. The manager is fetched in
 * initBeforeViews and read in initView, so that order is required.
 */
package cn.bridaren.shuidi.ui.userCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.mgr.baby.BabyManager;
import cn.bridaren.shuidi.mgr.member.MemberBase;
import cn.bridaren.shuidi.mgr.member.MemberRef;
import cn.bridaren.shuidi.mgr.member.RelativeMember;

public class AddFamilyMemberActivity extends BaseActivity {


    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.edit)
    TextView edit;
    @BindView(R.id.inviteMom)
    LinearLayout inviteMom;
    @BindView(R.id.invite_maternal_grandpa)
    LinearLayout inviteMaternalGrandpa;
    @BindView(R.id.image5)
    ImageView image5;
    @BindView(R.id.image6)
    ImageView image6;
    @BindView(R.id.image2)
    ImageView image2;
    @BindView(R.id.invite_maternal_grandma)
    LinearLayout inviteMaternalGrandma;
    @BindView(R.id.image7)
    ImageView image7;
    @BindView(R.id.inviteDad)
    LinearLayout inviteDad;
    @BindView(R.id.image1)
    ImageView image1;
    @BindView(R.id.invite_grandpa)
    LinearLayout inviteGrandpa;
    @BindView(R.id.image3)
    ImageView image3;
    @BindView(R.id.invite_grandma)
    LinearLayout inviteGrandma;
    @BindView(R.id.inviteOtherFriend)
    RelativeLayout inviteOtherFriend;
    @BindView(R.id.image4)
    ImageView image4;
    /**
     * BabyManager that supplies the current parents and grandparents; null until initBeforeViews
     * runs.
     */
    private BabyManager memberManager;

    /**
     * Opens this screen from any activity with no extras.
     */
    public static void start(Activity context) {
        Intent it = new Intent(context, AddFamilyMemberActivity.class);
        context.startActivity(it);
    }

    /**
     * Counts a member as present only when it is non-null and its id is non-zero, e.g. a father
     * with id 0 still shows inviteDad. The other-friend entry is not changed here, so it keeps its
     * layout visibility.
     */
    private void updateInviteVisibility() {
        RelativeMember grandpa = memberManager.getGrandpa();
        RelativeMember grandma = memberManager.getGrandma();
        RelativeMember maternalGrandpa = memberManager.getMaternalGrandpa();
        RelativeMember maternalGrandma = memberManager.getMaternalGrandma();

        MemberRef dad = memberManager.getFather();
        MemberRef mom = memberManager.getMother();

        // Parents come back as MemberRef and grandparents as RelativeMember, but both use the same
        // non-null, non-zero-id rule.
        boolean hasDad = dad != null && dad.getId() != 0;
        boolean hasMom = mom != null && mom.getId() != 0;
        boolean hasGrandpa = grandpa != null && grandpa.getId() != 0;
        boolean hasGrandma = grandma != null && grandma.getId() != 0;

        boolean hasMaternalGrandpa = maternalGrandpa != null && maternalGrandpa.getId() != 0;
        boolean hasMaternalGrandma = maternalGrandma != null && maternalGrandma.getId() != 0;

        if (hasGrandpa) {
            inviteGrandpa.setVisibility(View.GONE);
        } else {
            inviteGrandpa.setVisibility(View.VISIBLE);
        }

        if (hasGrandma) {
            inviteGrandma.setVisibility(View.GONE);
        } else {
            inviteGrandma.setVisibility(View.VISIBLE);
        }


        if (hasMaternalGrandpa) {
            inviteMaternalGrandpa.setVisibility(View.GONE);
        } else {
            inviteMaternalGrandpa.setVisibility(View.VISIBLE);
        }

        if (hasMaternalGrandma) {
            inviteMaternalGrandma.setVisibility(View.GONE);
        } else {
            inviteMaternalGrandma.setVisibility(View.VISIBLE);
        }

        if (hasDad) {
            inviteDad.setVisibility(View.GONE);
        } else {
            inviteDad.setVisibility(View.VISIBLE);
        }

        if (hasMom) {
            inviteMom.setVisibility(View.GONE);
        } else {
            inviteMom.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_family_member;
    }

    /**
     * Visibility is worked out once here, from the manager state at that moment.
     */
    @Override
    protected void initView() {
        title.setText("");
        edit.setVisibility(View.GONE);

        updateInviteVisibility();
    }

    /**
     * Fetches the manager before the views are set up, because initView's visibility pass reads
     * it.
     */
    @Override
    protected void initBeforeViews() {
        memberManager = ShuiDi.getManager().getBabyModule().getBabyManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding after super.onCreate means the annotated view fields are set only from this
        // point on.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }


    /**
     * Parents use launchForFamilyMemberType, while grandparents and other friends use
     * launchForFriendType with their own friend type.
     */
    @OnClick({R.id.back, R.id.inviteMom, R.id.invite_maternal_grandpa, R.id.invite_maternal_grandma, R.id.inviteDad, R.id.invite_grandpa, R.id.invite_grandma, R.id.inviteOtherFriend})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.inviteMom:
                InviteFamilyMemberActivity.launchForFamilyMemberType(this, MemberBase.FamilyMemberType.kMother);
                break;
            case R.id.invite_maternal_grandpa:
                InviteFamilyMemberActivity.launchForFriendType(this, MemberBase.FamilyFriendType.kMaternalGrandPa);
                break;
            case R.id.invite_maternal_grandma:
                InviteFamilyMemberActivity.launchForFriendType(this, MemberBase.FamilyFriendType.kMaternalGrandMa);
                break;
            case R.id.inviteDad:
                InviteFamilyMemberActivity.launchForFamilyMemberType(this, MemberBase.FamilyMemberType.kFather);
                break;
            case R.id.invite_grandpa:
                InviteFamilyMemberActivity.launchForFriendType(this, MemberBase.FamilyFriendType.kGrandPa);
                break;
            case R.id.invite_grandma:
                InviteFamilyMemberActivity.launchForFriendType(this, MemberBase.FamilyFriendType.kGrandMa);
                break;
            case R.id.inviteOtherFriend:
                InviteFamilyMemberActivity.launchForFriendType(this, MemberBase.FamilyFriendType.kOther);
                break;
        }
    }
}
