/*
 * Drives the main screen: a pull-to-refresh list of the selected child's media under a navigation
 * bar, plus a side menu revealed by sliding the content pane right. onCreate works in a fixed
 * order. It checks storage, finds views, builds the side menu, list and navigation, and only then
 * binds listeners to the shared controller's managers. Those managers call back to redraw badges,
 * the list, the empty view or the sync notice. The menuShown flag is shared by the slide
 * animations, touch dispatch, back handling and the menu key, while pendingMedia carries a
 * long-pressed item into the date dialogs.
 */
package cn.bridaren.shuidi.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.cydevex.ui.widget.list.RefreshHeaderCallBack;
import cn.cydevex.ui.widget.list.RefreshList;
import cn.cydevex.ui.widget.list.RefreshListHeadView;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.IUploadManager;
import cn.bridaren.shuidi.background.data.media.BucketLoadTask;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.manager.IMediaManager;
import cn.bridaren.shuidi.background.data.media.other.MediaImporter;
import cn.bridaren.shuidi.background.data.news.NewsFeedOberver;
import cn.bridaren.shuidi.background.messageCenter.IMessageCenter;
import cn.bridaren.shuidi.background.relationship.InviteManager;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.child.ChildManager;
import cn.bridaren.shuidi.ui.account.prepare.ActivityGestureLock;
import cn.bridaren.shuidi.ui.comment.ActivityAllComment;
import cn.bridaren.shuidi.ui.data.ActivityCreditRule;
import cn.bridaren.shuidi.ui.data.media.ActivityMediaBrowser;
import cn.bridaren.shuidi.ui.data.media.ingress.ActivityImportSelectBucket;
import cn.bridaren.shuidi.ui.data.more.ActivityThemeAlbumsAndDynamicAlbums;
import cn.bridaren.shuidi.ui.data.more.album.ActivityAlbumList;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.friendDynamic.ActivityFriendDynamicShow;
import cn.bridaren.shuidi.ui.main.ActivityBatchModifyMediaDate;
import cn.bridaren.shuidi.ui.main.ActivitySelectChildForImport;
import cn.bridaren.shuidi.ui.main.BroadSideMenu;
import cn.bridaren.shuidi.ui.main.BroadSideMenuClickListener;
import cn.bridaren.shuidi.ui.main.BucketItemView;
import cn.bridaren.shuidi.ui.main.MediaItemView;
import cn.bridaren.shuidi.ui.main.PhotoAdapter;
import cn.bridaren.shuidi.ui.main.ShortcutHeaderView;
import cn.bridaren.shuidi.ui.main.recommend.ActivityTabRecommend;
import cn.bridaren.shuidi.ui.main.relationship.ActivityTabRelationship;
import cn.bridaren.shuidi.ui.relationship.friend.ActivityFriendHomepage;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.NoticeHeaderView;
import cn.bridaren.shuidi.ui.views.RemindView;
import cn.bridaren.shuidi.ui.widget.PopupMenu;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;
import cn.bridaren.shuidi.ui.widget.SDDatePickerDlg;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;
import cn.bridaren.shuidi.ui.widget.listview.ItemClickListener;
import cn.bridaren.shuidi.ui.widget.listview.ItemLongPressListener;
import cn.bridaren.shuidi.ui.widget.listview.TypedItemView;

