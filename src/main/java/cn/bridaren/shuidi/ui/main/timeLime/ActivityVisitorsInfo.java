/*
 * Lists the family's visitors in a RefreshList, with an optional header the user can close, and
 * opens a detail screen for the visitor tapped. The adapter reads the list that getVisitors()
 * returns in onCreate. Taps branch on visitor type. Family members and family friends load visit
 * info asynchronously and open their screen only on success. Type 0 refreshes the friend list and
 * opens the friend screen from the update callback. Each request that starts shows a progress HUD,
 * which its callback dismisses.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.cydevex.ui.widget.list.RefreshList;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.base.BaseList;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.background.relationship.family.FamilyVisitor;
import cn.bridaren.shuidi.background.relationship.family.MyFamily;
import cn.bridaren.shuidi.background.relationship.friend.FriendInfo;
import cn.bridaren.shuidi.background.relationship.friend.FriendList;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.relationship.family.ActivityFamilyFriendInfo;
import cn.bridaren.shuidi.ui.relationship.family.ActivityFamilyMemberInfo;
import cn.bridaren.shuidi.ui.relationship.friend.ActivityFriendSimpleInfo;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.ArrayList;

public class ActivityVisitorsInfo extends ActivityClearDrawables implements View.OnClickListener
,AdapterView.OnItemClickListener{
    private NavigationBar navigationBar;
    private RefreshList list;
    /**
     * Backs the adapter directly. Rows are read from it by position.
     */
    private ArrayList<FamilyVisitor> items;
    private VisitorListAdapter adapter;
    /**
     * Tag set on the header view so that onItemClick can tell a header tap from a visitor row.
     */
    private static final String tagKey = "Header";
    /**
     * Preference key. A stored true means the user has closed the header, despite the key's
     * wording.
     */
    private static String isShowVisitorListHeader = "is_show_visitor_list_header";

    public static void open(Activity activity){
        Intent intent = new Intent(activity,ActivityVisitorsInfo.class);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the adapter is created and set, because getCount reads items.
        items = ShuiDi.instance().getFamilyManager().getVisitors();
        adapter = new VisitorListAdapter();
        setContentView(R.layout.activity_visitorsinfo);
        // The views must be looked up before initViews and setListener use them.
        getViews();
        initViews();
        setListener();
    }

    private void setListener() {
        navigationBar.getLeftBn().setOnClickListener(this);
        list.setOnItemClickListener(this);
    }

    private void getViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navBar);
        list = (RefreshList)findViewById(R.id.visitorsList);
    }


    private void initViews() {
        navigationBar.setLeftBn(R.drawable.bar_icon_back_selector,"返回");
        navigationBar.setTitle("来访纪录");
        // The header is added before setAdapter so it is in the list when the adapter is attached.
        initHeader();
        list.setAdapter(adapter);
    }

    /**初始化列表头**/
    private void initHeader() {
        // Defaults to false, so the header shows until the user closes it once.
        boolean headerClosed = UserPerferences.perference().getBoolean(isShowVisitorListHeader, false);
        if(!headerClosed){
            final View header = View.inflate(ActivityVisitorsInfo.this,R.layout.view_visitorlist_header,null);
            header.setTag(tagKey);
            View view = header.findViewById(R.id.close);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saves the closed state with commit and removes the header at once. Later
                    // visits skip the inflate entirely.
                    UserPerferences.perference().edit().putBoolean(isShowVisitorListHeader,true).commit();
                    list.removeHeaderView(header);
                }
            });
            list.addHeaderView(header);
        }
    }



    @Override
    public void onClick(View view) {
        if(view == navigationBar.getLeftBn()){
            finish();
        }
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // Only the header carries tagKey, so a tap on it is ignored here.
        String flagString = (String)view.getTag();
        if(flagString!=null&&flagString.equals(tagKey)){
            return;
        }
        // Every other row comes from VisitorListAdapter.getView, which always returns a
        // ViewVisitorInfo.
        ViewVisitorInfo viewVisitorInfo = (ViewVisitorInfo) view;
        if(viewVisitorInfo.familyVisitor == null){
            return;
        }
        FamilyVisitor visitor = viewVisitorInfo.familyVisitor;
        final MyFamily family = ShuiDi.controller().getMyFamily();
        // types 1 and 2 are family members, 0 is a friend, others are family friends
        if(visitor.getType() == 1 || visitor.getType() == 2){
            // Looks up the member using the visitor's type value. If no member is found, nothing
            // happens and no HUD is shown.
            Family.FamilyMember member = family.getMember(visitor.getType());
            if(member != null) {
                SDProgressHUD.showProgressHUB(this);
                // A final copy is needed because the anonymous callback below cannot capture the
                // non-final local.
                final Family.FamilyMember finalMember = member;
                member.getMemberVisitInfo(family, member, new Family.OnGetFamilyMemberVisitInfoListener() {
                    @Override
                    public void notifyResult(boolean res, String tips) {
                        if (res) {
                            ActivityFamilyMemberInfo.open(ActivityVisitorsInfo.this, family, finalMember);
                        } else {
                            Toast.makeText(ActivityVisitorsInfo.this, "获取访问信息失败！", Toast.LENGTH_SHORT).show();
                        }
                        SDProgressHUD.dismiss(ActivityVisitorsInfo.this);
                    }
                });
            }
        }
        else if(visitor.getType() == 0){
            final long id = visitor.getUid();
            final FriendList friendList = ShuiDi.controller().getFriendManager().friendList();
            SDProgressHUD.showProgressHUB(this);
            // A one-shot listener that removes itself on the first update. It opens the friend
            // screen only if the id is in the refreshed list; otherwise it just closes the HUD
            // with no message.
            friendList.registerOnListUpdateListener(new BaseList.OnListUpdateListener() {
                @Override
                public void onListUpdate() {
                    FriendInfo friendInfo = null;
                    if(friendList.getFriendWithID(id)!=null) {
                        friendInfo = friendList.getFriendWithID(id);
                    }
                    if(friendInfo != null){
                        ActivityFriendSimpleInfo.open(ActivityVisitorsInfo.this,friendInfo);
                    }
                    friendList.unregisterOnListUpdateListener(this);
                    SDProgressHUD.dismiss(ActivityVisitorsInfo.this);
                }
            });
            // Starts the refresh only after the listener is registered, so the update callback
            // cannot be missed.
            friendList.update();
        }
        else{
            // Any type other than 0, 1 or 2 is looked up as a family friend. A null result does
            // nothing.
            Family.FamilyFriend familyFriend = family.getFriend(visitor.getType());
            if(familyFriend!=null) {
                SDProgressHUD.showProgressHUB(this);
                final Family.FamilyFriend finalFamilyFriend = familyFriend;
                familyFriend.getFriendVisitInfo(family, familyFriend, new Family.OnGetFamilyFriendVisitInfoListener() {
                    @Override
                    public void notifyResult(boolean res, String tips) {
                        if(res) {
                            ActivityFamilyFriendInfo.open(ActivityVisitorsInfo.this, family, finalFamilyFriend);
                        }
                        else{
                            Toast.makeText(ActivityVisitorsInfo.this,"获取访问信息失败！",Toast.LENGTH_SHORT).show();
                        }
                        SDProgressHUD.dismiss(ActivityVisitorsInfo.this);
                    }
                });
            }
        }
    }

    private class VisitorListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. onItemClick works from the row view instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are rebound to the new visitor in place. A fresh ViewVisitorInfo is
            // built only when there is nothing to reuse.
            if(view != null){
                ViewVisitorInfo viewVisitorInfo = (ViewVisitorInfo) view;
                viewVisitorInfo.updateViews(items.get(i));
                return viewVisitorInfo;
            }
            else{
                return new ViewVisitorInfo(ActivityVisitorsInfo.this,items.get(i));
            }
        }
    }
}
