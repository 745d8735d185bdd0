/*
 * Shows a fixed six-row list of family roles, marks each as invited or not from the current user's
 * family, and lists the uninvited roles first. onCreate builds all data (labels, flags,
 * re-sorting, credit text, adapter) before it looks up the views and attaches the adapter. Tapping
 * an uninvited row stores the matching invite type in the shared type field and shows an action
 * sheet. The sheet's two invite options open different invite screens with the same request code,
 * and a RESULT_OK reply to that code closes this activity.
 */
package cn.bridaren.shuidi.ui.main.relationship;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.cydevex.ui.widget.ListViewFixed;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.credit.creditrule.CreditRuleManager;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.relationship.ActivityInviteFamilyByFriends;
import cn.bridaren.shuidi.ui.relationship.ActivityInviteFamilyOrFriend;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;

import java.util.ArrayList;

public class ActivityInviteFamilyer extends ActivityClearDrawables implements SDEditSheet.OnEditItemSelectedListener, View.OnClickListener {
    private NavigationBar nBar;
    private ListViewFixed lvFamilyers;

    /**
     * Tags identify the action sheet items in onEditItemSelected; kTagCancel falls into the
     * default branch, so this class takes no action for it.
     */
    private static final int kTagCancel = 10;
    private static final int kTagInvite = 11;
    private static final int kTagSelectFriends = 12;
    private SDEditSheet actionSheet;

    /**
     * Sets the flag array size, every loop bound and the adapter row count, so it must match the
     * six labels added in initFamilyerNames and the six flags set in initFamilyerInvitedFlagList.
     */
    private final int FAMILYER_NUMBER = 6;
    private CreditRuleManager creditRuleManager;

    private Family myFamily;
    private ArrayList<String> familyerNames;
    /**
     * Kept parallel to familyerNames: after resortDataList, index i in both refers to the same
     * role.
     */
    private boolean[] familyerInvitedFlagList = new boolean[FAMILYER_NUMBER];
    private String gainCreditCount;
    private FamilyerAdapter fAdapter;

    private static final int kInviteRequestCode = 101;
    private static int requestCode = kInviteRequestCode;
    /**
     * Written by a row click just before the sheet is shown and read when a sheet option is
     * chosen, so the option always uses the last tapped row.
     */
    private ActivityInviteFamilyOrFriend.InviteType type;

    public static void open(Activity ctx) {
        Intent intent = new Intent(ctx, ActivityInviteFamilyer.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_familyer);
        // initDatas must run first because initViews attaches the fAdapter it creates; getViews
        // must precede initViews, which uses the found views.
        initDatas();
        getViews();
        initViews();
    }

    private void initDatas() {
        creditRuleManager = ShuiDi.controller().getCreditRuleManager();
        myFamily = ShuiDi.controller().getMyFamily();
        familyerNames = new ArrayList<String>();
        initActionSheet();
        initFamilyerNames();
        initFamilyerInvitedFlagList();
        resortDataList();
        // Computed once, so every uninvited row shows the same credit text.
        gainCreditCount = getCreditRuleValueByType(CreditRuleManager.KCreditRuleType.kInviteFamilyer);
        fAdapter = new FamilyerAdapter();
    }

    // 初始化“去邀请”对应的ActionSheet
    private void initActionSheet() {
        actionSheet = new SDEditSheet(this, this);
        actionSheet.addEditItem("去邀请", kTagInvite, SDEditSheet.EditType.kNone);
        actionSheet.addEditItem("从亲友中选择", kTagSelectFriends, SDEditSheet.EditType.kNone);
        actionSheet.addEditItem("取消", kTagCancel, SDEditSheet.EditType.kCancelAction);
    }

    private void initFamilyerNames() {
        familyerNames.add("爷爷");
        familyerNames.add("奶奶");
        familyerNames.add("外公");
        familyerNames.add("外婆");
        familyerNames.add("爸爸");
        familyerNames.add("妈妈");
    }