import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ActivityMain extends BaseActivity implements DatePickerDialog.OnDateSetListener,
		View.OnClickListener, IUploadManager.UploadShowStateListener, NewsFeedOberver.OnNewsFeedUpdateListener,
		InviteManager.OnGotInviteListener, IMediaManager.MediaUpdateListener, IMediaManager.MediaManagerRefreshListener,
		IMessageCenter.NewCountUpdateListener, BroadSideMenuClickListener,
		SDDatePickerDlg.DatePickerCallback, RefreshHeaderCallBack,
		ItemClickListener, ItemLongPressListener {

	/**
	 * Pane that slides right to reveal the side menu; its left offset is the menu's open state on
	 * screen.
	 */
	private FrameLayout contentLayout;
	private View coverView;
	private RefreshList refreshList;
	/**
	 * Both slide animations are built on first use and reused afterwards.
	 */
	private SlideAnimation showMenuAnim;
	private SlideAnimation hideMenuAnim;
	/**
	 * True while the side menu is open; while true, touches go to gestureDetector first and a back
	 * press closes the menu.
	 */
	private boolean menuShown;
	

	/**
	 * List header that shows the sync notice while an upload is in progress.
	 */
	private NoticeHeaderView headerView;
	private ShortcutHeaderView shortcutView;
	private RefreshListHeadView refreshHelper;
	private GestureDetector gestureDetector;
	private PhotoAdapter mediaAdapter;
	private View emptyView;
	/**
	 * Indicator beside the title for the child popup; hidden when there is no editable child.
	 */
	ImageView navIcon;

	/**
	 * Badge on the menu button with the summed counts from refreshBadges.
	 */
	private RemindView menuRemindView;
	/**
	 * Badge showing 1 while an invite is pending, otherwise empty.
	 */
	private RemindView mediaRemindView;
	private PopupMenu popupMenu;

	private View menuButton;
	private View familyButton;

	SDNavigationBar navigationBar;
	private SDEditSheet actionSheet;

	/**
	 * Date picker that onBackPressed may forward to; it can be null, so that check comes first.
	 */
	SDDatePickerDlg dialog;

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * never finishes the activity.
	 */
	private long lastBackPressTime = 0;

	BroadSideMenu sideMenu;

	/**
	 * Kept so onDestroy can pass it to DrawableFactory.recycle.
	 */
	private ButtonDrawable backgroundDrawable;

	/**
	 * Closes the menu. With alpha true it animates the content back to x=0 over 100 ms; otherwise
	 * it offsets the content by minus its current left, e.g. left 240 gives an offset of -240, and
	 * invalidates the sliding parent so the move is redrawn.
	 */
	void hideSideMenu(boolean alpha) {
		if (hideMenuAnim == null) {
			hideMenuAnim = new SlideAnimation(this);
			hideMenuAnim.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.linear_interpolator));
			hideMenuAnim.setDuration(100);
			hideMenuAnim.setAnimationListener(new HideMenuAnimationListener(this));
		}

		// Flags flip before the content moves, so touches during the animation are already handled
		// as menu-closed.
		menuShown = false;
		coverView.setEnabled(true);
		refreshList.setEnabled(true);
		contentLayout.setEnabled(true);
		sideMenu.setEnabled(false);

		if (alpha) {
			hideMenuAnim.slideTo(contentLayout, 0);
		} else {
			contentLayout.offsetLeftAndRight(0 - contentLayout.getLeft());
			findViewById(R.id.RealtiveLayoutLeftSliding).invalidate();
		}
	}
	/**
	 * Counts only editable children; the menu and shortcut entries that act on a child check this
	 * first.
	 */
	private boolean hasChild() {
		return ShuiDi.controller().getChildManager().editableChilds().size() > 0;
	}
	/**
	 * Shown instead of any action that needs a child; AddChildDialogListener handles the answer.
	 */
	private void promptAddChild() {
		SDAlertDlg.showDlg(null, "小芽成长记是宝宝专用相册，请先添加宝宝。", this,
				new AddChildDialogListener(this));
	}

	// side menu item ids: 30 comments, 31 friend dynamics, 33 settings
	final void refreshBadges() {
		// Item 33 shows feedbackCount, which onResume keeps current; passing null clears a zero
		// badge instead of showing "0".
		if (feedbackCount != 0) {
			sideMenu.setItemText(33,
					Integer.valueOf(feedbackCount).toString());
		} else {
			sideMenu.setItemText(33, null);
		}
		// The count of new friend news is shown on item id 31.
		int importCount = ShuiDi.controller().getNewsFeedOberver().getNewsCount();
		if (importCount != 0) {
			sideMenu.setItemText(31,
					Integer.valueOf(importCount).toString());
		} else {
			sideMenu.setItemText(31, null);
		}

		// Item 30 shows the message center's new-message count.
		if (ShuiDi.controller().getIMessageCenter().messageNewCount() != 0) {
			sideMenu.setItemText(30,
					Integer.valueOf(ShuiDi.controller().getIMessageCenter().messageNewCount())
							.toString());
		} else {
			sideMenu.setItemText(30, null);
		}

		// The comment count is read again here, so the total uses the current value even if it
		// changed since its badge was set.
		int total = importCount
				+ feedbackCount
				+ ShuiDi.controller().getIMessageCenter().messageNewCount();
		// Example: 2 news, 1 feedback and 0 messages make "3" on the menu button, while zeros in
		// all three clear it.
		if (total == 0) {
			menuRemindView.setText(null);
		} else {
			menuRemindView.setText(Integer.valueOf(total).toString());
		}
	}
	/**
	 * A pending invite counts as 1 and no invite as 0, so the badge reads either "1" or nothing.
	 */
	private void refreshMediaBadge() {
		int total = ShuiDi.controller().getInviteManager().hasInvite() ? 1 : 0;
		LogEx.d("total: " + total);
		if (total <= 0) {
			mediaRemindView.setText(null);
		} else {
			mediaRemindView.setText(Integer.valueOf(total).toString());
		}
	}
	/**
	 * Gives each menu item id its icon and label; onMenuItemClick switches on these ids and
	 * refreshBadges writes counts onto 30, 31 and 33. The menu stays disabled until showSideMenu
	 * enables it.
	 */
	private void initSideMenu() {
		menuShown = false;

		sideMenu.setItemTextRes(R.drawable.sidemenu_favorite, R.string.sidemenu_favorite,
				31);
		sideMenu.setItemTextRes(R.drawable.sidemenu_diary, R.string.sidemenu_diary,
				32);
		sideMenu.setItemTextRes(R.drawable.sidemenu_server_hongbao,
				R.string.sidemenu_server_hongbao, 36);
		sideMenu.setItemTextRes(R.drawable.sidemenu_import, R.string.sidemenu_import,
				27);
		sideMenu.setItemTextRes(R.drawable.sidemenu_diary, R.string.sidemenu_batch_modify_media_diary,
				35);
		sideMenu.setItemTextRes(R.drawable.sidemenu_downloads,
				R.string.sidemenu_local_download, 30);
		sideMenu.setItemTextRes(R.drawable.sidemenu_relation, R.string.sidemenu_relation,
				33);

		sideMenu.setEnabled(false);
	}
	/**
	 * Runs first in onCreate, because every later setup step reads these fields.
	 */
	private void findViews() {
		sideMenu = (BroadSideMenu) findViewById(R.id.menu);
		contentLayout = (FrameLayout) findViewById(R.id.main_content_layout);
		coverView = findViewById(R.id.main_sliding_cover);
		refreshList = (RefreshList) findViewById(R.id.list);

		menuRemindView = (RemindView) findViewById(R.id.remind_menu);
		mediaRemindView = (RemindView) findViewById(R.id.remind_media);
		menuButton = findViewById(R.id.intro_menu);
		familyButton = findViewById(R.id.intro_add);

		navigationBar = (SDNavigationBar) findViewById(R.id.navigation);
		emptyView = findViewById(R.id.empty_content);
	}

	/**
	 * Attaches the refresh header, the non-selectable notice header and the shortcut header before
	 * the adapter is set.
	 */
	private void setupLists() {
		mediaAdapter = new PhotoAdapter(this);

		headerView = new NoticeHeaderView(this);
		headerView.hideSyncNotice();
		refreshHelper = new RefreshListHeadView(this);
		refreshList.setRefreshHeaderView(refreshHelper,this);
		refreshList.addHeaderView(headerView, null, false);

		shortcutView = new ShortcutHeaderView(this);
		refreshList.addHeaderView(shortcutView);
		((ImageView)shortcutView.findViewById(R.id.bottom_bar_theme_album)).setImageResource(R.drawable.album_icon);

		refreshList.setAdapter(mediaAdapter);

		// Calls the listener methods directly so the sync notice and empty view match current
		// state before any callback arrives.
		onUploadShowStateChange();

		onMediaUpdate();

	}
	private void setupNavigation() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pins the content pane to the full screen width so it keeps its size while slid aside.
		contentLayout.getLayoutParams().width = dm.widthPixels;

		backgroundDrawable = DrawableFactory.createBottomBarDrawable(getResources());
		findViewById(R.id.bottombar).setBackgroundDrawable(
				backgroundDrawable);

		actionSheet = new SDEditSheet(this, new ActionSheetClickListener(this), null);

		ImageView v = new ImageView(this);
		v.setImageResource(R.drawable.photo_take_selector);
		FrameLayout fl = new FrameLayout(this);
		// The camera image is wrapped in a square FrameLayout sized by navigationbar_button_size
		// and used as the right button.
		int dim = getResources().getDimensionPixelSize(R.dimen.navigationbar_button_size);
		fl.addView(v, new FrameLayout.LayoutParams(dim, dim));
		navigationBar.setRightButton(fl);

		refreshBadges();
		refreshMediaBadge();

		setupPopupMenu();
	}
	/**
	 * Reads the controller's child manager on every call rather than caching it.
	 */
	final ChildManager getChildData() {
		return ShuiDi.controller().getChildManager();
	}

	/**
	 * The popup lets the user switch children; its icon sits in the title container, and
	 * refreshTitle then sets visibility. It runs after setupLists because refreshTitle touches
	 * shortcutView.
	 */
	private void setupPopupMenu() {
		popupMenu = PopupMenu.createMenu(this);
		popupMenu.setOnPopupMenuClickeListener(new ChildMenuClickListener(this));
		popupMenu.setOnPopupMenuShowListener(new ChildMenuShowListener(this));

		navIcon = new ImageView(this);
		navIcon.setImageResource(R.drawable.nav_popupmenu_icon_selector);

		int iconw = getResources().getDimensionPixelSize(
				R.dimen.popup_menu_icon_width);
		int iconh = getResources().getDimensionPixelSize(
				R.dimen.popup_menu_icon_height);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				iconw, iconh);
		int margin = getResources().getDimensionPixelSize(
				R.dimen.popup_menu_icon_margin);

		lp.leftMargin = margin;
		navigationBar.titleContainer.addView(navIcon, lp);
		refreshTitle();
	}
	/**
	 * Registers this activity with the controller's managers; onDestroy removes the same
	 * registrations while logged in. Media listeners go only to the family managers for families
	 * listed at this moment.
	 */
	private void bindListeners() {
		menuButton.setOnClickListener(this);
		findViewById(R.id.photo_take).setOnClickListener(this);
		familyButton.setOnClickListener(this);

		sideMenu.setBroadSideMenuClickListener(this);

		findViewById(R.id.bottombar).setOnClickListener(this);

		for (long fid : getChildData().allFamily())
			ShuiDi.instance().getMediaManager().getFamilyMediaManager(fid).setOnMediaUpdateListener(this);
		ShuiDi.controller().getIUploadManager().setUploadShowStateListener(this);
		ShuiDi.controller().getIMessageCenter().registerNewMsgUpdateListener(this);
		ShuiDi.controller().getInviteManager().setOnGotInviteListener(this);

		mediaAdapter.setItemLongPressListener((ItemLongPressListener) this);
		mediaAdapter.setItemClickListener((ItemClickListener) this);

		navigationBar.titleContainer.setOnClickListener(this);

		navigationBar.getRightBn().setOnClickListener(this);

		shortcutView.findViewById(R.id.bottom_bar_theme_album).setOnClickListener(this);
		shortcutView.findViewById(R.id.bottom_bar_time_line).setOnClickListener(this);
		shortcutView.findViewById(R.id.bottom_bar_photo_album).setOnClickListener(this);

		ShuiDi.controller().getNewsFeedOberver().setOnNewsFeedUpdate(this);
	}

	/**
	 * Opens the menu: puts the account nickname in its title, disables the content, list and cover
	 * so input goes to the menu, and slides the content right to the menu's right edge. For
	 * example, a right edge of 240 px moves the content to x=240.
	 */
	final void showSideMenu() {
		if (showMenuAnim == null) {
			showMenuAnim = new SlideAnimation(this);
			showMenuAnim.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.linear_interpolator));
			showMenuAnim.setDuration(100);
			showMenuAnim.setAnimationListener(new ShowMenuAnimationListener(this));
		}

		sideMenu.titleView.setText(ShuiDi.controller().getAccount().getNickname());

		sideMenu.setVisibility(View.VISIBLE);

		menuShown = true;
		coverView.setEnabled(false);
		refreshList.setEnabled(false);
		contentLayout.setEnabled(false);
		sideMenu.setEnabled(true);
		showMenuAnim.slideTo(contentLayout, sideMenu.getRight());

		// Each time the menu opens, the account layer is asked to refresh its token and info.
		ShuiDi.instance().getAccountImp().refreshTokenAndInfo();
	}

	private void openZhufuQiang() {
		ActivityCreditRule.open(this);
	}
	private void openSettings() {
		Intent i = new Intent(this, ActivitySetting.class);
		startActivity(i);
	}

	private void openShow() {
		ActivityTabRecommend.start(this);
	}

	/**
	 * With exactly one child, or without chooseChild, the bucket picker opens straight away for the
	 * selected child. Otherwise the user first picks a child. The bucket picker lists the phone's
	 * albums, so they are loaded first.
	 */
	private void importMedia(final boolean chooseChild) {
		// The load task comes shared from ShuiDi.instance(); the listener is registered before
		// startLoad so it is in place when loading finishes.
		BucketLoadTask bucketLoadTask = ShuiDi.instance().getBucketLoadTask();
		bucketLoadTask.setActivity(this);
		bucketLoadTask.regisiter(new BucketLoadTask.OnLoadFinishListener() {
			@Override
			public void notifyFinished() {
				// The bottom bar passes chooseChild false and side menu item 27 passes true.
				if (!chooseChild || getChildData().editableChilds().size() == 1) {
					ActivityImportSelectBucket.start(ActivityMain.this,new MediaImporter(getChildData().getSelectedChild()));
				} else {
					startActivity(new Intent(ActivityMain.this,ActivitySelectChildForImport.class));
				}
			}
		});
		bucketLoadTask.startLoad();
	}
	private void openAllComments() {
		Intent i = new Intent(this, ActivityAllComment.class);
		startActivity(i);

	}
	/**
	 * Media long-pressed in the list; the date callbacks apply the new date to it and then clear
	 * it, and onDateSet does nothing when it is null.
	 */
	IMedia pendingMedia = null;
	final void openBatchModifyDate() {
		Intent i = new Intent(this, ActivityBatchModifyMediaDate.class);
		startActivity(i);
	}
	@Override
	public void onUploadShowStateChange() {
		// The sync notice follows the upload manager's current state, not the callback's
		// arguments.
		if (ShuiDi.instance().getUploadManager().isUploading()) {
			headerView.showSyncNotice();
		} else {
			headerView.hideSyncNotice();
		}
	}
	@Override
	public void onNewsFeedUpdate(int count) {
		refreshBadges();
	}
	@Override
	public void onCancelDatePicker(SDDatePickerDlg picker) {
		pendingMedia = null;
	}
	@Override
	public void onMediaManagerRefreshFinished(boolean isImport, String errMsg) {
		// Ends the pull-to-refresh spinner started by doRefresh, whatever the outcome.
		refreshList.onRefreshFinished();
	}
	/**
	 * Bucket entries (type 27) are ignored; any other item is read as a MediaItemView, stored in
	 * pendingMedia, and dialog 30 offers the date options. Returning true in every case consumes
	 * the press.
	 */
	@Override
	public boolean onItemLongPress(View view) {
		// type 27 marks a photo bucket entry
		if (((TypedItemView)view).getType() != 27) {
			pendingMedia = ((MediaItemView)view).media;
			showDialog(30, null);
		}
		return true;
	}
	@Override
	public void onMessageNewCountUpdate() {
		refreshBadges();
	}
	@Override
	public void onDatePicked(SDDatePickerDlg picker) {
		// Only year, month and day change, so the shared calendar keeps its time of day: created
		// at 14:05, picking a date yields that date at 14:05.
		calendar.set(picker.getYear(), picker.getMonth(), picker.getDay());
		// The new time goes through the editor of the group that holds pendingMedia for the
		// selected child.
		ShuiDi.controller().getMediaAll().groupForChildMedia(getChildData().getSelectedChild().childId(), pendingMedia).getEditor().modifyMediasTime(Collections.singletonList(pendingMedia), calendar.getTimeInMillis());
		pendingMedia = null;
	}
	/**
	 * Redraws badges from the stored feedbackCount field.
	 */
	public void onFeedbackCountChanged(int count) {
		refreshBadges();
	}
	@Override
	public void onGotInvite() {
		refreshMediaBadge();
	}
	@Override
	public void onMenuItemClick(int id) {
		// The menu snaps shut without animation before the chosen screen opens.
		hideSideMenu(false);
		switch (id) {
		// Import needs a child; with several editable children the user picks one before the album
		// picker.
		case 27:
			if (! hasChild()) {
				promptAddChild();
				return;
			}
			importMedia(true);
			break;
		case 30:
			openAllComments();
			break;
		case 31:
			ActivityFriendDynamicShow.start(this);
			break;
		case 32:
			openShow();
			break;
		case 33:
			openSettings();
			break;
		case 34:
			openBatchModifyDate();
			break;
		case 35:
			if (! hasChild()) {
				promptAddChild();
				return;
			}
			ActivityFavorite.start(this);
			break;
		case 36:
			openZhufuQiang();
			break;
		default:
			break;
		}
	}
	/**
	 * The adapter is notified first so isEmpty below reflects the new data.
	 */
	@Override
	public void onMediaUpdate() {
		mediaAdapter.notifyDataSetChanged();
		// With no editable child the empty view stays hidden; otherwise it shows only when the
		// adapter has no items.
		if (getChildData().editableChilds().size() == 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			if (mediaAdapter.isEmpty()) {
				// The label is set only when a child is selected; otherwise the previous text
				// remains.
				if (getChildData().getSelectedChild() != null) {
					((TextView) findViewById(R.id.txtNoMedia)).setText(getChildData().getSelectedChild().name()
							+ "还没有照片哦~");
				}
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * While the menu is open, the gesture detector sees each event first and may consume it.
	 * Events it does not claim, and all events while the menu is closed, follow normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (! menuShown) {
			return super.dispatchTouchEvent(ev);
		}
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		}else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * With no child it hides the action button and popup icon, uses a fixed title and disables the
	 * shortcuts. Otherwise it shows the selected child's name, so a selected child must exist
	 * whenever an editable one does.
	 */
	public void refreshTitle() {
		if (getChildData().editableChilds().size() == 0) {
			navigationBar.getRightBn().setVisibility(View.GONE);
			navIcon.setVisibility(View.GONE);
			navigationBar.titleView.setText("小芽成长记");

			shortcutView.disableEntries();
		} else {
			shortcutView.enableEntries();

			navigationBar.getRightBn().setVisibility(View.VISIBLE);
			navIcon.setVisibility(View.VISIBLE);
			navigationBar.titleView.setText(getChildData().getSelectedChild().name());
		}
	}

	@Override
	public void doRefresh() {
		// Refreshes the selected child's family media with this activity as listener; completion
		// returns via onMediaManagerRefreshFinished.
		ShuiDi.controller().getIMediaManager(getChildData().getSelectedChild().familyId()).refresh(this);
	}
	@Override
	public boolean canRefresh() {
		// Pull-to-refresh is allowed only once an editable child exists.
		return getChildData().editableChilds().size() != 0;
	}

	/**
	 * Each back press closes only the topmost open overlay, in this order: alert, action sheet,
	 * date picker, side menu. When nothing is open, two presses within 3000 ms are
	 * needed to finish.
	 */
	@Override
	public void onBackPressed() {
		if (SDAlertDlg.dismissCurrent(this)) {
			return;
		}
		if (actionSheet.onBackPressed()) {
			return;
		}
		if (dialog != null) {
			if (dialog.onBackPressed()) {
				return;
			}
		}
		if (menuShown) {
			hideSideMenu(true);
			return;
		}
		// prompt when exit
		long currentTime = System.currentTimeMillis();
		// Example: presses at 10000 ms and 12500 ms are 2500 ms apart, under 3000, so the second
		// finishes the activity; a second press at 14000 ms instead shows the toast again and
		// restarts the window.
		if (currentTime - lastBackPressTime < 3000) {
			finish();
		} else {
			Toast.makeText(this, "再按一次返回键，退出程序",
					Toast.LENGTH_SHORT).show();
			lastBackPressTime = currentTime;
		}

	}
	/**
	 * One handler for every view this activity registers; the bottom bar and shortcut entries need
	 * a child and otherwise prompt to add one.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bottombar:
			if (! hasChild()) {
				promptAddChild();
				return;
			}
			importMedia(false);
			break;
		case R.id.bottom_bar_photo_album:
			if (! hasChild()) {
				promptAddChild();
				return;
			}
			startActivity(new Intent(this, ActivityAlbumList.class));
			break;
		case R.id.bottom_bar_time_line:
			if (! hasChild()) {
				promptAddChild();
				return;
			}
			ActivityFriendHomepage.open(this, ShuiDi.controller().getAccount().getShuidiNum(), getChildData().getSelectedChild().childId(), null);
			break;
		case R.id.bottom_bar_theme_album:
			if (! hasChild()) {
				promptAddChild();
				return;
			}
			ActivityThemeAlbumsAndDynamicAlbums.start(1, this);
			break;
		case R.id.intro_add:
			startActivity(new Intent(this, ActivityTabRelationship.class));
			break;
		case R.id.intro_menu:
			showSideMenu();
			break;
		// Rebuilds the child popup each time: the selected child gets the checked background, and
		// an add-child entry with id Long.MIN_VALUE comes last.
		case R.id.id_navbar_title:
			popupMenu.removeAllItem();
			ChildManager model = getChildData();
			ChildInfo cur = model.getSelectedChild();
			int count = model.editableChilds().size();
			for (int i = 0; i != count; ++i) {
				ChildInfo child = model.editableChilds().get(i);
				if (child.childId() == cur.childId()) {
					popupMenu.addItem(child.childId(), child.name(),
							R.drawable.popup_item_bg_checked, PopupMenu.ItemType.kCommon);
				} else {
					popupMenu.addItem(child.childId(), child.name(),
							R.drawable.popup_item_bg_normal, PopupMenu.ItemType.kCommon);
				}
			}
			popupMenu.addItem(Long.MIN_VALUE, "+ 添加宝宝",
					R.drawable.popup_item_bg_normal, PopupMenu.ItemType.kLastCommon);

			popupMenu.show();
			break;
		case R.id.id_right_nav_button:
			actionSheet.removeAllEditItem();
			// Move and copy are offered only when the number of editable children is not exactly
			// one; the numbers identify each action to the sheet's listener, with -1 for cancel.
			if( getChildData().editableChilds().size()!=1)
			{
				actionSheet.addEditItem("移动照片", 30, SDEditSheet.EditType.kOtherAction);
				actionSheet.addEditItem("复制照片", 31, SDEditSheet.EditType.kOtherAction);
			}
			actionSheet.addEditItem("删除照片", 29, SDEditSheet.EditType.kOtherAction);
			actionSheet.addEditItem("修改照片时间", 28, SDEditSheet.EditType.kOtherAction);
			
			actionSheet.addEditItem("取消", -1, SDEditSheet.EditType.kCancelAction);
			actionSheet.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: storage must initialise before any view setup, and if it fails the
		// activity finishes before touching views.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.portrait);

		UmengUpdateAgent.update(this);
		ShuiDi.controller().init();
		if (!ShuiDi.controller().initStorage()) {
			finish();
			return;
		}

		findViews();
		initSideMenu();
		setupLists();
		setupNavigation();
		// Listeners are bound only after the list, headers and navigation exist, because callbacks
		// use them.
		bindListeners();

		// Created before the menu can first open, so dispatchTouchEvent never meets a null
		// detector.
		gestureDetector = new GestureDetector(this, new SideMenuGestureListener(this));

		refreshBadges();
		// The feedback message count is fetched with FeedbackCountCallback as receiver.
		ActivityFeedback.queryFeedbackMsg(new FeedbackCountCallback(this), this);
	}
	
	/**
	 * Builds dialog 30, the long-press menu, in a light theme. It has three single-choice rows
	 * whose positions ModifyDateChoiceListener handles and is cancellable through
	 * ModifyDateCancelListener. Other ids fall back to the base implementation.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog result = null;
		ContextThemeWrapper ctw = new ContextThemeWrapper(this,android.R.style.Theme_Light);
		switch (id) {
		case 30:
			ArrayList<String> al = new ArrayList<String>();
			al.add("修改照片时间");
			al.add("批量修改照片时间");
			al.add("取消");
			ArrayAdapter<String> d = new ArrayAdapter<String>(ctw, android.R.layout.simple_list_item_1,al);
			AlertDialog.Builder b = new AlertDialog.Builder(ctw);
			// -1 means no row starts checked.
			b.setSingleChoiceItems(d, -1, new ModifyDateChoiceListener(this));
			b.setCancelable(true);
			b.setOnCancelListener(new ModifyDateCancelListener(this));
			result = b.create();
			break;
		}
		if (result==null) result = super.onCreateDialog(id, args);
		return result;
	}

	/**
	 * The menu key toggles the side menu; returning false keeps an options menu from showing.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (menuShown) {
			hideSideMenu(true);
		} else {
			showSideMenu();
		}
		return false;
	}

	/**
	 * Shared by both date callbacks and created with the current time, so setting a date keeps
	 * that time of day.
	 */
	Calendar calendar = Calendar.getInstance();
	/**
	 * monthOfYear is zero-based like Calendar's month, e.g. 0 is January, so it is passed through
	 * unchanged.
	 */
	@Override
	public void onDateSet(DatePicker paramDatePicker, int year,
			int monthOfYear, int dayOfMonth) {
		if (pendingMedia != null) {
			calendar.set(year, monthOfYear, dayOfMonth);
			ShuiDi.controller().getMediaAll().groupForChildMedia(getChildData().getSelectedChild().childId(), pendingMedia).getEditor().modifyMediasTime(Collections.singletonList(pendingMedia), calendar.getTimeInMillis());
			pendingMedia = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Listener removal runs only while logged in. The controller is closed and the bottom bar
		// drawable recycled in either case.
		if (ShuiDi.controller().getAccount().isLogined()) {
			for (long fid : getChildData().allFamily())
				ShuiDi.instance().getMediaManager().getFamilyMediaManager(fid)
						.setOnMediaUpdateListener((IMediaManager.MediaUpdateListener) null);
			ShuiDi.controller().getIUploadManager()
					.setUploadShowStateListener((IUploadManager.UploadShowStateListener) null);
			ShuiDi.controller().getIMessageCenter()
					.unregisterNewMsgUpdateListener(this);
			ShuiDi.controller().getInviteManager().setOnGotInviteListener(null);
			ShuiDi.controller().getNewsFeedOberver().setOnNewsFeedUpdate(null);
		}
		ShuiDi.controller().close();

		DrawableFactory.recycle(backgroundDrawable);

		super.onDestroy();
		// The gesture-lock unlock time is updated after the base teardown.
		ActivityGestureLock.updateLastUnlockTime();

	}
	@Override
	public void onItemClicked(View view) {
		// Media items open the browser on the child's full media list at the tapped item's
		// position; bucket items open at the bucket's first media with the last flag false.
		if (((TypedItemView)view).getType() != 27) {
			IMedia media = ((MediaItemView)view).media;
			ChildInfo child = getChildData().getSelectedChild();
			List<IMedia> l = ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId());

			int index = 0;
			for (int i = 0; i < l.size(); i++) {
				// == compares references, so only the same IMedia object matches; if none does,
				// the browser starts at index 0.
				if (l.get(i) == media) {
					index = i;
					break;
				}
			}
			ActivityMediaBrowser.open(this, l, index, child.childId(), child.name(), true);
		} else {
			BucketItemView bpv = (BucketItemView)view;
			ChildInfo child = getChildData().getSelectedChild();
			ActivityMediaBrowser.open(this, bpv.bucket.medias(), 0, child.childId(), child.name(), false);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();

		// Re-reads the feedback message count on each return and redraws badges only when it
		// changed.
		int current = ActivityFeedback.getNewMsgCount();
		if (current != feedbackCount) {
			feedbackCount = current;
			refreshBadges();
		}
	}
	/**
	 * Last known feedback message count, shown on side menu item 33 and added into the menu button
	 * total.
	 */
	int feedbackCount = 0;
}
