/*
 * Shows every family the logged-in user belongs to as pages of a view pager. Each page is a family
 * tree with six fixed slots for grandparents and parents and up to three baby slots. loadFamilies
 * rebuilds four parallel lists with one entry per family at the same index, then fills every page
 * and notifies the adapter that initViews built over the view and name lists. Selecting a page
 * updates the name label from the name list. Data reloads in onRestart, so coming back from the
 * add-baby or invite screens shows the current members.
 */
package cn.bridaren.shuidi.ui.userCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.FamilyPagerAdapter;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.other.MemberType;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.babyPersonalCenter.AddBabyActivity;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.bridaren.shuidi.widget.CircleIndicator;
import cn.bridaren.shuidi.widget.WrapContentViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的家庭
 */
public class MyFamilyActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.edit)
    TextView edit;
    @BindView(R.id.indicator)
    CircleIndicator indicator;
    @BindView(R.id.pager)
    WrapContentViewPager pager;
    @BindView(R.id.familyName)
    TextView familyName;
    @BindView(R.id.tvCredit)
    TextView tvCredit;
    @BindView(R.id.addBaby)
    LinearLayout addBaby;
    @BindView(R.id.addFamilyMember)
    LinearLayout addFamilyMember;
    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.view_credit_rule)
    ImageView viewCreditRule;
    @BindView(R.id.family_tree)
    LinearLayout familyTree;

    /**
     * Index i in each of these four lists refers to the same family. loadFamilies clears and
     * refills them together, and bindFamilyTree and onPageSelected rely on that alignment.
     */
    private List<View> familyViews = new ArrayList<>();
    private List<String> familyNames = new ArrayList<>();
    private List<Integer> babyCounts = new ArrayList<>();
    private List<FamilyInfoBo> families = new ArrayList<>();
    /**
     * The adapter is handed familyViews and familyNames in initViews; loadFamilies clears and
     * refills those same list objects rather than assigning new ones.
     */
    private FamilyPagerAdapter pagerAdapter;

    /**
     * Index 0 marks a slot whose member is absent; index 1 marks one that is present.
     */
    private static final int[] flagIcons = {R.mipmap.familytree_flag_normal, R.mipmap.familytree_flag_selection};
    /**
     * Both arrays are indexed by slot 0–5 in the same order as familyMembers in bindFamilyTree:
     * grandpa, grandma, maternal grandpa, maternal grandma, father, mother. Reordering one without
     * the others mismatches avatars and labels.
     */
    private static final int[] defaultAvatars = {
            R.mipmap.default_avatar_grandpa,
            R.mipmap.default_avatar_grandma,
            R.mipmap.default_avatar_maternal_grandpa,
            R.mipmap.default_avatar_maternal_grandma,
            R.mipmap.default_avatar_father,
            R.mipmap.default_avatar_mother
    };
    /**
     * Resolved once when the class initializes, through the application instance, so that instance
     * must exist before this class loads.
     */
    private static final String[] relationNames = {
            BaseApplication.getInstances().getString(R.string.grandfather),
            BaseApplication.getInstances().getString(R.string.grandmother),
            BaseApplication.getInstances().getString(R.string.maternal_grandfather),
            BaseApplication.getInstances().getString(R.string.maternal_grandmother),
            BaseApplication.getInstances().getString(R.string.dad),
            BaseApplication.getInstances().getString(R.string.mom)
    };

    public void initListeners() {

    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MyFamilyActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_my_family;
    }

    // The adapter is set up first: loadFamilies, run next from initDatas, refreshes it.
    @Override
    protected void initViews() {
        pagerAdapter = new FamilyPagerAdapter(familyViews, familyNames);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page position indexes familyNames directly; a null entry is shown as blank.
                String familyName = familyNames.get(position);
                MyFamilyActivity.this.familyName.setText(familyName == null ? "" : familyName);
            }
        });

    }

    @Override
    protected void initDatas() {
        edit.setVisibility(View.GONE);
        title.setText("我的家庭");
        loadFamilies();
        indicator.setViewPager(pager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

    }

    @Override
    protected void onRestart() {
        // Reloads everything when the user returns, since members may have been added on another
        // screen.
        super.onRestart();
        loadFamilies();
    }

    /**
     * R.id.pager is registered but has no case, so a click on it does nothing.
     */
    @OnClick({R.id.back, R.id.addBaby, R.id.addFamilyMember, R.id.pager})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.addBaby:
                AddBabyActivity.startAddBaby(this);
                break;
            case R.id.addFamilyMember:
                ARouterConfig.Router("/my/addfamilymember_activity");
                break;
            default:
                break;
        }
    }

    private void loadAvatar(ImageView imageView, String avatarKey, int imge) {
        String url;
        // The avatar key is turned into a URL. Each slot's own default avatar serves as the
        // placeholder until the image loads.
        url = DownloadUrl.getUrl(true, avatarKey);

        Glide.with(BaseApplication.getInstances().getApplicationContext())
                .load(url)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(imge)
                .into(imageView);
    }

    private void loadMemberAvatar(ImageView imageView, MBo member) {
        boolean isMale;
        String url;
        url = DownloadUrl.getUrl(true, member.getAvatar());

        // A value of 0 picks the boy placeholder; any other value picks the girl placeholder.
        isMale = member.getS() == 0;
        int resourceId = isMale ? R.mipmap.default_avatar_boy : R.mipmap.default_avatar_girl;
        Glide.with(BaseApplication.getInstances().getApplicationContext())
                .load(url)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(resourceId)
                .into(imageView);
    }

    private View createFamilyTreeView(int babyCount) {

        View treeView = null;

        // Counts 0 and 1 share the one-baby layout, so a family with no baby still gets a tree. A
        // count outside 0–3 is logged and returns null; loadFamilies caps the count at 3 before
        // calling.
        if ((babyCount >= 0) && (babyCount <= 3)) {
            switch (babyCount) {
                case 0:
                case 1:
                    treeView = LayoutInflater.from(this).inflate(R.layout.view_relationship_familytree_one_baby, null);
                    break;
                case 2:
                    treeView = LayoutInflater.from(this).inflate(R.layout.view_relationship_familytree_two_baby, null);
                    break;
                case 3:
                    treeView = LayoutInflater.from(this).inflate(R.layout.view_relationship_familytree_three_baby, null);
                    break;
            }
        } else {
            Log.e("TEST", "宝宝数出错!");
        }

        return treeView;
    }

    //实现家庭关系树的UI绘制
    private void bindFamilyTree(int familyTreePagerIndex) {

        // The view, the capped baby count and the family are all read at the same index of the
        // parallel lists.
        View treeView = familyViews.get(familyTreePagerIndex);

        int babyCount = babyCounts.get(familyTreePagerIndex);

        List<RelativeLayout> familyTreeNodes = new ArrayList<>();
        // Every tree layout must contain these seven ids. baby_two and baby_three are looked up
        // only when the count says the inflated layout has them.
        RelativeLayout grandpanode_one = (RelativeLayout) treeView.findViewById(R.id.grandpanode_one);
        RelativeLayout grandpanode_two = (RelativeLayout) treeView.findViewById(R.id.grandpanode_two);
        RelativeLayout grandpanode_three = (RelativeLayout) treeView.findViewById(R.id.grandpanode_three);
        RelativeLayout grandpanode_four = (RelativeLayout) treeView.findViewById(R.id.grandpanode_four);
        RelativeLayout father_one = (RelativeLayout) treeView.findViewById(R.id.father_one);
        RelativeLayout father_two = (RelativeLayout) treeView.findViewById(R.id.father_two);
        RelativeLayout baby_one = (RelativeLayout) treeView.findViewById(R.id.baby_one);

        familyTreeNodes.add(grandpanode_one);
        familyTreeNodes.add(grandpanode_two);
        familyTreeNodes.add(grandpanode_three);
        familyTreeNodes.add(grandpanode_four);
        familyTreeNodes.add(father_one);
        familyTreeNodes.add(father_two);
        familyTreeNodes.add(baby_one);
        // Seven is six adult slots plus the first baby. Each extra baby adds one, so a count of 3
        // gives 9 slots.
        int familyMemberCount_inTree = 7;//图中最多能显示的成员，爷爷奶奶等爸爸妈妈加宝宝

        if (babyCount > 1) {
            RelativeLayout baby_two = (RelativeLayout) treeView.findViewById(R.id.baby_two);
            familyTreeNodes.add(baby_two);
            familyMemberCount_inTree += 1;

        }
        if (babyCount > 2) {
            RelativeLayout baby_three = (RelativeLayout) treeView.findViewById(R.id.baby_three);
            familyTreeNodes.add(baby_three);
            familyMemberCount_inTree += 1;
        }

        //把成员信息显示到对应的布局里
        FamilyInfoBo family = families.get(familyTreePagerIndex);
        List<MBo> familyMembers = new ArrayList<>();
        familyMembers.add(getMember(family, MemberType.kGrandPa));//爷爷
        familyMembers.add(getMember(family, MemberType.kGrandMa));//奶奶
        familyMembers.add(getMember(family, MemberType.kMaternalGrandPa));//姥爷
        familyMembers.add(getMember(family, MemberType.kMaternalGrandMa));//姥姥
        familyMembers.add(getMember(family, MemberType.kFather));//爸爸
        familyMembers.add(getMember(family, MemberType.kMother));//妈妈

        //绘制爷爷 奶奶 姥爷 姥姥 爸爸 妈妈
        for (int i = 0; i < 6; i++) {
            // Each node's children are read by fixed position: 0 is the flag, 1 the avatar and 4
            // the relation label. Reordering children in the layouts breaks these casts.
            ImageView flag = (ImageView) familyTreeNodes.get(i).getChildAt(0);
            ImageView avatar = (ImageView) familyTreeNodes.get(i).getChildAt(1);
            TextView relationName = (TextView) familyTreeNodes.get(i).getChildAt(4);
            avatar.setImageResource(defaultAvatars[i]);
            relationName.setText(relationNames[i]);
            MBo member = familyMembers.get(i);
            // A member counts as absent when it is missing or has id 0; tapping such a node offers
            // to go to the invite screen.
            if (member == null || member.getI() == 0) {//不存在
                flag.setImageResource(flagIcons[0]);
                familyTreeNodes.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(MyFamilyActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("成员不存在，是否去邀请？");
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ARouterConfig.Router("/my/addfamilymember_activity");
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                });

            } else {//存在
                flag.setImageResource(flagIcons[1]);
                // No avatar keeps the default resource set just above.
                if (!TextUtils.isEmpty(member.getAvatar())) {
                    loadAvatar(avatar, member.getAvatar(), defaultAvatars[i]);
                }
                // Present members get a click listener that does nothing.
                familyTreeNodes.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        //绘制宝宝
        List<MBo> babies = FamilyInfoManager.getChildList(families.get(familyTreePagerIndex));
        // Two bounds limit this loop: the slot count and the baby list. With five babies the count
        // was capped at 3, so slots 6–8 show the first three. With no babies the loop does not
        // run, and the baby_one node keeps its layout defaults.
        for (int i = 6; i < familyMemberCount_inTree && i - 6 < babies.size(); i++) {
            ImageView flag = (ImageView) familyTreeNodes.get(i).getChildAt(0);
            ImageView avatar = (ImageView) familyTreeNodes.get(i).getChildAt(1);
            TextView relationName = (TextView) familyTreeNodes.get(i).getChildAt(4);

            MBo baby = babies.get(i - 6);
            flag.setImageResource(flagIcons[1]);
            loadMemberAvatar(avatar, baby);

            relationName.setText(baby.getN());
        }
    }

    /**
     * 加载家庭信息
     */
    private void loadFamilies() {

        // Only the current family decides whether the tree area is shown. A null family or one
        // with id 0 hides it and shows a toast.
        FamilyInfoBo currFamily = FamilyInfoManager.getFamilyInfo(this);
        if (currFamily == null || currFamily.getI() == 0) {
            familyTree.setVisibility(View.GONE);
            ToastUtils.showToast(this, "^v^你还没有添加宝宝哦~", Toast.LENGTH_LONG);
        } else {
            familyTree.setVisibility(View.VISIBLE);
        }

        // Pager children are removed before the lists are cleared and rebuilt.
        pager.removeAllViews();

        familyViews.clear();
        familyNames.clear();
        babyCounts.clear();
        families.clear();

        for (FamilyInfoBo family : FamilyInfoManager.getAllFamilys(this)) {
            // Families that are null, have id 0, or do not list the user get no page and no entry
            // in any of the lists.
            if (family == null || family.getI() == 0) {
                continue;
            }
            String familyName = getRelationName(family, UserInfoManager.getLoginedUserId(this));
            if (familyName.equals("")) { //找不到成员信息了
                continue;
            }
            families.add(family);

            //家庭树布局
            LinearLayout FamilyTreeLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_family_tree_layout, null);
            // Capped at 3 because only three tree layouts exist; bindFamilyTree then shows at most
            // three babies.
            int babyCount = FamilyInfoManager.getChildList(family).size();
            if (babyCount > 3) {
                babyCount = 3;
            }
            babyCounts.add(babyCount);
            View FamilyTreeView = createFamilyTreeView(babyCount);

            FamilyTreeLayout.addView(FamilyTreeView);
            familyViews.add(FamilyTreeLayout);

            // Naming works in three steps. If the user is the dad or mom, the page is the user's
            // own family. Otherwise, with no babies, it is named after the father, then the
            // mother, then a generic label. Otherwise it is named after the first child. For
            // example, a grandparent in a family whose first child is named X sees "X的家庭".
            if (familyName.equals(BaseApplication.getInstances().getString(R.string.dad)) || familyName.equals(BaseApplication.getInstances().getString(R.string.mom))) {
                familyNames.add("我的家庭");
            } else if (FamilyInfoManager.getChildList(family).size() == 0) { //没有宝宝
                MBo dad = getMember(family, MemberType.kFather);
                MBo mom = getMember(family, MemberType.kMother);
                if (dad != null && dad.getI() != 0) {//爸爸存在
                    familyNames.add(dad.getN() + "的家庭");
                } else if (mom != null && mom.getI() != 0) {//妈妈存在
                    familyNames.add(mom.getN() + "的家庭");
                } else {
                    familyNames.add("其他家庭");
                }
            } else {
                familyNames.add(FamilyInfoManager.getChildList(family).get(0).getN() + "的家庭");
            }
        }

        // Left blank when no family passed the filters, because the list is then empty.
        String startFamilyName = familyNames.isEmpty() ? "" : familyNames.get(0);//切换到第一个家庭
        familyName.setText(startFamilyName == null ? "" : startFamilyName);

        //绑定家庭树UI
        bindAllFamilyTrees();

        //刷新家庭树
        pagerAdapter.notifyDataSetChanged();
    }

    private void bindAllFamilyTrees() {
        // Runs after the lists are complete, binding each page by its index.
        for (int i = 0; i < familyViews.size(); i++) {
            bindFamilyTree(i);
        }
    }

    /**
     * The family's members and family friends, as the family info lists them.
     */
    private static List<MBo> getMembers(FamilyInfoBo family) {
        // Members come first, then family friends. A null list is skipped, so the result may be
        // empty but is never null.
        List<MBo> members = new ArrayList<>();
        if (family.getM() != null) members.addAll(family.getM());
        if (family.getFf() != null) members.addAll(family.getFf());
        return members;
    }

    /**
     * The first member of this relation in the family, or null.
     */
    private static MBo getMember(FamilyInfoBo family, MemberType type) {
        return FamilyInfoManager.getMByMt(getMembers(family), type.toInt());
    }

    /**
     * The user's relation in the family ("爸爸", "爷爷"...), or "" when the user is not in it.
     */
    private String getRelationName(FamilyInfoBo family, long userId) {
        // -1 means the user is not in the family; it maps to "", and loadFamilies uses "" to drop
        // that family.
        int mt = FamilyInfoManager.getMMtById(getMembers(family), userId);
        return mt == -1 ? "" : MemberType.valueOf(mt).toName(this);
    }
}
