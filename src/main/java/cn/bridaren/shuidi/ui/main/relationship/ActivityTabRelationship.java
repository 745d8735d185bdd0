/*
 * Shows the relationship tab: the signed-in account's nickname, number and avatar, a paged
 * family-tree view with page dots, a list of friends, the family credit value, and invite buttons
 * labelled with credit-rule values. onCreate pulls the managers from the ShuiDi controller, binds
 * and fills the views, registers this activity as listener on the family, credit, credit-rule and
 * friend-list sources, then starts updates whose callbacks each redraw just their own part. The
 * imagePoints dots are kept in step with the ViewPager by NavigationPageChangeListener. _avatar is
 * held only while an avatar download listener is registered. onDestroy removes the avatar, family
 * and friend-list listeners.
 */
package cn.bridaren.shuidi.ui.main.relationship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.SDImageView;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.base.BaseList;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.background.data.credit.creditrule.CreditRuleManager;
import cn.bridaren.shuidi.background.relationship.family.FamilyManager;
import cn.bridaren.shuidi.background.relationship.friend.FriendInfo;
import cn.bridaren.shuidi.background.relationship.friend.FriendList;
import cn.bridaren.shuidi.ui.ActivitySetting;
import cn.bridaren.shuidi.ui.account.ActivityAccountInfo;
import cn.bridaren.shuidi.ui.account.prepare.ActivityInputBabyInfo;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.data.ActivityCreditRule;
import cn.bridaren.shuidi.ui.relationship.ActivityInviteFamilyOrFriend;
import cn.bridaren.shuidi.ui.relationship.friend.ActivityFriendSimpleInfo;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

import java.util.ArrayList;