    private void initFamilyerInvitedFlagList() {
        // Flag indices follow the label order in initFamilyerNames; a non-null member counts as
        // already invited.
        familyerInvitedFlagList[0] = myFamily.grandPa() != null;
        familyerInvitedFlagList[1] = myFamily.grandMa() != null;
        familyerInvitedFlagList[2] = myFamily.maternalGrandPa() != null;
        familyerInvitedFlagList[3] = myFamily.maternalGrandMa() != null;
        familyerInvitedFlagList[4] = myFamily.father() != null;
        familyerInvitedFlagList[5] = myFamily.mother() != null;
    }

    // 将未邀请的放在前面，已邀请的放到后面
    private void resortDataList() {
        // Reads the original flags, so it must run before resortFamilyerInvitedFlagList overwrites
        // them. Example: if only grandMa (1) and mother (5) exist, the indexes are [0,2,3,4],
        // flags become F,F,F,F,T,T and the labels move 1 and 5 to the end.
        ArrayList<Integer> hasNotInvitedIndexs = getHasNotInvitedIndexs();
        // Flags are rewritten rather than moved: after sorting, exactly the first size() rows are
        // uninvited.
        resortFamilyerInvitedFlagList(hasNotInvitedIndexs);
        resortFamilyerNames(hasNotInvitedIndexs);
    }

    // 遍历所有的家人，获取所有尚未邀请的家人在familyerNames中的索引
    private ArrayList<Integer> getHasNotInvitedIndexs() {
        ArrayList<Integer> indexs = new ArrayList<Integer>();
        for (int i = 0; i < FAMILYER_NUMBER; ++i) {
            if (!familyerInvitedFlagList[i]) {
                indexs.add(i);
            }
        }
        return indexs;
    }

    // 标记当前家人是否已邀请
    private void resortFamilyerInvitedFlagList(ArrayList<Integer> hasNotInvitedIndexs) {
        for (int i = 0; i < FAMILYER_NUMBER; ++i) {
            if (i < hasNotInvitedIndexs.size()) {
                familyerInvitedFlagList[i] = false;
            } else {
                familyerInvitedFlagList[i] = true;
            }
        }
    }

    // 将所有未邀请的家人对应的名字往前放，已邀请的家人对应的名字往后放
    private void resortFamilyerNames(ArrayList<Integer> hasNotInvitedIndexs) {
        // The copy is needed because the list is cleared and rebuilt from the original positions;
        // two passes keep the original relative order within each group.
        ArrayList<String> copyFamilyNames = new ArrayList<String>();
        for (String name : familyerNames) {
            copyFamilyNames.add(name);
        }
        familyerNames.clear();

        for (int i = 0; i < FAMILYER_NUMBER; ++i) {
            if (hasNotInvitedIndexs.contains(i)) {
                familyerNames.add(copyFamilyNames.get(i));
            }
        }
        for (int i = 0; i < FAMILYER_NUMBER; ++i) {
            if (!hasNotInvitedIndexs.contains(i)) {
                familyerNames.add(copyFamilyNames.get(i));
            }
        }
    }

    // 根据规则类型获取积分记录
    private String getCreditRuleValueByType(CreditRuleManager.KCreditRuleType type) {
        int value = creditRuleManager.getCreditRuleByType(type);
        // The int supplies its own minus sign, so only non-negative values get "+": 5 gives
        // "+5积分", 0 gives "+0积分", -3 gives "-3积分".
        return value >= 0 ? "+" + value + "积分" : value + "积分";
    }

    private void getViews() {
        lvFamilyers = (ListViewFixed)findViewById(R.id.listFamilyers);
        nBar = (NavigationBar)findViewById(R.id.navBar);
    }

    private void initViews() {
        lvFamilyers.setAdapter(fAdapter);
        nBar.setLeftBn(R.drawable.bar_icon_back_selector, "返回");
        nBar.getLeftBn().setOnClickListener(this);
    }

