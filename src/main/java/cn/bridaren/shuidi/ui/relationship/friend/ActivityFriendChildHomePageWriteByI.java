/*
 * Shows a friend's child's timeline as a pull-to-refresh list. The list has a header with the
 * child's avatar, name and age, and taps open detail, media-viewer or auto-play screens. The
 * caller passes the timeline and child through static fields that open sets and onCreate takes and
 * clears, so open must run before the activity starts. Timeline updates rebuild the adapter, and
 * refresh completion stops the list header. Auto-play needs a template; if none is cached, the
 * manager pulls one and pullFinished resumes from the saved position. Playback frames come from
 * media groups split at random into frames of one to three items.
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
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class ActivityFriendChildHomePageWriteByI extends ActivityCardViewTimeLine
        implements RefreshHeaderCallBack, TimeLine.OnRefreshFinishedListener, TimeLine.OnTimeLineUpdateListener,
        AdapterView.OnItemClickListener, View.OnClickListener, TimeLineAdapter.OnAutoPlayButtonClickedListener, AutoDAlbumsTemplateManager.AutoDAlbumsTemplateManagerListener {
    /**
     * Static handoff slots written by open and emptied in onCreate, so each value reaches exactly
     * one activity instance.
     */
    private static TimeLine destTimeLine;
    private static ChildInfo destChildInfo;
    private RefreshList refreshList;
    private RefreshListHeadView headView;
    private View headerView;
    private SDImageView headerImageView;
    private TimeLineAdapter adapter;
    private TimeLine timeLine;

    private SDBitmap boy;
    private SDBitmap girl;
    private NavigationBar navigationBar;
    private AutoDAlbumsTemplateManager autoDAlbumsTemplateManager;
    private AlbumMusicManager musicManager;
    /**
     * Auto-play order and music choice are read again from preferences on each auto-play click,
     * not once at startup.
     */
    private boolean autoPlayReverse = false;
    private int autoPlayMusicLocalId = 0;
    /**
     * Timeline position saved while a template pull is pending, so pullFinished can build frames
     * from the same place.
     */
    private int currentIndex = 0;

    /**
     * The sound-record cell, item and view that last got a play click; sRView is what pause,
     * resume and destroy act on.
     */
    private CellTimeLineSoundRecord voiceCell = null;
    private TimeLineItem voiceItem = null;
    private SoundRecordView sRView;

    /**
     * Stores the arguments statically instead of in the Intent, because the activity reads them
     * back in onCreate.
     */
    public static void open(Context context, TimeLine timeLine, ChildInfo childInfo) {
        destTimeLine = timeLine;
        destChildInfo = childInfo;
        Intent intent = new Intent(context, ActivityFriendChildHomePageWriteByI.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_homepage);
        // Each handoff field is copied and then nulled, so a later open call cannot leak an old
        // timeline into this screen.
        timeLine = destTimeLine;
        destTimeLine = null;
        currentChild = destChildInfo;
        destChildInfo = null;
        // With no handoff data, for example when the activity is created without open, the screen
        // closes at once.
        if (timeLine == null || currentChild == null) {
            finish();
            return;
        }
        // Order matters: initData loads the default avatars and initList creates the adapter.
        // initView then reaches addHeader, which needs both, and uses the views found by getViews.
        initData();
        getViews();
        initList();
        initView();
        registerListener();
    }

    @Override
    protected void onPause() {
        // Pauses the sound record playing in this screen so it does not keep playing in the
        // background.
        if(sRView!=null){
            sRView.pauseVoice();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if(sRView!=null){
            sRView.continuePlay();
        }
        // destCell and destItem are set when a row opens a detail screen; on return that cell
        // reloads its data. Both are then cleared, so the reload happens once per tap.
        if(destCell!=null&&destItem!=null){
            destCell.reloadViewData();
        }
        destCell = null;
        destItem = null;
        super.onResume();
    }

    /**
     * Scrolls back to the top after every data reset, so a rebuilt list always starts at the
     * header.
     */
    private void adapterUpdate(){
        adapter.notifyDataSetChanged();
        refreshList.setSelection(0);
    }

    @Override
    protected void onDestroy() {
        if(sRView!=null){
            sRView.stopVoice();
        }
        super.onDestroy();
    }

    /**
     * Cell and item of the last row tap that opened a detail screen; onResume reads them and
     * clears them.
     */
    private CellTimeLineBaseView destCell;
    private TimeLineItem destItem;

    /**
     * Builds a fresh header view every time; updateDataByChild removes any earlier one first.
     */
    private void addHeader() {
        headerView = LayoutInflater.from(this).inflate(R.layout.view_time_line_headerview, null);
        headerImageView = (SDImageView) headerView.findViewById(R.id.childAvatar);
        TextView childName = (TextView) headerView.findViewById(R.id.childName);
        TextView childAge = (TextView) headerView.findViewById(R.id.childAge);
        if (currentChild != null) {
            childName.setText(currentChild.name());
            Calendar calerdar = Calendar.getInstance();
            // Age text is the adapter's formatting of the current time measured against the
            // child's birth time.
            childAge.setText(adapter.getTime(calerdar.getTimeInMillis(), currentChild.birthTime()));
            Avatar avatar = currentChild.babyAvatar();
            SDBitmap bitmap = avatar.getBitmap();
            // With no cached avatar bitmap, a default picture chosen by the child's sex is shown
            // and a download starts. On success the picture is replaced; on failure the default
            // stays.
            if (bitmap == null) {
                if (currentChild.isBoy()) {
                    headerImageView.setSdBitmap(boy);
                } else {
                    headerImageView.setSdBitmap(girl);
                }
                avatar.registerAvatarDownloadListener(new Avatar.AvatarDownloadListener() {
                    @Override
                    public void onAvatarDownloadFinish(boolean res, String tips) {
                        if (res) {
                            headerImageView.setSdBitmap(avatar.getBitmap());
                        }
                    }
                });
                avatar.download();
            } else {
                headerImageView.setSdBitmap(avatar.getBitmap());
            }
            // Tapping the avatar first fetches the child's visit info; the info screen opens only
            // if that request succeeds, otherwise a toast is shown.
            headerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentChild.getBabyVisitInfo(currentChild, new ChildInfo.OnGetBabyVisitInfoListener() {
                        @Override
                        public void notifyResult(boolean succ, String tip) {
                            if (succ) {
                                ActivityChildInfoShow.open(ActivityFriendChildHomePageWriteByI.this, ShuiDi.instance().getMyFamily(), currentChild);
                            } else {
                                Toast.makeText(ActivityFriendChildHomePageWriteByI.this, "获取访问信息失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            adapter.addHeadView(headerView);
        }
    }

    /**
     * The auto-play manager reports back through pullFinished because this activity is set as its
     * listener.
     */
    private void initData() {
        autoDAlbumsTemplateManager = ShuiDi.controller().getAutoDAlbumsTemplateManager();
        autoDAlbumsTemplateManager.setListener(this);
        musicManager = (AlbumMusicManager) ShuiDi.controller().getIAlbumMusicManager();
        boy = BitmapCache.instance().loadRes(this.getResources(), R.drawable.default_avatar_boy);
        girl = BitmapCache.instance().loadRes(this.getResources(), R.drawable.default_avatar_girl);
    }

    /**
     * cardBg and vgData are fields inherited from the card timeline base class.
     */
    private void getViews() {
        refreshList = (RefreshList) findViewById(R.id.listTimeLine);
        navigationBar = (NavigationBar) findViewById(R.id.navBar);
        headView = new RefreshListHeadView(this);
        cardBg = (ImageView) findViewById(R.id.card_bg);
        vgData = findViewById(R.id.vgData);
    }

    private void initView() {
        navigationBar.setTitle(currentChild.name());
        navigationBar.getLeftBn().setOnClickListener(this);
        ViewGroup.LayoutParams params = cardBg.getLayoutParams();
        // Makes the card background a square whose side is the display width.
        params.height = this.getWindowManager().getDefaultDisplay().getWidth();
        params.width = this.getWindowManager().getDefaultDisplay().getWidth();
        cardBg.setLayoutParams(params);
        updateDataByChild();
    }

    /**
     * Removing the old header before adding a new one keeps repeated calls from stacking headers.
     */
    private void updateDataByChild() {
        timeLine.setOnTimeLineUpdateListener(this);
        if (headerView != null) {
            adapter.removeHeadView(headerView);
        }
        addHeader();
        // An empty timeline skips initAdapter, so the list shows only the header until
        // onTimeLineUpdate fills it.
        if (timeLine.itemCount() != 0) {
            adapter.initAdapter(timeLine, this);
        }
        adapterUpdate();
        initBg();
    }

    private void initList() {
        refreshList.setRefreshHeaderView(headView, this);
        adapter = new TimeLineAdapter(this);
        refreshList.setAdapter(adapter);
    }

    private void registerListener() {
        refreshList.setOnItemClickListener(this);
    }

    /**
     * Pull-to-refresh is always allowed on this screen.
     */
    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    public void doRefresh() {
        // Passes this activity as the listener, so onRefreshFinished ends the refresh.
        timeLine.refresh(this);
    }

    @Override
    public void onRefreshFinished(boolean res, String tips) {
        // The refresh header is stopped whether or not the refresh succeeded; only a failure shows
        // the returned tips.
        refreshList.onRefreshFinished();
        if (!res) {
            Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTimeLineUpdate() {
        // Each timeline change rebuilds the adapter from the whole timeline rather than patching
        // single rows.
        adapter.initAdapter(timeLine, this);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPhotoItemClicked(View v, IMedia media) {
        toActivityMediaAnimation(v, media);
    }

    /**
     * Opens the media viewer from the tapped view's on-screen rectangle and the status bar height,
     * taken as the top of the visible window frame. The start index is the media's position in the
     * whole timeline list, and the trailing flag is true on this path.
     */
    private void toActivityMediaAnimation(View v, IMedia media) {
        if (currentChild != null) {
            // 获取点击View的可见性位置
            Rect location = new Rect();
            v.getGlobalVisibleRect(location);
            // 获取状态条高度
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            ArrayList<IMedia> medias = timeLine.medias();
            List<MediaGroup> mediaGroups = ShuiDi.controller().getIMediaManager(currentChild.familyId())
                    .mediaGroupsWithChild(currentChild.childId());
            MediaGroup mediaGroup = ShuiDi.instance().getMediaManager().groupForMedia(media);
            ActivityMediaAnimation.open(location, statusBarHeight, mediaGroups, mediaGroup, medias,
                    medias.indexOf(media), currentChild.childId(), currentChild.name(), this, true);
        }
    }

    /**
     * Row taps open detail screens only; photo taps inside a row arrive through onPhotoClicked
     * instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each list row is a FrameLayout whose first child is the timeline cell; rows without such
        // a cell, such as the header, are ignored.
        View tempView = ((FrameLayout) view).getChildAt(0);
        if (tempView != null && tempView instanceof CellTimeLineBaseView) {
            destCell = (CellTimeLineBaseView) tempView;
            TimeLineItem item = ((CellTimeLineBaseView) tempView).getItem();
            destItem = item;
            // Group-media rows have no detail screen here, and types not listed below open
            // nothing, but the tapped cell is still remembered for onResume.
            if (item.type() != TimeLineItem.Type.kGroupMedia) {
                if (item.type() == TimeLineItem.Type.kRecord) {
                    ActivityRecordDesc.open(this, item.getRecord());
                } else if (item.type() == TimeLineItem.Type.kSoundRecord) {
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
    public void onPhotoClicked(View v, CellTimeLineBaseView cell, TimeLineItem item, int posIndex) {
        // A photo inside a record item opens the record detail; photos of any other item type open
        // the media viewer at that photo.
        if (item.type() == TimeLineItem.Type.kRecord)
            ActivityRecordDesc.open(this, item.getRecord());
        else {
            toActivityMediaAnimation(v, item, posIndex);
        }
    }

    /**
     * Looks up the tapped media by its index within the item's own group, then finds its index in
     * the timeline-wide media list for the viewer. The trailing flag is false on this path.
     */
    private void toActivityMediaAnimation(View v, TimeLineItem item, int posIndex) {
        // 获取点击View的可见性位置
        Rect location = new Rect();
        v.getGlobalVisibleRect(location);
        // 获取状态条高度
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        ArrayList<IMedia> medias = timeLine.medias();
        IMedia media = item.getMedias().mediaAt(posIndex);
        long currentFamilyID = currentChild.familyId();
        List<MediaGroup> mediaGroups = ShuiDi.controller().getIMediaManager(currentFamilyID)
                .mediaGroupsWithChild(currentChild.childId());
        MediaGroup mediaGroup = ShuiDi.instance().getMediaManager().groupForMedia(media);
        ActivityMediaAnimation.open(location, statusBarHeight, mediaGroups, mediaGroup, medias,
                medias.indexOf(media), currentChild.childId(), currentChild.name(), this, false);
    }

    @Override
    public void onPlayButtonClicked(CellTimeLineSoundRecord cell, TimeLineItem item) {
        // A play click on a different item stops the voice in the current view, then tracks the
        // new cell. The first click ever just tracks it, and a click on the same item changes
        // nothing here.
        if ((voiceItem != null) && (voiceItem != item)) {
            sRView.stopVoice();
            voiceCell = cell;
            sRView = voiceCell.getSoundRecordView();
            // The new cell's view may be missing; this is only logged, and sRView then holds null.
            if (voiceCell.getSoundRecordView() == null) {
                Log.e("shuidi", "soundrecord is null");
            }
            voiceItem = item;
        } else if (voiceItem == null) {
            voiceCell = cell;
            sRView = voiceCell.getSoundRecordView();
            voiceItem = item;
        } else if ((voiceItem != null) && (voiceItem == item)) {

        }
    }

    @Override
    protected ChildInfo getCurrentChild() {
        return currentChild;
    }

    /**
     * The only view given this listener is the navigation bar's left button, so any click here
     * closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }


    @Override
    public void onAutoPlayButtonClicked(int postion) {
        // The order flag and the chosen music id are read before checking the template, so
        // pullFinished also uses them.
        autoPlayReverse = UserPerferences.perference().getBoolean(
                "auto_player_order", false);
        autoPlayMusicLocalId = UserPerferences.perference().getInt(
                "auto_player_musicId", 0);
        DAlbumTemplate temp = autoDAlbumsTemplateManager.getAutoplayTemplate();
        // Without a cached template, a progress indicator is shown and the position saved before
        // pulling; pullFinished continues the playback. With a template, playback opens at once.
        if (temp == null) {
            SDProgressHUD.showProgressHUB(this);
            currentIndex = postion;
            autoDAlbumsTemplateManager.doPull();
        } else {
            ArrayList<IAlbumFrame> frames = getPlayFrames(postion);
            AlbumMusic music = getPlayerMusic(temp.musicServerId);
            ActivityAutoPhotoPlay.open(this, frames, temp, music);
        }
    }

    @Override
    public void pullFinished(boolean res, String tips) {
        // The indicator is dismissed on both outcomes. On success the template is read again from
        // the manager, now filled by the pull.
        if (res) {
            SDProgressHUD.dismiss(this);
            DAlbumTemplate temp = autoDAlbumsTemplateManager.getAutoplayTemplate();
            ArrayList<IAlbumFrame> frames = getPlayFrames(currentIndex);
            AlbumMusic music = getPlayerMusic(temp.musicServerId);
            ActivityAutoPhotoPlay.open(this, frames, temp, music);
        } else {
            SDProgressHUD.dismiss(this);
            Toast.makeText(this, "模板获取出错哦！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A stored local id of 0 means no music was chosen, so the template's server music id is
     * mapped to a local track. Any other value picks that local track directly.
     */
    private AlbumMusic getPlayerMusic(int curServerId) {
        AlbumMusic music = null;
        if (autoPlayMusicLocalId == 0) {
            music = getAlbumMusic(curServerId);
        } else {
            music = musicManager.musicWithID(autoPlayMusicLocalId);
        }
        return music;
    }

    public AlbumMusic getAlbumMusic(int curServerId) {
        int audioid = musicManager.musicIDWithServerID(curServerId);
        AlbumMusic music = musicManager.musicWithID(audioid);
        return music;
    }

    /**
     * Reverse order walks from the clicked position down to item 0, and forward order walks to the
     * last item. Only group-media items add frames. For example, position 2 in reverse visits
     * items 2, 1 and 0.
     */
    private ArrayList<IAlbumFrame> getPlayFrames(int position) {
        ArrayList<IAlbumFrame> frames = new ArrayList<IAlbumFrame>();
        if (autoPlayReverse) {
            for (int i = position; i >= 0; i--) {
                TimeLineItem item = timeLine.itemAt(i);
                if (item.type() == TimeLineItem.Type.kGroupMedia) {
                    ArrayList<IAlbumFrame> groupFrames = getFramesByItem(item);
                    frames.addAll(groupFrames);
                }
            }
        } else {
            for (int i = position; i < timeLine.itemCount(); i++) {
                TimeLineItem item = timeLine.itemAt(i);
                if (item.type() == TimeLineItem.Type.kGroupMedia) {
                    ArrayList<IAlbumFrame> groupFrames = getFramesByItem(item);
                    frames.addAll(groupFrames);
                }
            }
        }
        return frames;
    }

    /**
     * Every frame of one item gets the same title: the child's age at the item's time.
     */
    private ArrayList<IAlbumFrame> getFramesByItem(TimeLineItem item) {
        MediaGroup group = item.getMedias();
        ArrayList<IAlbumFrame> frames = new ArrayList<IAlbumFrame>();
        ArrayList<ArrayList<Integer>> indexList = getSeparateIndexList1_3(group
                .mediaCount());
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

    /**
     * Cuts indices 0 to size-1 into consecutive runs of random length one to three; the last run
     * can be shorter. For example, size 5 with draws 3, 1, 3 gives [0,1,2], [3], [4]. A size of 0
     * gives an empty list.
     */
    private ArrayList<ArrayList<Integer>> getSeparateIndexList1_3(int size) {
        ArrayList<ArrayList<Integer>> lists = new ArrayList<ArrayList<Integer>>();
        int index = 0;
        while (index < size) {
            ArrayList<Integer> list = new ArrayList<Integer>();
            int randomNumber = getRandom1_3();
            int i = 0;
            while (i < randomNumber && index < size) {
                list.add(index);
                index++;
                i++;
            }
            lists.add(list);
        }
        return lists;
    }

    /**
     * 随机生成1、2、3
     */
    private int getRandom1_3() {
        // nextInt(3) gives 0 to 2, so adding 1 yields 1 to 3; a new Random is made on each call.
        Random r = new Random();
        int randomNumber = r.nextInt(3) + 1;
        return randomNumber;
    }

}