public class ActivityTabRelationship extends ActivityClearDrawables implements View.OnClickListener,
        Avatar.AvatarDownloadListener, FamilyManager.FamilysUpdateListener
        , BaseList.OnListUpdateListener, CreditManager.onCreditUpdateFinishedListener, CreditRuleManager.onCreditRuleUpdateFinishedListener {
    private NavigationBar navBar;
    private LinearLayout mViewPoints;
    /**
     * One dot per family page; index i matches pager position i. Entries are appended when the
     * family count grows and are never removed here.
     */
    private ArrayList<ImageView> imagePoints = new ArrayList<>();

    private ViewPager mViewPager;
    private AdapterForFamilyTree mAdapter;
    private FamilyManager mFamilyManager;
    private CreditManager creditManager;
    private CreditRuleManager creditRuleManager;
    private DisplayMetrics mMetrics;

    private View vgFamilysAndTitle;

    private ViewGroup vgMyInfo;
    private SDImageView imgAvatar;
    private TextView textMyNickName;
    private TextView textMyShuiDiNum;
    private TextView tvCredit;
    private View viewCreditRule;

    private JumpBn bnAddFamilyer;
    private JumpBn bnAddFriend;

    private FriendList friendList;
    private LinearLayout friendListContainer;
    /**
     * Cached credit shown in tvCredit; read from creditManager at start and again on each credit
     * update.
     */
    private long familyCredit = 0;


    /**
     * Vertical tree spacing, in dp.
     */
    public final static int sTreeSpaceVerticalIndp = 30;
    /**
     * Node heights in dp, each built on the previous one: 77, then 88 (77+11), then 95 (88+7).
     */
    private final static int sGrandpaNodeHeightIndp = 77;
    private final static int sFatherNodeHeightIndp = sGrandpaNodeHeightIndp + 11;
    private final static int sBabyNodeHeightIndp = sFatherNodeHeightIndp + 7;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_relationship);
        // initData must run first because initViews reads the managers it fills. registerListeners
        // must follow getViews because it uses vgMyInfo.
        initData();
        getViews();
        initViews();
        registerListeners();
        updateCieditRule();
        // The friend-list listener is added after the first render, so the update below redraws
        // the list through onListUpdate.
        friendList.registerOnListUpdateListener(this);
        friendList.update();
    }


    private void updateCieditRule() {
        // The result arrives in onCreditRuleUpdateFinished, which relabels the two invite buttons.
        creditRuleManager.update();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Credit is refetched on every resume; onCreditUpdateFinished then writes the new value to
        // tvCredit.
        creditManager.update();
    }

    @Override
    public void onBackPressed() {
        // Back handling is delegated to the hosting parent activity, so the tab container decides
        // what back does.
        getParent().onBackPressed();
    }


    private void initData() {
        creditManager = ShuiDi.controller().getCreditManager();
        // This is the manager's current value before any update completes; it is shown until
        // onCreditUpdateFinished replaces it.
        familyCredit = creditManager.getCreditValue();
        creditRuleManager = ShuiDi.controller().getCreditRuleManager();
        mFamilyManager = ShuiDi.controller().getFamilyManager();
        friendList = ShuiDi.controller().getFriendManager().friendList();
        ShuiDi.controller().getFriendManager().friendList().update();
    }

    private void getViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        vgMyInfo = (ViewGroup) findViewById(R.id.vgMyInfo);
        imgAvatar = (SDImageView) findViewById(R.id.imgAvatar);
        textMyNickName = (TextView) findViewById(R.id.textMyNickName);
        textMyShuiDiNum = (TextView) findViewById(R.id.textMyShuiDiNum);
        vgFamilysAndTitle = findViewById(R.id.vgFamilysAndTitle);
        mViewPoints = (LinearLayout) findViewById(R.id.navig_point);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        friendListContainer = (LinearLayout) findViewById(R.id.friendListContainer);
        ((JumpBn) findViewById(R.id.bnAddChild)).setLeftIconRes(R.drawable.add_child_icon);
        bnAddFamilyer = (JumpBn) findViewById(R.id.bnAddFamilyer);
        bnAddFriend = (JumpBn) findViewById(R.id.bnAddFriend);

        tvCredit = (TextView) findViewById(R.id.tvCredit);
        viewCreditRule = findViewById(R.id.view_credit_rule);
        // This click listener is set here rather than in registerListeners; onClick routes it to
        // the credit-rule screen.
        viewCreditRule.setOnClickListener(this);
    }

    private void initViews() {
        // Also starts the avatar load, either from the cached bitmap or by download.
        updateAccountInfo();
        initViewFamilys();
        updateFriendList();
        bnAddFamilyer.setLeftIconRes(R.drawable.add_familyer_icom);
        // The labels use whatever rule values the manager holds now; they are refreshed when the
        // rule update finishes.
        bnAddFamilyer.setRightText(getCreditRuleValueByType(CreditRuleManager.KCreditRuleType.kInviteFamilyer));
        bnAddFriend.setLeftIconRes(R.drawable.add_friend_icon);
        bnAddFriend.setRightText(getCreditRuleValueByType(CreditRuleManager.KCreditRuleType.kInviteFriend));
        tvCredit.setText(familyCredit + "");
    }

    /**
     * Formats a rule value as a credit label. For example, 5 gives "+5积分", 0 gives "0积分" and -3
     * gives "-3积分", because a negative value already carries its sign.
     */
    private String getCreditRuleValueByType(CreditRuleManager.KCreditRuleType type) {
        int value = creditRuleManager.getCreditRuleByType(type);
        if (value > 0) {
            return "+" + value + "积分";
        } else {
            return value + "积分";
        }

    }

    private void updateFriendList() {
        // With no friends, the whole container is hidden instead of showing an empty block.
        if (friendList.itemCount() == 0) {
            friendListContainer.setVisibility(View.GONE);
        } else {
            friendListContainer.setVisibility(View.VISIBLE);
            // TODO: 可重用离屏View
            friendListContainer.removeAllViews();
            for (int i = 0; i < friendList.itemCount(); i++) {
                FriendItemView view = new FriendItemView(this);
                view.setFriend(friendList.itemAt(i));
                view.setShowFullSeparate(false);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                friendListContainer.addView(view, params);
            }
        }
    }

    /**
     * A JumpBn row bound to one friend. A click opens ActivityFriendSimpleInfo with the friendInfo
     * last passed to setFriend.
     */
    private class FriendItemView extends JumpBn {
        private FriendInfo friendInfo;

        public FriendItemView(Context context) {
            super(context);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityFriendSimpleInfo.open(ActivityTabRelationship.this, friendInfo);
                }
            });
        }

        public void setFriend(FriendInfo friendInfo) {
            this.friendInfo = friendInfo;
            // The row title is the friend's remark name.
            setTitle(friendInfo.remarkName());
        }
    }


    private void initViewFamilys() {
        // The adapter reads pages and their count from the same FamilyManager held here.
        mAdapter = new AdapterForFamilyTree(getSupportFragmentManager(), mFamilyManager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new NavigationPageChangeListener());
        updateViewFamilys();
    }


    private void updateViewFamilys() {
        int familyCount = mFamilyManager.familyCount();

        // With 0 families the section is hidden. With 1 family the dots are INVISIBLE, so they
        // keep their space. With more, the dots are rebuilt.
        if (familyCount == 0) {
            vgFamilysAndTitle.setVisibility(View.GONE);
        } else {
            vgFamilysAndTitle.setVisibility(View.VISIBLE);
            setViewPagerHeight();
            if (familyCount == 1) {
                mViewPoints.setVisibility(View.INVISIBLE);
            } else {
                mViewPoints.setVisibility(View.VISIBLE);
                // Existing dot views must be detached before they are added again, because a view
                // cannot be added to a second parent while it still has one.
                mViewPoints.removeAllViews();
                // This only creates the dots still missing. For example, with 3 families and no
                // dots it creates 3, and only index 0 gets the selected background; a later call
                // with 3 creates none and re-adds the same three.
                for (int i = imagePoints.size(); i < familyCount; i++) {
                    ImageView view = getDesignImageView();
                    if (i == 0) {
                        view.setBackgroundResource(R.drawable.view_familytree_naviga_selection);
                    } else {
                        view.setBackgroundResource(R.drawable.view_familytree_naviga_normal);
                    }
                    imagePoints.add(view);
                }
                for (ImageView imagePoint : imagePoints) {
                    mViewPoints.addView(imagePoint);
                }
            }
        }
        // Runs in every case. Because the adapter returns POSITION_NONE, this rebuilds all pages.
        mAdapter.notifyDataSetChanged();
    }

    private void setViewPagerHeight() {
        mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        int width = mMetrics.widthPixels;// 得到屏幕的宽度

        // The pager height is a fixed 353 dp converted to pixels; at density 2.0 that is 706 px,
        // while the width is the full screen width in pixels.
        Float height = 353.0F * mMetrics.density;

        // LinearLayout.LayoutParams assumes the pager sits directly in a LinearLayout.
        mViewPager.setLayoutParams(new LinearLayout.LayoutParams(width, height.intValue()));
    }

    private ImageView getDesignImageView() {
        ImageView iv = new ImageView(this);
        // The size and margins are raw pixels, not dp, so the dots look physically smaller on
        // denser screens.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
        layoutParams.setMargins(5, 0, 5, 0);
        iv.setLayoutParams(layoutParams);
        return iv;
    }

    @Override
    public void onFamilysUpdate() {
        updateViewFamilys();
    }

    @Override
    public void onListUpdate() {
        updateFriendList();
    }

    private class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int currentPage) {
            ImageView imagePoint;
            // Marks the dot at the selected page as selected and resets every other dot, including
            // extra dots beyond the current page count.
            for (int i = 0; i < imagePoints.size(); i++) {
                imagePoint = imagePoints.get(i);
                if (currentPage == i) {// 当前页的点显示选中背景
                    imagePoint.setBackgroundResource(R.drawable.view_familytree_naviga_selection);
                } else {
                    imagePoint.setBackgroundResource(R.drawable.view_familytree_naviga_normal);
                }
            }
        }
    }

    @Override
    public void onCreditRuleUpdateFinished() {
        bnAddFamilyer.setRightText(getCreditRuleValueByType(CreditRuleManager.KCreditRuleType.kInviteFamilyer));
        bnAddFriend.setRightText(getCreditRuleValueByType(CreditRuleManager.KCreditRuleType.kInviteFriend));
    }

    @Override
    public void onCreditUpdateFinished() {
        // The cached value is replaced so that later reads agree with the label.
        familyCredit = creditManager.getCreditValue();
        tvCredit.setText(familyCredit + "");
    }


    /**
     * Non-null only while this activity is registered as that avatar's download listener.
     */
    private Avatar _avatar;

    private void initAvatar() {
        // Any earlier registration is dropped first, so calling this again, for example after the
        // account screen returns, leaves at most one registration.
        unregisterAvatarDownloadListener();

        Avatar avatar = ShuiDi.controller().getAccount().memberAvatar();

        SDBitmap bitmap = avatar.getBitmap();

        // A cached bitmap is shown at once. Otherwise the download result arrives asynchronously
        // in onAvatarDownloadFinish.
        if (bitmap != null) {
            imgAvatar.setSdBitmap(bitmap);
        } else {
            _avatar = avatar;
            _avatar.registerAvatarDownloadListener(this);
            _avatar.download();
        }
    }

    private void unregisterAvatarDownloadListener() {
        if (_avatar != null) {
            _avatar.unregisterAvatarDownloadListener(this);
            _avatar = null;
        }
    }

    private void updateAccountInfo() {
        Account account = ShuiDi.controller().getAccount();
        textMyNickName.setText(account.getNickname());
        textMyShuiDiNum.setText("水滴号: " + account.getShuidiNum());
        // The right icon is shown only while the phone number is unverified.
        if (!account.hasPhoneVerify()) {
            vgMyInfo.findViewById(R.id.rightIcon).setVisibility(View.VISIBLE);
        } else {
            vgMyInfo.findViewById(R.id.rightIcon).setVisibility(View.GONE);
        }
        initAvatar();
    }

    /**
     * Request code for the account screen; onActivityResult uses it to refresh the account views.
     */
    private final static int kReqAccountInfo = 27;

    private void registerListeners() {
        NavigationBar navbar = (NavigationBar) findViewById(R.id.navBar);
        navbar.getRightBn().setOnClickListener(this);

        vgMyInfo.setOnClickListener(this);

        findViewById(R.id.bnAddChild).setOnClickListener(this);
        findViewById(R.id.bnAddFamilyer).setOnClickListener(this);
        findViewById(R.id.bnAddFriend).setOnClickListener(this);

        // These are single-listener setters, so unregisterListeners clears the family one by
        // setting it to null.
        mFamilyManager.setFamilyUpdateListener(this);
        creditManager.setCreditUpdateFinishedListener(this);
        creditRuleManager.setCreditRuleUpdateFinishedListener(this);
    }

    private void unregisterListeners() {
        mFamilyManager.setFamilyUpdateListener(null);
    }

    @Override
    public void onAvatarDownloadFinish(boolean res, String tips) {
        if (res) {
            // On success the bitmap is re-read from the account's avatar; on failure the message
            // supplied with the result is shown as a long toast.
            imgAvatar.setSdBitmap(ShuiDi.instance().getAccount().memberAvatar().getBitmap());
        } else {
            Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the avatar, family and friend-list listeners so those sources stop calling back
        // into this activity after it is destroyed.
        unregisterAvatarDownloadListener();
        unregisterListeners();
        friendList.unregisterOnListUpdateListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vgMyInfo: {
                ActivityAccountInfo.open(this, kReqAccountInfo);
                break;
            }

            case R.id.view_credit_rule: {
                ActivityCreditRule.open(this);
                break;
            }

            case R.id.bnAddFamilyer: {
                ActivityInviteFamilyer.open(this);
                break;
            }
            case R.id.bnAddChild: {
                ActivityInputBabyInfo.openForResult(this, kActivityInputBabyInfoRequest);
                break;
            }

            case R.id.bnAddFriend: {
                // Adding a friend uses the common invite type.
                toInvite(ActivityInviteFamilyOrFriend.InviteType.kCommon);
                break;
            }

            case R.id.bnNavbarRight: {
                ActivitySetting.open(this);
                break;
            }
        }
    }


    private void toInvite(ActivityInviteFamilyOrFriend.InviteType inviteType) {
        ActivityInviteFamilyOrFriend.open(this, inviteType);
    }

    /**
     * Request code for the baby-info screen. onActivityResult here handles only kReqAccountInfo
     * and passes everything else to super.
     */
    public final static int kActivityInputBabyInfoRequest = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == kReqAccountInfo) {
            // After the account screen returns, the account views and avatar are reloaded, the
            // family manager is fetched again and the pager pages are rebuilt.
            updateAccountInfo();
            mFamilyManager = ShuiDi.controller().getFamilyManager();
            mAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
