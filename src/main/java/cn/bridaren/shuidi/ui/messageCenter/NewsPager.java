/*
 * Shows a pull-to-refresh, paged list of news events and opens a detail screen for whichever
 * event, photo or name is tapped. Construction runs a fixed sequence: create the feed and inflate
 * the list, attach header, footer and adapter, register for feed updates, then start the first
 * query. The feed object is the shared state: the adapter reads its items, the refresh and
 * load-more callbacks start its queries, and its update and query-finished callbacks redraw the
 * list and stop the spinners. Taps arrive through the event-row listener and pick a screen by
 * event type, using a locally stored copy of the user's own data where the code looks one up.
 */
package cn.bridaren.shuidi.ui.messageCenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.widget.list.RefreshFooterCallBack;
import cn.cydevex.ui.widget.list.RefreshHeaderCallBack;
import cn.cydevex.ui.widget.list.RefreshList;
import cn.cydevex.ui.widget.list.RefreshListHeadView;
import cn.cydevex.ui.widget.list.ViewLoadMore;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.BaseList;
import cn.bridaren.shuidi.background.base.QueryList;
import cn.bridaren.shuidi.background.data.album.QueryAlbum;
import cn.bridaren.shuidi.background.data.height.HeightOfMine;
import cn.bridaren.shuidi.background.data.height.IHeight;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.news.Event;
import cn.bridaren.shuidi.background.data.news.EventHeight;
import cn.bridaren.shuidi.background.data.news.EventSoundRecord;
import cn.bridaren.shuidi.background.data.news.EventSticker;
import cn.bridaren.shuidi.background.data.news.EventWeight;
import cn.bridaren.shuidi.background.data.news.NewsFeed;
import cn.bridaren.shuidi.background.data.record.IRecord;
import cn.bridaren.shuidi.background.data.record.RecordNeedQuery;
import cn.bridaren.shuidi.background.data.sound_record.ISoundRecord;
import cn.bridaren.shuidi.background.data.sound_record.SoundRecordOfMine;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.ISticker;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.StickerOfMine;
import cn.bridaren.shuidi.background.data.time_line.TimeLine;
import cn.bridaren.shuidi.background.data.weight.IWeight;
import cn.bridaren.shuidi.background.data.weight.WeightOfMine;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.family.FamilyManager;
import cn.bridaren.shuidi.background.relationship.family.FamilyVisitor;
import cn.bridaren.shuidi.ui.data.height.ActivityHeightDesc;
import cn.bridaren.shuidi.ui.data.media.ActivityMediaAnimation;
import cn.bridaren.shuidi.ui.data.more.album.ActivityDynamicAlbumDesc;
import cn.bridaren.shuidi.ui.data.record.ActivityRecordDesc;
import cn.bridaren.shuidi.ui.data.record.ActivityRecordPhotosBrowser;
import cn.bridaren.shuidi.ui.data.sound_record.ActivitySoundRecordDesc;
import cn.bridaren.shuidi.ui.data.sticker.ActivityStickerDesc;
import cn.bridaren.shuidi.ui.data.weight.ActivityWeightDesc;
import cn.bridaren.shuidi.ui.main.news.ViewEventItem;
import cn.bridaren.shuidi.ui.main.timeLime.ActivityVisitorsInfo;
import cn.bridaren.shuidi.ui.relationship.friend.ActivityFriendChildHomePageWriteByI;
import cn.bridaren.shuidi.ui.relationship.friend.ActivityFriendHomepage;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager is its own listener for the feed, the refresh header, the load-more footer and every
 * event row, so all of these callbacks land on this one view.
 */