    @Override
    public void onEditItemSelected(int tag) {
        switch (tag) {
            case kTagInvite:
                actionSheet.dismiss();
                // Both options pass the same request code, so onActivityResult treats a success
                // from either screen the same way.
                ActivityInviteFamilyOrFriend.open(this, type, kInviteRequestCode);
                break;
            case kTagSelectFriends:
                actionSheet.dismiss();
                ActivityInviteFamilyByFriends.open(this, type, kInviteRequestCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the sheet is open, Back only closes it and the activity stays.
        if (actionSheet.isShowing()) {
            actionSheet.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled invite, leaves this screen open, and its flags are
        // not recomputed.
        if (resultCode == RESULT_OK && requestCode == kInviteRequestCode) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the navigation bar's left button is registered with this listener, and it
            // closes the activity.
            case R.id.bnNavbarLeft:
                finish();
                break;
            default:
                break;
        }
    }

    private class FamilyerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count is the constant, not familyerNames.size(); getItem and getItemId carry no
            // data, so rows are identified only by position.
            return FAMILYER_NUMBER;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final JumpBn jumpBn;
            // Because a recycled JumpBn keeps its earlier state, setJumpBnDisplay sets text, arrow
            // and both colours in each branch.
            if (convertView == null) {
                jumpBn = new JumpBn(ActivityInviteFamilyer.this);
            } else {
                jumpBn = (JumpBn)convertView;
            }
            setJumpBnDisplay(jumpBn, position);
            setJumpBnClickListener(jumpBn, position);

            return jumpBn;
        }

        private void setJumpBnDisplay(JumpBn jumpBn, int position) {
            if (familyerInvitedFlagList[position]) {
                jumpBn.setTitle(familyerNames.get(position));
                jumpBn.setRightText("添加成功");
                jumpBn.setRightArrowInvisible();
                // Invited rows use grey (178) text without an arrow; uninvited rows use dark (34)
                // text with the arrow.
                jumpBn.setLeftTextColor(Color.argb(255, 178, 178, 178));
                jumpBn.setRightTextColor(Color.argb(255, 178, 178, 178));
            } else {
                jumpBn.setTitle("邀请" + familyerNames.get(position));
                jumpBn.setRightArrowVisible();
                jumpBn.setRightText(gainCreditCount);
                jumpBn.setLeftTextColor(Color.argb(255, 34, 34, 34));
                jumpBn.setRightTextColor(Color.argb(255, 34, 34, 34));
            }
        }

        private void setTypeByIndex(int index) {
            // The type is chosen from the label at this position, not from the position itself,
            // because resorting moves rows; if no label matches, type keeps its previous value.
            String name = familyerNames.get(index);
            if (name.equals("爷爷")) {
                type = ActivityInviteFamilyOrFriend.InviteType.kGrandPa;
            } else if (name.equals("奶奶")) {
                type = ActivityInviteFamilyOrFriend.InviteType.kGrandMa;
            } else if (name.equals("外公")) {
                type = ActivityInviteFamilyOrFriend.InviteType.kMaternalGrandPa;
            } else if (name.equals("外婆")) {
                type = ActivityInviteFamilyOrFriend.InviteType.kMaternalGrandMa;
            } else if (name.equals("爸爸")) {
                type = ActivityInviteFamilyOrFriend.InviteType.kFather;
            } else if (name.equals("妈妈")) {
                type = ActivityInviteFamilyOrFriend.InviteType.kMother;
            }
        }

        private void setJumpBnClickListener(JumpBn jumpBn, final int position) {
            // Cleared on every bind so that a recycled view from an uninvited row becomes
            // unclickable when it shows an invited role; invited rows get no new listener.
            jumpBn.setClickable(false);
            if (!familyerInvitedFlagList[position]) {
                jumpBn.setClickable(true);
                jumpBn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the final row index captured when the view was bound.
                        setTypeByIndex(position);
                        actionSheet.show();
                    }
                });
            }
        }
    }
}
