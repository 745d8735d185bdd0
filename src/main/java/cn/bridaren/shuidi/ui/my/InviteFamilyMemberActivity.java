/*
 * Offers two ways to invite a family member. Searching opens the search route and passes on the
 * member type from INT1. The WeChat option opens ShareUtils' invite share. The header title comes
 * from the intent's STRING1.
 */
package cn.bridaren.shuidi.ui.my;

import android.view.View;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.utils.ShareUtils;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 邀请家人加入：string1 为标题 (如"添加妈妈")，int1 为成员类型；按水滴号搜索他，或分享到微信邀请他来水滴
 */
@Route(path = "/my/invitemember_activity")
public class InviteFamilyMemberActivity extends BaseActivity implements View.OnClickListener {
    private int type;

    @Override
    public int getContentView() {
        return R.layout.activity_invite_family_member;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.headview_nomal_back).setOnClickListener(this);
        findViewById(R.id.invite_by_search).setOnClickListener(this);
        findViewById(R.id.invite_by_wechat).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        ((TextView) findViewById(R.id.headview_nomal_title)).setText(getIntent().getStringExtra(CommonConstants.STRING1));
        // Defaults to -1 when the intent has no INT1, and that value is passed to the search route
        // unchanged.
        type = getIntent().getIntExtra(CommonConstants.INT1, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
            case R.id.invite_by_search:
                // The member type travels with the route so the search screen knows which relative
                // is being added.
                ARouterConfig.Router("/my/searchshuidi_activity", type);
                break;
            case R.id.invite_by_wechat:
                ShareUtils.showInvateShare(this);
                break;
        }
    }
}