public class NewsPager extends LinearLayout
        implements QueryList.OnQueryFinishedListener, RefreshHeaderCallBack, RefreshFooterCallBack,

        BaseList.OnListUpdateListener,
        ViewEventItem.ViewForEventListener,
        View.OnClickListener {
    public boolean firstLook = true;

    /**
     * Held as an Activity rather than only a Context because the media viewer is opened from it
     * and needs its window for the status bar height.
     */
    private Activity activity;
    private NewsFeed newsFeed;
    private NewsFeedAdapter newsFeedAdapter;
    private RefreshListHeadView refreshHeader;
    private RefreshList listOfFriendInfor;
    private ViewLoadMore footerView;

    public NewsPager(Activity activity) {
        super(activity);
        this.activity = activity;
        init();
    }

    /**
     * Order matters: getViews creates newsFeed and finds the list, which initViews and
     * setListeners then use, and query runs last so its answers find an adapter and a registered
     * listener.
     */
    private void init() {
        getViews();
        initViews();
        setListeners();
        query();
    }

    private void query() {
        newsFeed.query(this);
        // The first load is not started by a pull, so the header spinner is shown by hand;
        // onQueryFinished ends it.
        listOfFriendInfor.showRefresh();
    }

    private void getViews() {
        newsFeed = new NewsFeed();
        // Inflating with attachToRoot true places the layout's views inside this LinearLayout,
        // which is why findViewById on the next line can find the list.
        LayoutInflater.from(getContext()).inflate(R.layout.view_news_pager, this, true);
        listOfFriendInfor = (RefreshList) findViewById(R.id.listOfFriendInfor);
    }

    /**
     * Redraws rows from the feed's current items without querying again; before initViews has made
     * the adapter it does nothing.
     */
    public void refreshData() {
        if (newsFeedAdapter != null) {
            newsFeedAdapter.notifyDataSetChanged();
        }
    }

    private void setListeners() {
        newsFeed.registerOnListUpdateListener(this);
    }

    private void initViews() {
        refreshHeader = new RefreshListHeadView(getContext());
        listOfFriendInfor.setRefreshHeaderView(refreshHeader, this);

        footerView = new ViewLoadMore(getContext());
        listOfFriendInfor.setRefreshFooterView(footerView, this);

        // The visitors header is only added when the user has at least one child of their own, and
        // it is added before the adapter is set.
        if (ShuiDi.controller().getChildManager().myChildCount() > 0) {
            setVisitorInfo();
        }
        newsFeedAdapter = new NewsFeedAdapter();
        listOfFriendInfor.setAdapter(newsFeedAdapter);
    }

    @Override
    public void onListUpdate() {
        // Each feed update makes the list visible and redraws it from the feed.
        listOfFriendInfor.setVisibility(View.VISIBLE);
        newsFeedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onQueryFinished(boolean res, boolean queryMore, String errorMsg) {
        if (res) {
            // A successful load clears the news counter kept by the news-feed observer.
            ShuiDi.controller().getNewsFeedOberver().clearNewsCount();

            if (!queryMore) {
                listOfFriendInfor.onRefreshFinished();
            }
            listOfFriendInfor.onLoadMoreFinished(newsFeed.hasMore());
        } else {
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
            if (!queryMore) {
                listOfFriendInfor.onRefreshFinished();
            }
            listOfFriendInfor.onLoadMoreFinished(false);
        }
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    public void doRefresh() {
        // A pull already shows the header, so unlike query() no showRefresh is needed.
        newsFeed.query(this);
    }

    @Override
    public boolean canLoadMore() {
        // The footer asks this before loading, so once the feed reports no more pages, load-more
        // stops.
        return newsFeed.hasMore();
    }

    @Override
    public void doLoadMore() {
        newsFeed.queryMore(this);
    }

    @Override
    public void OnItemClicked(Event event) {
        switch (event.type()) {
            case kRecord: {
                // A record of one of the user's children opens the local copy found by server id;
                // otherwise, or when no local copy exists, a RecordNeedQuery holding only the id
                // is handed to the screen.
                long recordId = event.getSrcDataId();
                if (event.inMyChildList()) {
                    IRecord record = ShuiDi.controller().getRecordManager().localRecordByServerId(recordId);
                    if (record != null) {
                        ActivityRecordDesc.open(getContext(), record);
                        // This break leaves the whole switch, skipping the id-only fallback below.
                        break;
                    }
                }
                RecordNeedQuery record = new RecordNeedQuery(recordId);
                ActivityRecordDesc.open(getContext(), record);
            }
            break;
            case kSoundRecord:
                EventSoundRecord esr = ((EventSoundRecord) event);
                ISoundRecord soundRecord = esr.getSoundRecord();
                // Only the user's own sound records are checked against the local database; when
                // the lookup by sourceId finds nothing a toast is shown and no screen opens. Sound
                // records of others open as given.
                if (soundRecord instanceof SoundRecordOfMine) {
                    if (-1 == ((SoundRecordOfMine) soundRecord).dbID()) {//本地数据库中无此条，按服务器 id 查找
                        SoundRecordOfMine temp = ShuiDi.instance().getSoundRecordManager()
                                .localSoundRecordByServerId(soundRecord.sourceId());
                        if (temp == null) {
                            Toast.makeText(getContext(), "该成长记已经被删除", Toast.LENGTH_LONG).show();
                        } else {
                            ActivitySoundRecordDesc.open(getContext(), temp);
                        }
                    } else {
                        ActivitySoundRecordDesc.open(getContext(), soundRecord);
                    }
                } else {
                    ActivitySoundRecordDesc.open(getContext(), soundRecord);
                }
                break;
            case kHeight:
                EventHeight esr1 = ((EventHeight) event);
                IHeight height = esr1.getHeight();
                // Same pattern as sound records: an own height with dbID -1 is looked up by
                // sourceId, a miss shows a toast, anything else opens as given.
                if (height instanceof HeightOfMine) {
                    HeightOfMine mine = (HeightOfMine) height;
                    if (-1 == mine.dbID()) {//本地数据库中无此条，按服务器 id 查找
                        HeightOfMine temp = ShuiDi.instance().getHeightManager()
                                .localHeightByServerId(mine.sourceId());
                        if (temp == null) {
                            Toast.makeText(getContext(), "该成长记已经被删除~", Toast.LENGTH_LONG).show();
                        } else {
                            ActivityHeightDesc.open(getContext(), temp);
                        }
                    } else {
                        ActivityHeightDesc.open(getContext(), mine);
                    }
                } else {
                    ActivityHeightDesc.open(getContext(), height);
                }
                break;
            case kWeight:
                EventWeight ew = ((EventWeight) event);
                IWeight weight = ew.getWeight();
                // Weights follow the same pattern as heights and sound records.
                if (weight instanceof WeightOfMine) {
                    WeightOfMine mine = (WeightOfMine) weight;
                    if (-1 == mine.dbID()) {//本地数据库中无此条，按服务器 id 查找
                        WeightOfMine temp = ShuiDi.instance().getWeightManager()
                                .localWeightByServerId(mine.sourceId());
                        if (temp == null) {
                            Toast.makeText(getContext(), "该成长记已经被删除~", Toast.LENGTH_LONG).show();
                        } else {
                            ActivityWeightDesc.open(getContext(), temp);
                        }
                    } else {
                        ActivityWeightDesc.open(getContext(), mine);
                    }
                } else {
                    ActivityWeightDesc.open(getContext(), weight);
                }
                break;
            case kSticker:
                EventSticker es = (EventSticker) event;
                ISticker sticker = es.getSticker();
                // Unlike the other types, an own sticker is always re-read from the local store by
                // serverId, whatever its dbID; a miss shows a toast instead of opening.
                if (sticker instanceof StickerOfMine) {
                    StickerOfMine mine = (StickerOfMine) sticker;
                    StickerOfMine temp = ShuiDi.instance().getMyStickerManager()
                            .localStickerByServerId(mine.serverId());
                    if (temp == null) {
                        Toast.makeText(getContext(), "该大头贴已经被删除~", Toast.LENGTH_LONG).show();
                    } else {
                        ActivityStickerDesc.open(getContext(), temp);
                    }
                } else {
                    ActivityStickerDesc.open(getContext(), sticker);
                }
                break;
            case kDynamicAlbum:
                // Albums open from the id alone, wrapped in a QueryAlbum.
                openDynamicAlbumDescActivity(event.getSrcDataId());
                break;
            default:
                break;
        }
    }

    private void openDynamicAlbumDescActivity(long albumId) {
        QueryAlbum album = new QueryAlbum(albumId);
        ActivityDynamicAlbumDesc.open(getContext(), album);
    }

    @Override
    public void OnPhotoClickedForRecord(View v, int index, IRecord record) {
        // Opens the photo browser at the tapped index within the record's photos.
        ActivityRecordPhotosBrowser.openMyRecordPhoto(getContext(), index, record);
    }

    @Override
    public void OnPhotoClickedForMedia(View v, List<IMedia> medias, int index, Event event) {
        toActivityMediaAnimation(v, medias, index, event);
    }

    /**
     * Hands the viewer the tapped thumbnail's on-screen rectangle and the status bar height so it
     * can animate from where the photo sits. The status bar height is read as the top of the
     * window's visible frame; a frame starting at y = 72 gives 72.
     */
    private void toActivityMediaAnimation(View view, List<IMedia> medias, int index, Event event) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        // The viewer is always opened with isVertical true from this pager.
        boolean isVertical = true;
        ActivityMediaAnimation.open(rect, statusBarHeight, medias, index,
                event.getChildId(), event.getChildName(), activity, isVertical);
    }

    @Override
    public void OnSexAndNameClicked(long memberId, long childID) {
        // When the child is unknown to the child manager, the friend homepage opens with memberId
        // in place of the user's own number; for the user's own child it opens with the user's
        // number; for another known child, that child's timeline and info open the friend-child
        // page.
        long myShuidiNumber = ShuiDi.instance().getAccount().getShuidiNum();
        final ChildInfo childInfo = ShuiDi.instance().getChildManager().childWithId(childID);
        if (childInfo == null) {//未关联孩子的时间线
            myShuidiNumber = memberId;
            ActivityFriendHomepage.open(getContext(), myShuidiNumber, childID, null);
        } else {
            if (childInfo.isMyChild()) {
                ActivityFriendHomepage.open(getContext(), myShuidiNumber, childID, null);
            } else {
                TimeLine timeLine = ShuiDi.instance().getTimeLineManager().timeLineOfChild(childInfo);
                ActivityFriendChildHomePageWriteByI.open(getContext(), timeLine, childInfo);
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    private void setVisitorInfo() {
        // The header is inflated without a parent and added to the list below; tapping it opens
        // the visitors screen.
        View view = View.inflate(activity, R.layout.view_newsandmessages_header, null);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityVisitorsInfo.open(activity);
            }
        });
        // Final so the answer callback below can set its text after the request completes.
        final TextView visit = (TextView) view.findViewById(R.id.visit);
        listOfFriendInfor.addHeaderView(view);
        // The visitors of the family are asked for here; the header and the visitors screen read
        // the list the answer fills.
        ShuiDi.instance().getFamilyManager().getVisitInfo(ShuiDi.instance().getMyFamily().familyId(),
                new FamilyManager.OnGetVisitInfoListener() {
            @Override
            public void notifyResult(boolean res, String errorInfo) {
        // The label is the prefix followed by the visitor names joined with 、 and no trailing
        // separator: names A, B and C give A、B、C after the prefix, and an empty list leaves the
        // prefix alone.
        StringBuffer stringBuffer = new StringBuffer("来访纪录:");
        ArrayList<FamilyVisitor> visitors = ShuiDi.instance().getFamilyManager().getVisitors();
        for (int i = 0; i < visitors.size(); i++) {
            stringBuffer.append(visitors.get(i).getName());
            if (i != visitors.size() - 1) {
                stringBuffer.append("、");
            }
        }
        visit.setText(stringBuffer.toString());
            }
        });
    }

    /**
     * Reads straight from newsFeed, so any change to the feed shows only after
     * notifyDataSetChanged.
     */
    private class NewsFeedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return newsFeed.itemCount();
        }

        @Override
        public Object getItem(int i) {
            return newsFeed.itemAt(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewEventItem returnView;
            if (true) {
                // A new row is created on each call and its tap callbacks are routed to this
                // pager.
                returnView = new ViewEventItem(getContext());
                returnView.setViewForEventListener(NewsPager.this);
            } else {
                returnView = (ViewEventItem) view;
            }
            // The row is bound to the event at this position each time it is returned.
            returnView.setEvent(newsFeed.itemAt(position));
            return returnView;
        }
    }
}
