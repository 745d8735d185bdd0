/*
 * Lists family roles to invite. Tapping one picks a localized label and the matching MemberType
 * code, then opens the invite screen through the router with both. Back closes the screen instead.
 */
package cn.bridaren.shuidi.ui.my;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.entity.other.MemberType;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/my/addfamilymember_activity")
public class AddFamilyMemberActivity extends BaseActivity {
    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.inviteOtherFriend)
    LinearLayout inviteOtherFriend;
    @BindView(R.id.inviteMom)
    LinearLayout inviteMom;
    @BindView(R.id.inviteDad)
    LinearLayout inviteDad;
    @BindView(R.id.invite_grandpa)
    LinearLayout inviteGrandpa;
    @BindView(R.id.invite_grandma)
    LinearLayout inviteGrandma;
    @BindView(R.id.invite_maternal_grandpa)
    LinearLayout inviteMaternalGrandpa;
    @BindView(R.id.invite_maternal_grandma)
    LinearLayout inviteMaternalGrandma;

    @Override
    protected void initViews() {
        title.setText(R.string.my_add_member);
        initInviteViews();
    }

    private void initInviteViews() {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_add_family_member;
    }

    @OnClick({R.id.headview_nomal_back, R.id.inviteOtherFriend, R.id.inviteMom, R.id.inviteDad,
            R.id.invite_grandpa, R.id.invite_grandma, R.id.invite_maternal_grandpa,
            R.id.invite_maternal_grandma})
    public void onViewClicked(View view) {
        // Starting values that every invite case below overwrites before the router call.
        String name = "";
        int type = -2;
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                // Returns rather than breaking, so a back tap never reaches the router call at the
                // end.
                return;
            case R.id.inviteOtherFriend:
                name = getString(R.string.add_others);
                // Each case pairs a string resource with its MemberType's int code; for example,
                // inviteMom gives add_mom with kMother.toInt().
                type = MemberType.kOther.toInt();
                break;
            case R.id.inviteMom:
                name = getString(R.string.add_mom);
                type = MemberType.kMother.toInt();
                break;
            case R.id.inviteDad:
                name = getString(R.string.add_dad);
                type = MemberType.kFather.toInt();
                break;
            case R.id.invite_grandpa:
                name = getString(R.string.add_grandfather);
                type = MemberType.kGrandPa.toInt();
                break;
            case R.id.invite_grandma:
                name = getString(R.string.add_grandmother);
                type = MemberType.kGrandMa.toInt();
                break;
            case R.id.invite_maternal_grandpa:
                name = getString(R.string.add_maternal_grandfather);
                type = MemberType.kMaternalGrandPa.toInt();
                break;
            case R.id.invite_maternal_grandma:
                name = getString(R.string.add_maternal_grandmother);
                type = MemberType.kMaternalGrandMa.toInt();
                break;
        }
        // The label and type code go to the invite screen as arguments, in that order.
        ARouterConfig.Router("/my/invitemember_activity", name, type);
    }
}
