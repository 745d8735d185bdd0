/*
 * Shows a friend's family as a timeline screen: it resolves the friend's children through a
 * FriendTimeLineManager, shows one child's timeline in a pull-to-refresh list under a header with
 * avatar, name and age, and lets the user switch children from a popup menu on the title. onCreate
 * reads the intent extras and builds the views, adapter and listeners. It then either uses
 * children that are already loaded or queries them and waits for onGotFriendFamily, which picks
 * the first child to show. Taps on timeline items open detail screens or a media viewer. The
 * auto-play button turns the timeline's media groups into album frames, pulling the play template
 * first when none is cached. The active sound record view is tracked so that pausing, resuming and
 * destroying the screen pause, continue or stop its voice.
 */
package cn.bridaren.shuidi.ui.relationship.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.BitmapCache;
import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.SDImageView;
import cn.cydevex.ui.widget.list.RefreshHeaderCallBack;
import cn.cydevex.ui.widget.list.RefreshList;
import cn.cydevex.ui.widget.list.RefreshListHeadView;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.data.album.AlbumFrame;
import cn.bridaren.shuidi.background.data.album.AlbumMusic;
import cn.bridaren.shuidi.background.data.album.AlbumMusicManager;
import cn.bridaren.shuidi.background.data.album.IAlbumFrame;
import cn.bridaren.shuidi.background.data.album_template.autoplayer_template.AutoDAlbumsTemplateManager;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.background.data.friend.FriendTimeLineManager;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.data.time_line.TimeLine;
import cn.bridaren.shuidi.background.data.time_line.TimeLineItem;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.height.ActivityHeightDesc;
import cn.bridaren.shuidi.ui.data.media.ActivityMediaAnimation;
import cn.bridaren.shuidi.ui.data.player.autoPlayer.ActivityAutoPhotoPlay;
import cn.bridaren.shuidi.ui.data.record.ActivityRecordDesc;
import cn.bridaren.shuidi.ui.data.sound_record.ActivitySoundRecordDesc;
import cn.bridaren.shuidi.ui.data.sound_record.SoundRecordView;
import cn.bridaren.shuidi.ui.data.weight.ActivityWeightDesc;
import cn.bridaren.shuidi.ui.main.timeLime.ActivityCardViewTimeLine;
import cn.bridaren.shuidi.ui.main.timeLime.CellTimeLineBaseView;
import cn.bridaren.shuidi.ui.main.timeLime.CellTimeLineSoundRecord;
import cn.bridaren.shuidi.ui.main.timeLime.TimeLineAdapter;
import cn.bridaren.shuidi.ui.relationship.family.ActivityChildInfoShow;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.PopupMenu;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Acts as the callback target for the list's refresh header, the timeline's refresh and update
 * events, the navigation bar clicks, row taps, the family query, the adapter's auto-play button
 * and the template pull, so most behaviour runs from these callbacks rather than from direct
 * calls.
 */
