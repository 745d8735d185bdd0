/*
 * Shows a friend's photo timeline with a header of shortcuts and an options sheet. onCreate looks
 * up the friend by the "friend id" extra and closes if there is none, then builds the views, wires
 * listeners and starts loading the photo list behind a progress HUD. The friend's photo list and
 * child list call back into this activity: a finished load updates the title and the child-switch
 * arrow or shows a retry view, list changes refresh the adapter, and child changes show or hide
 * the header. Tapping the title opens a popup of the friend's children when there is more than
 * one. onDestroy detaches both list listeners.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.data.friend.ChildListener;
import cn.bridaren.shuidi.data.friend.FriendListener;
import cn.bridaren.shuidi.data.friend.FriendManager;
import cn.bridaren.shuidi.data.media.MediaItem;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.model.child.ChildInfo;
import cn.bridaren.shuidi.ui.ActivityFavorite;
import cn.bridaren.shuidi.ui.ActivityMediaBrowser;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.album.ActivityAlbumList;
import cn.bridaren.shuidi.ui.album.ActivityBrowser;
import cn.bridaren.shuidi.ui.main.MediaItemView;
import cn.bridaren.shuidi.ui.main.PhotoAdapter;
import cn.bridaren.shuidi.ui.main.PhotoItemView;
import cn.bridaren.shuidi.ui.main.ViewInActivityMainListHeader;
import cn.bridaren.shuidi.ui.record.ActivityRecordList;
import cn.bridaren.shuidi.ui.views.LoadFailRetryListener;
import cn.bridaren.shuidi.ui.views.ViewLoadFailNew;
import cn.bridaren.shuidi.ui.widget.PopupMenuView;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;
import cn.bridaren.shuidi.ui.widget.listview.ItemClickListener;
import cn.bridaren.shuidi.ui.widget.listview.ListItemView;

import java.util.ArrayList;
import java.util.List;

public class ActivityOtherPhotos extends BaseActivity implements
		View.OnClickListener, SDEditSheet.OnEditItemSelectedListener, ChildListener, FriendListener,
		LoadFailRetryListener, ItemClickListener {
	/**
	 * Serves both as the options-sheet id for the identity edit and as the request code for the
	 * info page; a RESULT_OK under this code closes this page.
	 */
	private static final int REQ_ID_MODIFY_SHENFEN = 28;

	private long friendId;
	/**
	 * Set in onCreate; every later method assumes it is non-null, because onCreate finishes when
	 * the lookup fails.
	 */
	FriendManager friend;

	private SDNavigationBar navBar;
	/**
	 * Arrow beside the title; it is shown only after a successful load when the friend has more
	 * than one child, matching when the title opens the child popup.
	 */
	ImageView navIcon;
	private ListView listView;
	private PhotoAdapter adapter;

	private SDEditSheet optionMenu;
	private PopupMenuView popupMenu;

	private ViewInActivityMainListHeader headerView;
	private ViewLoadFailNew loadFailView;

	private void findViews() {
		listView = (ListView) findViewById(R.id.listPhoto);
		navBar = (SDNavigationBar) findViewById(R.id.navigationBar);
		loadFailView=(ViewLoadFailNew) findViewById(R.id.viewLoadFail);
	}

	/**
	 * Builds the right nav button as a FrameLayout holding the options icon, binds the adapter to
	 * the friend's photo data, adds the hidden header, and prepares the popup and the title arrow.
	 */
	private void setupViews() {
		ImageView rightIcon = new ImageView(this);
		rightIcon.setImageResource(R.drawable.ic_options);
		FrameLayout rightButton = new FrameLayout(this);
		int btnSize = getResources().getDimensionPixelSize(
				R.dimen.nav_bar_right_icon);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(btnSize,
				btnSize);
		rightButton.addView(rightIcon, lp);
		navBar.setRightButton(rightButton);

		adapter = new PhotoAdapter(this, (friend.getPhotoList().getData()));

		headerView = new ViewInActivityMainListHeader(this);
		headerView.setVisibility(View.GONE);
		// The header is added before setAdapter, which older ListView versions require; passing
		// false makes the header row itself not selectable.
		listView.addHeaderView(headerView, null, false);
		listView.setAdapter(adapter);
		popupMenu = PopupMenuView.create(this);
		popupMenu.setOnPopupMenuClickeListener(new OtherPhotosMenuClickListener(this));
		popupMenu.setOnPopupMenuShowListener(new OtherPhotosMenuShowListener(this));
		popupMenu.setMenuBackground(R.drawable.popover_background);

		navIcon = new ImageView(this);
		navIcon.setImageResource(R.drawable.ic_up);
		int w = getResources().getDimensionPixelSize(R.dimen.popup_menu_arrow_w);
		int h = getResources().getDimensionPixelSize(R.dimen.popup_menu_arrow_h);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w, h);
		lp.leftMargin = getResources().getDimensionPixelSize(
				R.dimen.nav_bar_title_right_margin);
		navBar.titleContainer.addView(navIcon, llp);
		navBar.titleView.setText(friend.getDisplayName());
	}

	private void bindListeners() {
		navBar.getLeftBn().setOnClickListener(this);
		navBar.getRightBn().setOnClickListener(this);
		// This activity becomes the listener of both of the friend's lists; onDestroy sets them
		// back to null.
		friend.getPhotoList().setListener(this);
		friend.getChildList().setListener(this);
		loadFailView.setOnLoadFailRetryClickedListener(this);
		adapter.setOnItemClickListener(this);
		navBar.titleContainer.setOnClickListener(this);
		
		headerView.findViewById(R.id.btnHeaderAlbum).setOnClickListener(this);
		headerView.findViewById(R.id.btnHeaderRecord).setOnClickListener(this);
		headerView.findViewById(R.id.btnHeaderCollect).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// If the options sheet takes the back press, the page stays open.
		if (optionMenu.onBackPressed())
			return;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.rightButton:
			optionMenu.show();
			break;
		case R.id.compoundNavigationTitle:
			// The popup is rebuilt on every tap, keyed by child id, with the current child marked
			// by an icon; with one child or none the tap does nothing.
			if (friend.getChildList().getChildren().size() > 1) {
				popupMenu.clear();
				ChildInfo child = friend.getChildList().getCurrentChild();
				for (ChildInfo c : (ArrayList<ChildInfo>) friend.getChildList().getChildren()) {
					if (c.id == child.id) {
						popupMenu.addItemWithIcon(Long.valueOf(c.id), c.name,
								R.drawable.expression1);
					} else {
						popupMenu.addItem(Long.valueOf(c.id), c.name);
					}
				}
				popupMenu.show(v, 65792, 69632);
			}

			break;
			
		case R.id.btnHeaderAlbum:
			ActivityAlbumList.start(this, friend.getId());
			break;

		// The record list and favorites open for the friend's current child; the braces give each
		// case its own local variables.
		case R.id.btnHeaderRecord:{
			ChildInfo child = friend.getChildList().getCurrentChild();
			ActivityRecordList.launchForChild(this, child.id, child.name);}
			break;

		case R.id.btnHeaderCollect:{
			String childName = friend.getChildList().getCurrentChild().name;
			ActivityFavorite.startForFriend(this, friend.getId(), childName);}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results under REQ_ID_MODIFY_SHENFEN are handled here; any other request code goes
		// to the base class.
		if (requestCode == REQ_ID_MODIFY_SHENFEN) {
			if (resultCode == Activity.RESULT_OK)
				this.finish();
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_photos);

		// A missing extra reads as -1; when no friend matches, the page closes before any view is
		// set up.
		friendId = this.getIntent().getLongExtra("friend id", -1);
		friend = ShuiDi.getInstance().getFriendList().findFriend(friendId);
		if (friend == null) {
			finish();
			return;
		}

		findViews();
		setupViews();
		bindListeners();

		// The HUD stays up until onPhotoListLoaded reports the result of this load.
		SDProgressHUD.showProgressHUB(this, "加载中...");
		friend.getPhotoList().load();
		optionMenu = new SDEditSheet(this, this, null);
		// The identity action is offered only when the account may edit it; ids 28 to 30 must
		// match the cases in onEditItemSelected.
		if (ShuiDi.getInstance().getAccount().canEditShenfen())
			optionMenu.addEditItem("修改身份", REQ_ID_MODIFY_SHENFEN,
					SDEditSheet.EditType.kOtherAction);
		optionMenu.addEditItem("修改备注名", 29, SDEditSheet.EditType.kOtherAction);
		optionMenu.addEditItem("详细资料", 30, SDEditSheet.EditType.kOtherAction);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// friend is null when onCreate closed the page early; otherwise clearing the listeners
		// stops the lists from calling into this finished activity.
		if (friend != null) {
			friend.getPhotoList().setListener(null);
			friend.getChildList().setListener(null);
		}
	}

	@Override
	public void onEditItemSelected(int id) {
		switch (id) {
		case REQ_ID_MODIFY_SHENFEN:
			ActivityModifyFriendShenfenSelectShenfen.start(this, friendId);
			break;
		case 29:
			ActivityModifyFriendRemarkName.start(this, friend.getInfo());
			break;
		case 30:
			openInfoPage();
			break;
		default:
			break;
		}
	}

	private void openInfoPage() {
		Intent intent = new Intent(this, ActivityOtherInfo.class);
		intent.putExtra("friend id", friendId);
		// The info page is started with the identity request code, so a RESULT_OK from it also
		// closes this page.
		this.startActivityForResult(intent, REQ_ID_MODIFY_SHENFEN);
	}

	@Override
	public void onChildListChanged() {
		navBar.titleView.setText(friend.getDisplayName());
		// The shortcut header is shown only while the friend has at least one child.
		if (friend.getChildList().getChildren().isEmpty()) {
			headerView.setVisibility(View.GONE);
		} else {
			headerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPhotoListLoaded(boolean succeeded) {
		SDProgressHUD.dismiss(this);
		if (succeeded) {
			navBar.titleView.setText(friend.getDisplayName());
			if (friend.getChildList().getChildren().size() <= 1) {
				navIcon.setVisibility(View.GONE);
			} else {
				navIcon.setVisibility(View.VISIBLE);
			}
		} else {
			// On failure the retry view is shown; onLoadFailRetryClicked hides it and loads again.
			loadFailView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPhotoListChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClicked(View v) {
		ListItemView listItem = (ListItemView) v;
		int type = listItem.getType();
		// Items of type 27 are opened as a photo group by its id; every other type is treated as a
		// single media item.
		if (type != 27){
			MediaItem ci = ((MediaItemView) v).mediaItem;

			// The position is found by object identity in the friend's current media list; if the
			// clicked item is not in it, pos stays 0 and the browser opens at the first item.
			FriendManager fm=ShuiDi.getInstance().getFriendList().findFriend(friendId);
			String tag=fm.getPhotoList().getData().getTag();
			List<MediaItem> itemList=fm.getPhotoList().getData().getMediaItems();
			int pos=0;
			for (int i = 0; i < itemList.size(); i++) {
				if(itemList.get(i)==ci){
					pos=i;
					break;
				}
			}

			ActivityMediaBrowser.start(this, itemList, pos, tag, false);
		}else{
			PhotoItemView photoItem=(PhotoItemView)v;
			ActivityBrowser.start(this, photoItem.photoGroup.getId());
		}
	}

	@Override
	public void onLoadFailRetryClicked() {
		loadFailView.setVisibility(View.GONE);
		SDProgressHUD.showProgressHUB(this, "加载中...");
		// Retry repeats the same load, and its result again arrives through onPhotoListLoaded.
		friend.getPhotoList().load();
	}
}
