/*
 * Shows one family as a tree of tappable nodes: four grandparents, two parents and up to three
 * babies, in a layout chosen by the baby count. setFamily must run before onCreateView, because
 * the baby count it stores picks the layout. onActivityCreated then fills the data arrays, finds
 * the node views and binds them, all in one shared node order: 0–3 grandparents, 4–5 parents, 6–8
 * babies. Tapping a filled node loads visit info and opens that person's page. Tapping an empty
 * elder node in the user's own family starts an invite, either directly or through an action
 * sheet. Avatar downloads register listeners that are dropped when the view is destroyed.
 */
package cn.bridaren.shuidi.ui.main.relationship;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.SDImageView;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.avatar.AvatarManager;
import cn.bridaren.shuidi.background.avatar.DefaultAvatar;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.child.MyChildInfo;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.ui.account.prepare.ActivityInputBabyInfo;
import cn.bridaren.shuidi.ui.main.ActivityMainTab;
import cn.bridaren.shuidi.ui.relationship.ActivityInviteFamilyByFriends;
import cn.bridaren.shuidi.ui.relationship.ActivityInviteFamilyOrFriend;
import cn.bridaren.shuidi.ui.relationship.family.ActivityChildInfoShow;
import cn.bridaren.shuidi.ui.relationship.family.ActivityFamilyFriendInfo;
import cn.bridaren.shuidi.ui.relationship.family.ActivityFamilyMemberInfo;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FragmentFamilyTree extends Fragment implements View.OnClickListener, SDEditSheet.OnEditItemSelectedListener {
	
	public static final int sGrandpaNodeWidth = 56;
	/**
	 * Default labels, indexed like the nodes; its nine entries cover the largest node count, which
	 * is nine.
	 */
	private static final String[] mDefaultNames = {"爷爷", "奶奶", "外公", "外婆", "爸爸","妈妈", "宝宝", "宝贝二", "宝贝三"};
	/**
	 * Flag images: index 0 for an empty node, index 1 for a node that holds a person.
	 */
	private static final int[] mSelectPics = {R.drawable.familytree_flag_normal, R.drawable.familytree_flag_selection};
	/**
	 * Tags of the action sheet items, handed back to onEditItemSelected when the user picks one.
	 */
	private static final int kTagCancel = 10;
	private static final int kTagInvite = 11;
	
	private static final int kTagSelectFriends = 12;
	
	private LayoutInflater mInflater;
	
	//家庭
	private Family mFamily;
	//宝宝数
	private int mBabyCount;
	//邀请类型
	private ActivityInviteFamilyOrFriend.InviteType type;
	//四个爷爷成员
	private Family.FamilyFriend[] mGrandFamilyers;
	//父母
	private Family.FamilyMember[] mFatherFamilyers;
	//宝宝
	private MyChildInfo[] mChildren;
	//布局控件
	private ViewFamilyTreeNode[] mNodes;
	//布局主view
	private ViewGroup mMainView;
	
	//宿主Activity
	private Activity activity;
	
	/**
	 * Caps the stored count at 3 because only one-, two- and three-baby layouts exist. A null
	 * family leaves mFamily as it was, records an analytics event and forces the count to 0.
	 */
	public void setFamily(Family family) {
		if (family == null) {
			Log.e("TEST", "获取的family为null!");
			MobclickAgent.onEvent(activity, "null_family");
			mBabyCount = 0;
		} else {
			mFamily = family;
			mBabyCount = Math.min(mFamily.myChildCount(), 3);
		}
	}
	/**
	 * Static so the static onBackPressed can reach the sheet while it is open; it is set only when
	 * onClick shows the sheet.
	 */
	private static SDEditSheet sActionSheet;
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// Kept for getChildView, which inflates the tree variant during onCreateView.
		mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once per fragment instance; its three items report back through onEditItemSelected
		// with the tags above.
		actionSheet = new SDEditSheet(ActivityMainTab.activityMainTab(), this);
		actionSheet.addEditItem("去邀请", kTagInvite, SDEditSheet.EditType.kNone);
		actionSheet.addEditItem("从亲友中选择", kTagSelectFriends, SDEditSheet.EditType.kNone);
		actionSheet.addEditItem("取消", kTagCancel, SDEditSheet.EditType.kCancelAction);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The page is inflated without a parent and the tree variant is appended to it, so later
		// findViewById calls on mMainView also reach the node views.
		mMainView = (ViewGroup) inflater.inflate(R.layout.fragment_relationship_familytree_page, null);
		View view = this.getChildView(mBabyCount);
		mMainView.addView(view);
		return mMainView;
	}
	
	@SuppressWarnings("deprecation")
	private View getChildView(int babyCount) {
		View view = null;
		if (babyCount >= 0 && babyCount <= 3) {
			switch (babyCount) {
			case 0:
			case 1: {
				view = mInflater.inflate(R.layout.view_relationship_familytree_one_baby, null);
			}
				break;
			case 2: {
				view = mInflater.inflate(R.layout.view_relationship_familytree_two_baby, null);
			}
				break;
			case 3: {
				view = mInflater.inflate(R.layout.view_relationship_familytree_three_baby, null);
			}
				break;
			}
		} else {
			Log.e("TEST", "宝宝数出错!");
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: initDatas creates the node array, getViews fills in its views, and
		// initViews reads those views.
		this.initDatas();
		this.getViews();
		this.initViews();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending avatar listeners so a late download no longer writes into views of the
		// destroyed hierarchy.
		unregisterAvatarDownloadListeners();
	}
	private void initDatas() {
		type = ActivityInviteFamilyOrFriend.InviteType.kCommon;
		mGrandFamilyers = new Family.FamilyFriend[4];
		mChildren = new MyChildInfo[3];
		mFatherFamilyers = new Family.FamilyMember[2];
		if (mFamily != null) {
			// Copies people into slots in node order; all three child slots are read whatever the
			// baby count is.
			mGrandFamilyers[0] = mFamily.grandPa();
			mGrandFamilyers[1] = mFamily.grandMa();
			mGrandFamilyers[2] = mFamily.maternalGrandPa();
			mGrandFamilyers[3] = mFamily.maternalGrandMa();
			
			mFatherFamilyers[0] = mFamily.father();
			mFatherFamilyers[1] = mFamily.mother();
			
			mChildren[0] = mFamily.myChildAt(0);
			mChildren[1] = mFamily.myChildAt(1);
			mChildren[2] = mFamily.myChildAt(2);
		} else {
			mGrandFamilyers[0] = null;
			mGrandFamilyers[1] = null;
			mGrandFamilyers[2] = null;
			mGrandFamilyers[3] = null;
			
			mFatherFamilyers[0] = null;
			mFatherFamilyers[1] = null;
			
			mChildren[0] = null;
			mChildren[1] = null;
			mChildren[2] = null;
		}
		// A count of 0 still needs seven nodes for the placeholder baby slot. Otherwise there are
		// six elder nodes plus one per baby, e.g. two babies give eight nodes.
		if (mBabyCount == 0) {
			mNodes = new ViewFamilyTreeNode[7];
		} else {
			mNodes = new ViewFamilyTreeNode[mBabyCount + 6];
		}
		for (int i = 0; i < mNodes.length; ++i) {
			mNodes[i] = new ViewFamilyTreeNode();
			mNodes[i].tag = mDefaultNames[i];
			mNodes[i].bInvite = false;
		}
	}
	
	private final void getViews() {
		// Nodes are found by fixed ids; the second and third baby ids exist only in the larger
		// layouts, so those lookups are guarded by the count.
		mNodes[0].relaNode = (RelativeLayout)mMainView.findViewById(R.id.grandpanode_one);
		mNodes[1].relaNode = (RelativeLayout)mMainView.findViewById(R.id.grandpanode_two);
		mNodes[2].relaNode = (RelativeLayout)mMainView.findViewById(R.id.grandpanode_three);
		mNodes[3].relaNode = (RelativeLayout)mMainView.findViewById(R.id.grandpanode_four);
		
		mNodes[4].relaNode = (RelativeLayout)mMainView.findViewById(R.id.father_one);
		mNodes[5].relaNode = (RelativeLayout)mMainView.findViewById(R.id.father_two);
		
		mNodes[6].relaNode = (RelativeLayout)mMainView.findViewById(R.id.baby_one);
		int nodeCount = 7;
		if (mBabyCount > 1) {
			mNodes[7].relaNode = (RelativeLayout)mMainView.findViewById(R.id.baby_two);
			nodeCount = 8;
		}
		if (mBabyCount > 2) {
			mNodes[8].relaNode = (RelativeLayout)mMainView.findViewById(R.id.baby_three);
			nodeCount = 9;
		}
		
		// Each node container must hold the flag at child 0, the avatar at child 1 and the name at
		// child 4; reordering the node layout would break these casts or bind the wrong views.
		for (int i = 0; i < nodeCount; ++i) {
			mNodes[i].ivFlag = (ImageView)mNodes[i].relaNode.getChildAt(0);
			mNodes[i].ivAvatar = (SDImageView)mNodes[i].relaNode.getChildAt(1);
			mNodes[i].tvName = (TextView)mNodes[i].relaNode.getChildAt(4);
		}
	}
	private final void initViews() {
		initNodes();
		for (int i = 0; i < mNodes.length; ++i) {
			final int position = i;
			// The fragment handles every node click itself and tells the nodes apart by view id in
			// getClickPosition.
			mNodes[i].relaNode.setOnClickListener(this);
			mNodes[i].relaNode.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Lets the parent keep intercepting touches, so an enclosing container can
					// still take over the gesture; returning false leaves normal click handling in
					// place.
					mNodes[position].relaNode.getParent().requestDisallowInterceptTouchEvent(false);
					return false;
				}
			});
		}	
	}
	@SuppressWarnings("deprecation")
	private void initNodes() {
		// Placeholder avatars in node order 0–6; only slot 6 ever needs a baby placeholder.
		SDBitmap[] defaultAvatars = {
				AvatarManager.getDefaultAvatar(DefaultAvatar.Type.kGrandPa).getBitmap(),
				AvatarManager.getDefaultAvatar(DefaultAvatar.Type.kGrandMa).getBitmap(),
				AvatarManager.getDefaultAvatar(DefaultAvatar.Type.kMaternalGrandPa).getBitmap(),
				AvatarManager.getDefaultAvatar(DefaultAvatar.Type.kMaternalGrandMa).getBitmap(),
				AvatarManager.getDefaultAvatar(DefaultAvatar.Type.kFather).getBitmap(),AvatarManager.getDefaultAvatar(DefaultAvatar.Type.kMother).getBitmap(),
				AvatarManager.getDefaultAvatar(DefaultAvatar.Type.kBoy).getBitmap(),};
		
		for (int i = 0; i < 4; ++i) {
			mNodes[i].tvName.setText(mDefaultNames[i]);
			if (mGrandFamilyers[i] == null) {
				mNodes[i].ivFlag.setImageResource(mSelectPics[0]);
				mNodes[i].ivAvatar.setSdBitmap(defaultAvatars[i]);;
			} else {
				// bInvite marks a node that holds a person; onClick uses it to open that person's
				// info instead of the invite flow.
				mNodes[i].bInvite = true;
				mNodes[i].ivFlag.setImageResource(mSelectPics[1]);
				this.initAvatar(mNodes[i].ivAvatar, mGrandFamilyers[i].avatar());
			}
		}
		for (int i = 4; i < 6; ++i) {
			mNodes[i].tvName.setText(mDefaultNames[i]);
			if (mFatherFamilyers[i - 4] == null) {
				mNodes[i].ivFlag.setImageResource(mSelectPics[0]);
				mNodes[i].ivAvatar.setSdBitmap(defaultAvatars[i]);;
			} else {
				mNodes[i].bInvite = true;
				mNodes[i].ivFlag.setImageResource(mSelectPics[1]);
				this.initAvatar(mNodes[i].ivAvatar, mFatherFamilyers[i - 4].avatar());
			}
		}
		
		// With no baby, slot 6 keeps a placeholder and stays unmarked, and tapping it leads to
		// baby entry.
		if (mBabyCount == 0) {
			mNodes[6].ivAvatar.setSdBitmap(defaultAvatars[6]);;
			mNodes[6].tvName.setText(mDefaultNames[6]);
			mNodes[6].ivFlag.setImageResource(mSelectPics[0]);
		} else {
			// For example, two babies fill nodes 6 and 7 from mChildren[0] and mChildren[1]; a
			// null or empty name falls back to the default label.
			for (int i = 6; i < mBabyCount + 6; ++i) {
				mNodes[i].bInvite = true;
				mNodes[i].ivFlag.setImageResource(mSelectPics[1]);
				this.initAvatar(mNodes[i].ivAvatar, mChildren[i - 6].babyAvatar());
				String name = mChildren[i - 6].name();
				if (name == null || name.equals("")) {
					mNodes[i].tvName.setText(mDefaultNames[i]);
				} else {
					mNodes[i].tvName.setText(name);
				}
			}
		}
	}
	/**
	 * On a successful download, sets the finished bitmap on its view; on failure it shows the
	 * returned message in a long toast. It keeps the avatar so it can be unregistered later.
	 */
	class AvatarListener implements Avatar.AvatarDownloadListener{
		private SDImageView ivAvatar;
		public AvatarListener(SDImageView ivAvatar, Avatar avatar){
			this.ivAvatar = ivAvatar;
			mAvatar = avatar;
		}
		private final Avatar mAvatar;
		@Override
		public void onAvatarDownloadFinish(boolean res, String tips) {
			if (res) {
				ivAvatar.setSdBitmap(mAvatar.getBitmap());
			}else {
				Toast.makeText(activity, tips, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Every listener registered by initAvatar, kept so onDestroyView can unregister them all.
	 */
	private final ArrayList<AvatarListener> avatarListeners = new ArrayList<>();
	private void initAvatar(SDImageView ivAvatar, Avatar avatar) {
		// A bitmap that is already loaded is shown at once; otherwise the view keeps its current
		// image until the listener fires.
		SDBitmap bitmap = avatar.getBitmap();
		if(bitmap != null){
			ivAvatar.setSdBitmap(bitmap);
		}else{
			AvatarListener listener = new AvatarListener(ivAvatar, avatar);
			avatarListeners.add(listener);
			// The listener is registered before the download starts, so the finish callback has a
			// listener to reach.
			avatar.registerAvatarDownloadListener(listener);
			avatar.download();
		}
	}
	private void unregisterAvatarDownloadListeners(){
		for (AvatarListener listener : avatarListeners) {
			listener.mAvatar.unregisterAvatarDownloadListener(listener);
		}
		avatarListeners.clear();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Without a family no node can act, so every tap just shows an error toast.
		if (mFamily == null){
			Toast.makeText(activity, "发生错误了 这里不该出现", Toast.LENGTH_SHORT).show();
		} else {
			// getClickPosition also stores the invite type for elder nodes, which a later sheet
			// choice reads.
			final ResultHolder holder = this.getClickPosition(v);
			if (holder.iMyPosition == 6) {
				// With no baby, only the owner of the family is sent to add one; other viewers get
				// a toast instead.
				if (mBabyCount == 0) {
					if (mFamily.isMine()) {
						Intent intent = new Intent(activity, ActivityInputBabyInfo.class);
						this.startActivity(intent);
					} else {
						Toast.makeText(activity, "宝宝已被删除", Toast.LENGTH_SHORT).show();
					}
				} else {
					gotoShowBabyInfo(mChildren[0]);
				}
			}else if(holder.iMyPosition == 7){
				gotoShowBabyInfo(mChildren[1]);
			}else if(holder.iMyPosition == 8){
				gotoShowBabyInfo(mChildren[2]);
			} else if (mNodes[holder.iMyPosition].bInvite) {
				if (holder.iMyPosition < 4) {
					SDProgressHUD.showProgressHUB(activity);
					mGrandFamilyers[holder.iMyPosition].getFriendVisitInfo(mFamily, mGrandFamilyers[holder.iMyPosition], new Family.OnGetFamilyFriendVisitInfoListener() {

						@Override
						public void notifyResult(boolean res, String tips) {
							SDProgressHUD.dismiss(activity);
							if (res) {
								ActivityFamilyFriendInfo.open(activity, mFamily, mGrandFamilyers[holder.iMyPosition]);
							} else {
								Toast.makeText(ShuiDi.instance(), "获取访问信息失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else if (holder.iMyPosition < 6) {
					SDProgressHUD.showProgressHUB(activity);
					mFatherFamilyers[holder.iMyPosition - 4].getMemberVisitInfo(mFamily, mFatherFamilyers[holder.iMyPosition - 4], new Family.OnGetFamilyMemberVisitInfoListener() {
						
						@Override
						public void notifyResult(boolean res, String tips) {
							SDProgressHUD.dismiss(activity);
							if (res) {
								ActivityFamilyMemberInfo.open(activity, mFamily, mFatherFamilyers[holder.iMyPosition - 4]);
							} else {
								Toast.makeText(ShuiDi.instance(), "获取访问信息失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			} else {
				// An empty elder node invites only in the user's own family. With no friends there
				// is nothing to pick from, so the invite page opens directly; otherwise the sheet
				// lets the user choose.
				if (mFamily.isMine()) {
					if (ShuiDi.instance().getFriendManager().friendList().itemCount() == 0) {
						ActivityInviteFamilyOrFriend.open(activity, type);
					} else  {
						// Recorded so that a back press can be routed to the open sheet.
						sActionSheet = actionSheet;
						actionSheet.show();
					}
				}
			}
		}
	}
	
	private void gotoShowBabyInfo(final ChildInfo childInfo) {
		// Visit info is fetched before the page opens; unlike elder nodes, no progress HUD is
		// shown while waiting.
		childInfo.getBabyVisitInfo(childInfo, new ChildInfo.OnGetBabyVisitInfoListener() {
			
			@Override
			public void notifyResult(boolean res, String tips) {
				if (res) {
					ActivityChildInfoShow.open(activity, mFamily, childInfo);
				} else {
					Toast.makeText(ShuiDi.instance(), "获取访问信息失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private ResultHolder getClickPosition(View v) {
		// Maps the tapped view id to a node index and, for elder nodes, to the matching invite
		// type; baby ids leave the type unchanged.
		ResultHolder holder = new ResultHolder();
		switch (v.getId()) {
		case R.id.grandpanode_one:{
			type = ActivityInviteFamilyOrFriend.InviteType.kGrandPa;
			holder.iMyPosition = 0;
		}
			break;
		case R.id.grandpanode_two: {
			type = ActivityInviteFamilyOrFriend.InviteType.kGrandMa;
			holder.iMyPosition = 1;
		}
			break;
		case R.id.grandpanode_three: {
			type = ActivityInviteFamilyOrFriend.InviteType.kMaternalGrandPa;
			holder.iMyPosition = 2;
		}
			break;
		case R.id.grandpanode_four: {
			type = ActivityInviteFamilyOrFriend.InviteType.kMaternalGrandMa;
			holder.iMyPosition = 3;
		}
			break;			
		case R.id.father_one: {
			type = ActivityInviteFamilyOrFriend.InviteType.kFather;
			holder.iMyPosition = 4;
		}
			break;
		case R.id.father_two: {
			type = ActivityInviteFamilyOrFriend.InviteType.kMother;
			holder.iMyPosition = 5;
		}
			break;			
		case R.id.baby_one: {
			holder.iMyPosition = 6;
		}
			break;
		case R.id.baby_two: {
			holder.iMyPosition = 7;
		}
			break;
		case R.id.baby_three: {
			holder.iMyPosition = 8;
		}
			break;
		}
		return holder;
	}
	class ResultHolder {
		int iMyPosition; //返回的点击位置索引
	}

	@Override
	public void onEditItemSelected(int tag) {
		switch (tag) {
		case kTagInvite:
			ActivityInviteFamilyOrFriend.open(activity, type);
			break;
		case kTagSelectFriends:
			ActivityInviteFamilyByFriends.open(activity, type);
			break;
		}
	}
	private SDEditSheet actionSheet;
	/**
	 * For the host's back-key handling: it forwards the press to a sheet shown from this fragment
	 * and returns the sheet's answer. It then forgets the sheet so later presses are not routed to
	 * it, and returns false when no sheet is recorded.
	 */
	public static boolean onBackPressed() {
		boolean ret = false;
		if (sActionSheet != null) {
			ret = sActionSheet.onBackPressed();
			sActionSheet = null;
		}
		return ret;
	}
}