public class ActivityFriendHomepage extends ActivityCardViewTimeLine implements RefreshHeaderCallBack,
		TimeLine.OnRefreshFinishedListener, TimeLine.OnTimeLineUpdateListener, View.OnClickListener, AdapterView.OnItemClickListener,
		FriendTimeLineManager.OnGotFriendFamilyInfoListener, TimeLineAdapter.OnAutoPlayButtonClickedListener, AutoDAlbumsTemplateManager.AutoDAlbumsTemplateManagerListener {
	/**
	 * Static handoff slot: open() sets it just before starting the activity, and initData copies
	 * it. If the activity is started without open(), it is null and a new manager is built from
	 * the friend id.
	 */
	private static FriendTimeLineManager sFriendTimeLineManager;

	private static final String kFriendId = "friend id";
	private static final String kChildID = "initChildID";
	
	private long friendId;
	/**
	 * Child to show first. onGotFriendFamily uses it once and then resets it to 0, so later family
	 * results fall back to the first child.
	 */
	private long initChildID;


	private NavigationBar navigationBar;
	private RefreshList refreshList;
	private RefreshListHeadView headView;
    private SDImageView headerImageView;

	private TimeLineAdapter adapter;
	private View headerView;
    private SDBitmap boy;
    private SDBitmap girl;

	private FriendTimeLineManager friendTimeLineManager;
	
	/**
	 * Stays null until the first child is selected, which is why doRefresh checks it before
	 * refreshing.
	 */
	private TimeLine timeLine; //当前时间轴

	/**
	 * The manager travels through a static field instead of the intent. Each call overwrites the
	 * previous one, so the value the new activity reads is whatever was passed by the most recent
	 * open().
	 */
	public static void open(Context context, long friendID, long initChildID, FriendTimeLineManager friendTimeLineManager) {
		sFriendTimeLineManager = friendTimeLineManager;
		Intent intent = new Intent(context, ActivityFriendHomepage.class);
		intent.putExtra(kFriendId, friendID);
		intent.putExtra(kChildID, initChildID);
		
		
		
		
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_homepage);
		
		initData();
		getViews();
		initView();
		initList();
		registerListener();

		// If the manager already holds children, the network query is skipped and the success
		// callback is invoked directly with a null error.
		if (friendTimeLineManager.childCount() > 0) {
			onGotFriendFamily(true, null);
		} else {
			// The progress HUD shown here is dismissed in onGotFriendFamily on both success and
			// failure.
			SDProgressHUD.showProgressHUB(this);
			friendTimeLineManager.queryFriendFamily(this);
		}
	}
	
	private boolean autoPlayReverse = false; // 相册播放顺序 翻转
	private int autoPlayMusicLocalId = 0; // 音乐本地ID，为0时按模板的服务器音乐ID查找
	/**
	 * Timeline position of the tapped auto-play button, kept while the template is being pulled so
	 * that pullFinished can build frames from the same place.
	 */
	private int currentIndex = 0;

	@Override
	protected void onPause() {
		// sRView is the view of the last sound record whose play button was tapped (see
		// onPlayButtonClicked); its voice is paused while the screen is hidden.
		if (sRView != null)
			sRView.pauseVoice();
		super.onPause();
	}
	
	@Override
	protected void onResume() {		

		if (sRView != null) {
			sRView.continuePlay();
		}
		// onItemClick stores the tapped cell and item before opening a detail screen. On return
		// the cell reloads its data so it shows the item's current state. Both are cleared
		// afterwards, so each tap leads to at most one reload.
		if (destCell != null && destItem != null) {
			destCell.reloadViewData();
		}
		destCell = null;
		destItem = null;
		
		super.onResume();
	}
	
	private  void adapterUpdate(){
		// Called after switching child, so the list jumps back to the top of the new timeline.
		adapter.notifyDataSetChanged();
		refreshList.setSelection(0);
	}
	
	@Override
	protected void onDestroy() {
		if (sRView != null)
			sRView.stopVoice();
		unRegisterListener();
		super.onDestroy();
	}

	/**
	 * Needs adapter and currentChild to be set. When currentChild is null the header is inflated
	 * but never added to the adapter.
	 */
	private void addHeader() {
		headerView = LayoutInflater.from(this).inflate(R.layout.view_time_line_headerview, null);
		headerImageView = (SDImageView) headerView.findViewById(R.id.childAvatar);

		TextView childName = (TextView) headerView.findViewById(R.id.childName);
        TextView childAge = (TextView) headerView.findViewById(R.id.childAge);
        if (currentChild != null) {
            childName.setText(currentChild.name());
            Calendar calerdar = Calendar.getInstance();
            childAge.setText(adapter.getTime(calerdar.getTimeInMillis(), currentChild.birthTime()));
            final Avatar avatar = currentChild.babyAvatar();
            SDBitmap bitmap = avatar.getBitmap();
            // A gender-based default avatar is shown while the real one downloads. It is swapped
            // only on a successful download; after a failure the default stays.
            if (bitmap == null) { //没有缓冲图片和直接显示默认图片
                if (currentChild.isBoy()) {
                	headerImageView.setSdBitmap(boy);
                } else {
                	headerImageView.setSdBitmap(girl);
                }

                avatar.registerAvatarDownloadListener(new Avatar.AvatarDownloadListener() {
                    @Override
                    public void onAvatarDownloadFinish(boolean result, String error) {
                        if (result) {
                        	headerImageView.setSdBitmap(avatar.getBitmap());
                        }
                    }
                });

                avatar.download();
            } else {
            	headerImageView.setSdBitmap(avatar.getBitmap());
            }
            headerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Tapping the avatar first fetches visit info for the child and opens the
                	// child info screen only if that succeeds; otherwise it shows a toast.
                	currentChild.getBabyVisitInfo(currentChild,new ChildInfo.OnGetBabyVisitInfoListener() {
						
						@Override
						public void notifyResult(boolean result, String err) {
							if (result) {
								ActivityChildInfoShow.open(ActivityFriendHomepage.this, ShuiDi.instance().getMyFamily(), currentChild);
							}
							else{
								Toast.makeText(ActivityFriendHomepage.this, "获取访问信息失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
                }
            });
            adapter.addHeadView(headerView);
        }
	}

	private void initData() {
		// Missing extras read as 0. For initChildID, 0 means no preferred child.
		friendId = getIntent().getLongExtra(kFriendId, 0);
		initChildID = getIntent().getLongExtra(kChildID, 0);
		friendTimeLineManager = sFriendTimeLineManager;
		if (friendTimeLineManager == null) {
			friendTimeLineManager = new FriendTimeLineManager(friendId);
		}
		
		// This activity registers itself as the template manager's listener, so pullFinished
		// arrives here after doPull().
		autoDAlbumsTemplateManager = ShuiDi.controller().getAutoDAlbumsTemplateManager();
		autoDAlbumsTemplateManager.setListener(this);
		musicManager = (AlbumMusicManager) ShuiDi.controller().getIAlbumMusicManager();
        // Default avatars used by addHeader while the child's own avatar is not cached.
        boy = BitmapCache.instance().loadRes(getResources(), R.drawable.default_avatar_boy);
        girl = BitmapCache.instance().loadRes(getResources(), R.drawable.default_avatar_girl);
	}

	private void getViews() {
		refreshList = (RefreshList) findViewById(R.id.listTimeLine);
		navigationBar = (NavigationBar) findViewById(R.id.navBar);
	}

	private void initView() {
		navigationBar.setTitle("宝宝相册");
		headView = new RefreshListHeadView(this);

		vgData = findViewById(R.id.vgData);
		cardBg = (ImageView) findViewById(R.id.card_bg);
		ViewGroup.LayoutParams params = cardBg.getLayoutParams();
		// Sizes the card background as a square whose side is the display width; for example, a
		// 1080-pixel-wide display gives a 1080 by 1080 image.
		params.height = getWindowManager().getDefaultDisplay().getWidth();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		cardBg.setLayoutParams(params);
		
		initChildMenu();
	}

	/**
	 * Switching sequence: the timeline listener is attached before any refresh, so its updates
	 * reach this screen. A timeline that needs a query is refreshed with the list spinner shown.
	 * Otherwise its existing items are shown at once.
	 */
	private void updateDataByChild(ChildInfo child) {
		currentChild = child;
		timeLine = friendTimeLineManager.geChildTimeLine(child);
		timeLine.setOnTimeLineUpdateListener(this);
		
		if (timeLine.needQuery()) {
			timeLine.refresh(this);
			refreshList.showRefresh();
		}
		navigationBar.setTitle(currentChild.name());

		// The previous child's header is removed first, so the list keeps exactly one header.
		if (headerView != null)
			adapter.removeHeadView(headerView);
		addHeader();
		// The adapter is set to the new timeline even when empty; onTimeLineUpdate() fills it once
		// the query delivers items.
		adapter.initAdapter(timeLine, this);
		
		adapterUpdate();
		initBg();
	}

	private PopupMenu menu; //切换宝宝菜单
	private View popMenuFlag;

	private void initChildMenu() {
		menu = PopupMenu.createMenu(this);
		menu.setOnPopupMenuClickeListener(new PopupMenu.OnPopupMenuClickeListener() {
			@Override
			public void onPopupMenuClicked(Object tag) {
				ChildInfo childInfo = (ChildInfo)tag;
				// Compared by reference, so picking the child already shown does nothing.
				if (childInfo != currentChild)
					updateDataByChild(childInfo);
			}
		});

		menu.setOnPopupMenuShowListener(new PopupMenu.OnPopupMenuShowListener() {
			@Override
			public void onPopupMenuShow() {
				popMenuFlag.setBackgroundResource(R.drawable.triangle_blue_reverse);
			}

			@Override
			public void onPopupMenuHide() {
				popMenuFlag.setBackgroundResource(R.drawable.triangle_blue);
			}
		});

		// Triangle indicator appended to the title; the show and hide listeners flip it while the
		// menu is open. onGotFriendFamily hides it when there are fewer than two children.
		popMenuFlag = new View(this);
		popMenuFlag.setBackgroundResource(R.drawable.triangle_blue);
		int w = getResources().getDimensionPixelSize(R.dimen.main_navbar_title_icon_width);
		int h = getResources().getDimensionPixelSize(R.dimen.main_navbar_title_icon_height);
		LinearLayout.LayoutParams flagP = new LinearLayout.LayoutParams(w, h);
		flagP.leftMargin = getResources().getDimensionPixelSize(R.dimen.main_navbar_title_icon_margin_left);
		navigationBar.vgTitle.addView(popMenuFlag, flagP);
	}

	private void initList() {
		// adapter must exist before updateDataByChild runs; onCreate calls initList before any
		// child can be selected.
		refreshList.setRefreshHeaderView(headView, this);
		adapter = new TimeLineAdapter(this);
		adapter.setOnAutoPlayButtonClickedListener(this);
		refreshList.setAdapter(adapter);
	}

	private void registerListener() {
		refreshList.setOnItemClickListener(this);
		navigationBar.getLeftBn().setOnClickListener(this);
		navigationBar.vgTitle.setOnClickListener(this);
	}
	private void unRegisterListener() {
	}

	@Override
	public boolean canRefresh() {
		// Pull-to-refresh is always allowed; when no timeline exists yet, doRefresh ends the
		// spinner immediately.
		return true;
	}

	@Override
	public void doRefresh() {
		if (timeLine == null) {
			refreshList.onRefreshFinished();
			return;
		}
		timeLine.refresh(this);
	}

	@Override
	public void onRefreshFinished(boolean result, String err) {
		// Ends the spinner for both a user pull and the initial refresh started in
		// updateDataByChild; on failure the error text is shown as a toast.
		refreshList.onRefreshFinished();
		if (!result) {
			Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTimeLineUpdate() {
		// Rebinds the adapter to the timeline before notifying, so items delivered after the query
		// are taken into the list.
		adapter.initAdapter(timeLine, this);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPhotoItemClicked(View view, IMedia iMedia) {
		toActivityMediaAnimation(view, iMedia);
	}
	
	/**
	 * The tapped view's rectangle in screen coordinates, together with the status bar height (the
	 * top of the visible window frame), is passed to the media viewer with all of the timeline's
	 * media and the tapped item's index in that flat list.
	 */
	private void toActivityMediaAnimation(View view, IMedia iMedia){
		if(currentChild != null){
			Rect rect = new Rect();
			view.getGlobalVisibleRect(rect);
			// 获取状态栏高度
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;

			ArrayList<IMedia> medias = timeLine.medias();
			List<MediaGroup> mediaGroups = timeLine.mediaGroups();
			MediaGroup mediaGroup = timeLine.groupForMedia(iMedia);
			ActivityMediaAnimation.open(rect, statusBarHeight, mediaGroups, mediaGroup, medias, medias.indexOf(iMedia), currentChild.childId(), currentChild.name(), this, true);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.bnNavbarLeft : {
				finish();
			}break;
			case R.id.vgNavbar_Title: {
				// The menu appears only when there are at least two children. It is rebuilt from
				// the manager on every tap; the last entry gets kLastCommon and a divider follows
				// each entry. It is centred under the bar: a 720-pixel bar and a 400-pixel menu
				// give x = 160.
				if (friendTimeLineManager.childCount() > 1) {
					menu.removeAllItem();
					int size = friendTimeLineManager.childCount();
					for (int n = 0; n != size; ++n) {
						ChildInfo c = friendTimeLineManager.getChildAt(n);
						menu.addItem(c, c.name(), 0, (n == size - 1) ?
								PopupMenu.ItemType.kLastCommon : PopupMenu.ItemType.kCommon);
						menu.addDivider();
					}
					int w = menu.getMenuWidth();
					int x = (navigationBar.getMeasuredWidth() - w) / 2;
					menu.setShowPosition(x, navigationBar.getTop() + navigationBar.getMeasuredHeight());
					menu.show();
				}
			} break;
		}
	}
	private CellTimeLineBaseView destCell;
	private TimeLineItem destItem;
    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
        // Each row is a FrameLayout whose first child is the timeline cell. Rows without a cell,
        // such as the header, fall through with nothing opened.
        View tempView = ((FrameLayout) (v)).getChildAt(0);
        if (tempView != null && tempView instanceof CellTimeLineBaseView) {
            destCell = (CellTimeLineBaseView) tempView;
            TimeLineItem item = ((CellTimeLineBaseView) tempView).getItem();
            destItem = item;
            // Media group rows open nothing here; their photos are handled through onPhotoClicked.
            // Record, sound record, height and weight items open their matching detail screen.
            if (item.type() != TimeLineItem.Type.kGroupMedia) {
                if (item.type() == TimeLineItem.Type.kRecord)
                    ActivityRecordDesc.open(this, item.getRecord());
                else if (item.type() == TimeLineItem.Type.kSoundRecord) {
                    ActivitySoundRecordDesc.open(this, item.getSoundRecord());
                } else if (item.type() == TimeLineItem.Type.kHeight) {
                    ActivityHeightDesc.open(this, item.getHeight());
                } else if (item.type() == TimeLineItem.Type.kWeight) {
                    ActivityWeightDesc.open(this, item.getWeight());
                }
            }

        }
    }

	@Override
    public void onPhotoClicked(View v, CellTimeLineBaseView cell, TimeLineItem item, int index) {
       // A photo inside a record item opens the record's detail screen; any other photo opens the
       // media viewer.
       if (item.type() == TimeLineItem.Type.kRecord) {
            ActivityRecordDesc.open(this, item.getRecord());
        } else {
        	toActivityMediaAnimation(v, item, index);
        }
    }
	
	private void toActivityMediaAnimation(View view, TimeLineItem item, int index){
		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);
		// 获取状态栏高度
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		
		ArrayList<IMedia> medias = timeLine.medias();
		// index is a position within this item's own media group; indexOf turns the media into its
		// position in the whole timeline's media list.
		IMedia iMedia = item.getMedias().mediaAt(index);
		List<MediaGroup> mediaGroups = timeLine.mediaGroups();
		MediaGroup mediaGroup = timeLine.groupForMedia(iMedia);
		ActivityMediaAnimation.open(rect, statusBarHeight, mediaGroups, mediaGroup, medias, medias.indexOf(iMedia), currentChild.childId(), currentChild.name(), this, false);
	}
	 private CellTimeLineSoundRecord voiceCell = null;
	    private TimeLineItem voiceItem = null;
	    private SoundRecordView sRView;
	@Override
	public void onPlayButtonClicked(CellTimeLineSoundRecord cell, TimeLineItem item) {
		if (voiceItem != null && voiceItem != item) {
            sRView.stopVoice();
            voiceCell = cell;
            sRView = voiceCell.getSoundRecordView();
            if (voiceCell.getSoundRecordView() == null) {
                Log.e("shuidi", "soundrecord is null");
            }
            voiceItem = item;
        } else if (voiceItem == null) {
            voiceCell = cell;
            sRView = voiceCell.getSoundRecordView();
            voiceItem = item;
        } else if (voiceItem != null && voiceItem == item) {
        }
	}

	@Override
	public void onGotFriendFamily(boolean result, String err) {
		SDProgressHUD.dismiss(this);
		// The arrow indicator is visible only with two or more children. The first child shown is
		// the one matching initChildID when found, otherwise the child at index 0.
		if (result) {
			if (friendTimeLineManager.childCount() == 0) {
				//这个家庭没有孩子
				popMenuFlag.setVisibility(View.GONE);
			} else {
				if (friendTimeLineManager.childCount() == 1) {
					popMenuFlag.setVisibility(View.GONE);
				} else
					popMenuFlag.setVisibility(View.VISIBLE);

				ChildInfo child = null;
				if (initChildID > 0) {
					child = friendTimeLineManager.getChildWithID(initChildID);
					// Cleared so the requested child is applied only on the first family result.
					initChildID = 0;
				}
				if (child == null)
					child = friendTimeLineManager.getChildAt(0);
				updateDataByChild(child);
			}
		}
		else 
			Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected ChildInfo getCurrentChild() {
		return currentChild;
	}

	@Override
	public void onAutoPlayButtonClicked(int index) {
		// Order and music preferences are reread on every tap. If a template is cached, the player
		// opens at once; otherwise the index is kept, a HUD is shown and the pull completes in
		// pullFinished.
		autoPlayReverse = UserPerferences.perference().getBoolean("auto_player_order", false);
		autoPlayMusicLocalId = UserPerferences.perference().getInt("auto_player_musicId", 0);
		DAlbumTemplate template = autoDAlbumsTemplateManager.getAutoplayTemplate();
		if (template == null) {
			SDProgressHUD.showProgressHUB(this); // 开启栏目模板请求
			currentIndex = index;
			autoDAlbumsTemplateManager.doPull();
		} else { // 有缓存的数据
			ArrayList<IAlbumFrame> frames = getPlayFrames(index);
			AlbumMusic music = getPlayerMusic(template.musicServerId);
			ActivityAutoPhotoPlay.open(this, frames, template, music);
		}
		
	}

	private AutoDAlbumsTemplateManager autoDAlbumsTemplateManager;
	private AlbumMusicManager musicManager;
	

	@Override
	public void pullFinished(boolean result, String err) {
		// Frames are built from currentIndex and the preferences read when the button was tapped,
		// using the template the pull has just filled.
		if (result) {
			SDProgressHUD.dismiss(this);
			DAlbumTemplate template = autoDAlbumsTemplateManager.getAutoplayTemplate();
			ArrayList<IAlbumFrame> frames = getPlayFrames(currentIndex);
			AlbumMusic music = getPlayerMusic(template.musicServerId);
			ActivityAutoPhotoPlay.open(this, frames, template, music);
		} else {
			SDProgressHUD.dismiss(this);
			Toast.makeText(this, "模板获取出错哦！", Toast.LENGTH_SHORT).show();
		}
	}
	
	private AlbumMusic getPlayerMusic(int templateMusicServerId) {
		AlbumMusic music = null;
		// A stored local music id of 0 means no user choice, so the template's server music id is
		// mapped to a local id; any other value is used as the local id directly.
		if (autoPlayMusicLocalId == 0) {
			music = getAlbumMusic(templateMusicServerId);
		} else {
			music = musicManager.musicWithID(autoPlayMusicLocalId);
		}
		return music;
	}

	public AlbumMusic getAlbumMusic(int musicServerId) {
		int localId = musicManager.musicIDWithServerID(musicServerId);
		AlbumMusic music = musicManager.musicWithID(localId);
		return music;
	}

	/**
	 * Walks from index toward the start when reversed, or toward the end otherwise, including the
	 * start item, and collects frames only from media group items. For example, index 2 reversed
	 * visits 2, 1, 0.
	 */
	private ArrayList<IAlbumFrame> getPlayFrames(int index) {
		ArrayList<IAlbumFrame> frames = new ArrayList<IAlbumFrame>();
		if (autoPlayReverse) { // 倒序播放
			for (int i = index; i >= 0; i--) {
				TimeLineItem item = timeLine.itemAt(i);
				if (item.type() == TimeLineItem.Type.kGroupMedia) {
					ArrayList<IAlbumFrame> groupFrames = getFramesByItem(item);
					frames.addAll(groupFrames);
				}
			}
		} else { // 正常播放
			for (int i = index; i < timeLine.itemCount(); i++) {
				TimeLineItem item = timeLine.itemAt(i);
				if (item.type() == TimeLineItem.Type.kGroupMedia) {
					ArrayList<IAlbumFrame> groupFrames = getFramesByItem(item);
					frames.addAll(groupFrames);
				}
			}
		}
		return frames;
	}

	private ArrayList<IAlbumFrame> getFramesByItem(TimeLineItem item) {
		MediaGroup group = item.getMedias();
		ArrayList<IAlbumFrame> frames = new ArrayList<IAlbumFrame>();
		// Splits the group into consecutive chunks of 1 to 3 media, one frame per chunk. Every
		// frame of an item gets the same title: the child's age at the item's time.
		ArrayList<ArrayList<Integer>> indexList = getSeparateIndexList1_3(group.mediaCount());
		for (ArrayList<Integer> list : indexList) {
			AlbumFrame albumFrame = new AlbumFrame();
			for (int index : list) {
				albumFrame.addMedia(group.mediaAt(index));
			}
			String age = adapter.getTime(item.time(), item.child().birthTime());
			albumFrame.setTitle(age);
			frames.add(albumFrame);
		}
		return frames;
	}

	// 将下标按顺序分成每组1-3个的随机长度分组
	private ArrayList<ArrayList<Integer>> getSeparateIndexList1_3(int size) {
		// Index increases only after an element is added; the break leaves it unchanged, so the
		// last group may be short. For size 5 with draws 2 and 3 the result is [0,1] and [2,3,4].
		// For size 0 the result is an empty list, and every group produced holds at least one
		// index.
		ArrayList<ArrayList<Integer>> lists = new ArrayList<ArrayList<Integer>>();
		int index = 0;
		while (index < size) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			int randomNumber = getRandom1_3();
			for (int i = 0; i < randomNumber; index++) {
				if (index >= size) {
					break;
				}
				list.add(index);
				i++;
			}
			lists.add(list);
		}
		return lists;
	}

	// 获取1-3 之间的随机数 1, 2 ,3;
	private int getRandom1_3() {
		Random random = new Random();
		// nextInt(3) yields 0 to 2, so adding 1 gives 1, 2 or 3.
		int randomNumber = random.nextInt(3) + 1;
		return randomNumber;
	}
}
