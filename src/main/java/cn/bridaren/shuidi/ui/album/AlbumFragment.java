/*
 * Shows the selected child's timeline of notes (pictures, videos, voices, records, heights,
 * weights), always read from a local database, with native ads spliced in. A refresh sends six
 * incremental server requests keyed by saved update timestamps. Each response goes through
 * handlerMedia into the DAOs and repeats while has_more is set, and the list is reloaded once
 * every category reports done. Every reload goes through filterType, which stores the time range
 * in fields that DBAsyncTask reads on a background thread before filling the adapter. Popups for
 * child, type and date range feed filterType, and EventBus messages drive background, child and
 * upload-progress updates.
 */
package cn.bridaren.shuidi.ui.album;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.TimeLineAdapter;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.BaseFragment;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.db.GroupDaoImp;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.db.UpdateDaoImp;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.GroupBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.SkinBo;
import cn.bridaren.shuidi.entity.other.AgeTimeBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.entity.other.NoteType;
import cn.bridaren.shuidi.entity.other.TimeLineItem;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.network.ServerConfig;
import cn.bridaren.shuidi.ui.MainActivity;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.BabyTimeUtils;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.utils.PixelUtil;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.bridaren.shuidi.widget.SDImageView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for timeline item taps, popup and empty-view clicks, pull-to-refresh,
 * adapter load-more, both date pickers, the media scanner and the ad loader, so most callbacks
 * below arrive on this one object.
 */
public class AlbumFragment extends BaseFragment implements InterfaceManager.OnItemClickListener<TimeLineItem>, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, DatePickerDialog.OnDateSetListener,
        MediaScanner.ScanListener, NativeExpressAD.NativeExpressADListener {

    @BindView(R.id.recyclerview) RecyclerView recyclerView;
    @BindView(R.id.refreshlayout) SwipeRefreshLayout refreshLayout;
    /**
     * The title view bound as spinner shows the selected child's name, and tapping it opens the
     * child picker.
     */
    @BindView(R.id.headview_media_title) TextView spinner;
    @BindView(R.id.headview_media_assort) ImageView assort;
    @BindView(R.id.headview_media_calendar) ImageView calendar;
    @BindView(R.id.root_layout) FrameLayout rootLayout;
    @BindView(R.id.root_image) ImageView rootImage;
    /**
     * Static, so the value outlives this instance and other classes can read it. 0 means no child
     * is selected, which makes refreshBackgound use the default background and getHeaderView
     * return the header unfilled.
     */
    public static long childCurrentId = 0;
    /**
     * Index into childs of the selected child. initSpinner sets it to -1 when the family has no
     * children and to 0 otherwise.
     */
    public static int childCurrentPosition = 0;
    /**
     * Selected child, passed to every database query and used for the edit-permission checks that
     * decide whether the action button and the new-media frame are shown. It is null when there
     * are no children.
     */
    private MBo childCurrent;
    /**
     * childs and list are filled together by initSpinner in the same order, so a position picked
     * from the name list in showSelectBabyDialog indexes the matching child in changeBaby.
     */
    private List<MBo> childs = new ArrayList<>();
    private List<String> list = new ArrayList<>();
    /**
     * assortPop is built once and reused, while calendarPop is rebuilt each time the calendar
     * popup opens.
     */
    private PopupWindow assortPop;
    private PopupWindow calendarPop;
    /**
     * Built anew by each showSelectBabyDialog call and dismissed after a name is picked.
     */
    private PopupWindow selectBabyP;
    private TimeLineAdapter timeLineAdapter;
    /**
     * One flag per synced category, each set by handlerMedia when its server reply has has_more 0.
     * onRefresh clears them all before a new round.
     */
    private boolean flag_clear_group;
    private boolean flag_clear_medias;
    private boolean flag_clear_heights;
    private boolean flag_clear_weights;
    private boolean flag_clear_records;
    private boolean flag_clear_voices;
    /**
     * Counts getMediaList calls in the current round, follow-up pages included, so it reaches at
     * least 6 once every category has been requested.
     */
    private int flag_CompletedCount = 0;
    /**
     * Next database page for load-more. DBAsyncTask sets it to 1 after a fresh page-0 load and
     * adds one after each appended page.
     */
    private int currentPage;
    /**
     * Type code of the most recent database query, written by DBAsyncTask and reused by
     * onLoadMoreRequested so later pages keep the same filter.
     */
    private Integer loadDateType;
    private Calendar startTimeCalendar, stopTimeCalendar;
    /**
     * Millisecond bounds of the active time filter, with -1 meaning none. filterType writes them
     * before starting DBAsyncTask, which reads them in the background.
     */
    private long startTimeValue = -1;
    private long endTimeValue = -1;
    private DatePickerDialog startDirectDatePicker;
    private DatePickerDialog stopDirectDatePicker;
    private TextView startTime, stopTime;
    /**
     * True while upload progress below 100 is showing, and it keeps the child picker closed during
     * that time.
     */
    private boolean uploading;
    /**
     * Shared list header, inflated once by getHeaderView and also used for upload progress and
     * new-media thumbnails. It stays null until the first getHeaderView call.
     */
    private View header;
    /**
     * Replaced on every resume. The header's upload and close actions call updateScanTime on
     * whichever instance is current.
     */
    private MediaScanner scanner;
    /**
     * These lists and the month map are filled by AlbumImp.refreshCalendarPopupDatas in
     * CalendarAsyncTask and read by showPoupCalendar, which uses only the first element of each
     * list.
     */
    private List<AgeTimeBo> todayTimeLines = new ArrayList<>();
    private List<AgeTimeBo> birthAgoTimeLines = new ArrayList<>();
    private List<AgeTimeBo> birthTimeLines = new ArrayList<>();
    /**
     * The reversed comparator sorts month keys in descending string order, so a key of "b" is
     * listed before "a" in the calendar popup.
     */
    private Map<String, List<AgeTimeBo>> monthTimeLinekeys = new TreeMap<String, List<AgeTimeBo>>(new Comparator<String>() {
        public int compare(String name1, String name2) {
            return name2.compareTo(name1);
        }
    });

    // 加载广告的数量
    public static final int AD_COUNT = 10;
    // 插入广告的起始位置
    public static int FIRST_AD_POSITION = 10;
    // 每隔多少个item插入一个广告
    public static int ITEMS_PER_AD = 20;
    /**
     * Created afresh by each initNativeExpressAD call; its results come back through onADLoaded or
     * onNoAD.
     */
    private NativeExpressAD mADManager;
    // 存放拉取到的广告
    private List<NativeExpressADView> mAdViewList;
    private HashMap<NativeExpressADView, Integer> mAdViewPositionMap = new HashMap<NativeExpressADView, Integer>();
    /**
     * Maps each ad view to the list item wrapping it. onADClosed removes the entry and searches
     * the adapter data for that item by identity.
     */
    private HashMap<NativeExpressADView, TimeLineItem> mAdItemMap = new HashMap<NativeExpressADView, TimeLineItem>();
    // 当前批次广告插入的起始下标
    private int mAdStartIndex;

    @Override
    public int getContentView() {
        return R.layout.fragment_album;
    }

    /**
     * Sets the default title first. initSpinner then replaces it with the first child's name, or
     * hides it when there are no children, and the timeline list is built last.
     */
    @Override
    protected void initViews() {
        spinner.setText(R.string.home_tab_album);
        initSpinner();//初始化宝贝选择
        initTimeLineRecycleView();
    }
    /**
     * Configures the timeline list. The adapter starts with no data, so the empty view shows until
     * DBAsyncTask supplies items, and both load-more and pull-to-refresh call back into this
     * fragment.
     */
    private void initTimeLineRecycleView() {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The fragment is passed as the item click listener, so taps land in onItemClick.
        timeLineAdapter = new TimeLineAdapter(getActivity(), null,this);
        timeLineAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        timeLineAdapter.isFirstOnly(false);
        recyclerView.setAdapter(timeLineAdapter);
        //空页面
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.time_line_empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The empty view offers an add-child button whose click is handled by onClick under
        // R.id.addBaby.
        timeLineAdapter.setEmptyView(emptyView);
        TextView addBaby = (TextView) emptyView.findViewById(R.id.addBaby);
        addBaby.setOnClickListener(this);

        // Runs on every scroll step. It hides the activity's floating toolbar if shown and posts a
        // show/hide request for the action button, carrying whether the current child allows
        // editing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The activity can be null while the fragment is detached, and nothing is posted
                // then.
                MainActivity mainActivity = (MainActivity)getActivity();
                if (mainActivity != null) {
                    if (mainActivity.floatingToolbar.isShowing()){
                        mainActivity.floatingToolbar.hide();
                    }
                    boolean hasPermisson = childCurrent != null && childCurrent.hasEditPermisson();
                    EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_SHOWHID_FAB,hasPermisson));
                }
            }

            /**
             * 有动画的过程中，暂停加载图片，直到停止滑动后才加载图片
             * @param recyclerView
             * @param newState
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView,newState);
                // Only the settling phase after a fling pauses the Fresco pipeline. Dragging and
                // idle both resume it, so images still load while a finger moves the list.
                switch (newState){
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });

        refreshLayout.setColorSchemeResources(R.color.app_main_color);
        refreshLayout.setOnRefreshListener(this);
        timeLineAdapter.setOnLoadMoreListener(this);
    }
    /**
     * Loads data only when a nonzero family id is found for the current child; otherwise the list
     * keeps its empty view. It is also called from the EventBus handler for child and timeline
     * refreshes.
     */
    @Override
    protected void initDatas() {
        if (FamilyInfoManager.getFamilyIdByChild(getActivity()) != 0){
            // Starts the network sync, and filterType below then shows the cached database rows
            // right away. The sync calls filterType again once all categories finish.
            onRefresh();
            refreshBackgound();
            // Page 0 with no range marks a fresh load with no time filter.
            this.filterType(NoteType.TYPE_ALL, 0);
        }
    }

    /**
     * 拉取广告，设置广告监听器
     */
    private void initNativeExpressAD() {
        FamilyInfoBo familyInfo = FamilyInfoManager.getFamilyInfo(getActivity());
        // Ads are requested only for a known family whose is_vip value is not 1. Otherwise
        // mADManager keeps its previous value and no new ads are added.
        if (familyInfo != null && familyInfo.getIs_vip() != 1) {
            ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
            mADManager = new NativeExpressAD(getActivity(), adSize, "YOUR_AD_APP_ID", "YOUR_AD_POS_ID", this);
            // Asks for AD_COUNT ads. onADLoaded splices them into the list at positions based on
            // mAdStartIndex.
            mADManager.loadAD(AD_COUNT);
        }
    }
    /**
     * Each resume starts a new media scan and refreshes invitations and user info, so returning to
     * the screen can bring up the new-media frame.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The scan result arrives in onNewMediaCountUpdate, which fills the header's new-media
        // frame.
        scanner = new MediaScanner(getActivity(),this);
        scanner.sacn();
        AlbumImp albumImp = new AlbumImp(this);
        albumImp.getInvites();//拉取共享中的待加入家庭列表
        albumImp.getUserInfo(false);//刷新用户信息
    }

    @OnClick({R.id.headview_media_title, R.id.headview_media_assort, R.id.headview_media_calendar})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.headview_media_title:
                // The child picker stays closed while an upload is in progress. setUploadView sets
                // and clears uploading from the progress events.
                if (!uploading) {
                    showSelectBabyDialog();
                }
                break;
            case R.id.headview_media_assort:
                showPoupAssort();
                break;
            case R.id.headview_media_calendar:
                // Without children there is nothing to filter by date, so a toast is shown
                // instead.
                if (FamilyInfoManager.getChildList(getActivity()).size() == 0) {
                    ToastUtils.showToast(getActivity(), R.string.my_no_child);
                    return;
                }
                // The popup's entries are computed off the main thread, and CalendarAsyncTask
                // opens the popup when it is done.
                new CalendarAsyncTask().execute();
                break;
        }
    }

    /**
     * Builds the date-range popup from the lists filled by CalendarAsyncTask: an All row, a today
     * row, one collapsible group per month key, then the birth and before-birth rows. Each row
     * calls filterType with TYPE_ALL and its own start and end times, then dismisses the popup.
     * One-pixel gray dividers separate the rows.
     */
    private void showPoupCalendar() {
        LinearLayout popupView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_calendar, null);
        ScrollView scrollView = (ScrollView) popupView.findViewById(R.id.scrollView);
        // The custom range entry opens the two-date dialog and closes this popup.
        popupView.findViewById(R.id.direct_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDirect();
                calendarPop.dismiss();
            }
        });
        LinearLayout scrollChild = new LinearLayout(getContext());
        scrollChild.setOrientation(LinearLayout.VERTICAL);
        scrollChild.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View div_all = new View(getContext());
        div_all.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        div_all.setBackgroundColor(Color.parseColor("#999999"));
        View div2_all = new View(getContext());
        div2_all.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        div2_all.setBackgroundColor(Color.parseColor("#999999"));
        TextView tv_all = new TextView(getContext());
        tv_all.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv_all.setPadding(PixelUtil.dp2px(getActivity(), 12), PixelUtil.dp2px(getActivity(), 12),
                PixelUtil.dp2px(getActivity(), 12), PixelUtil.dp2px(getActivity(), 12));
        tv_all.setTextColor(Color.parseColor("#484848"));
        tv_all.setGravity(Gravity.CENTER_VERTICAL);
        tv_all.setText(R.string.all);
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All clears the range by using the overload that passes -1 bounds.
                filterType(NoteType.TYPE_ALL, 0);
                if (calendarPop != null) calendarPop.dismiss();
            }
        });
        scrollChild.addView(div_all);
        scrollChild.addView(tv_all);
        scrollChild.addView(div2_all);

        // Only the first entry is used, and a null entry adds no row.
        if (todayTimeLines.size() > 0) {
            final AgeTimeBo todayBo = todayTimeLines.get(0);
            if (todayBo != null) {
                View div_today = new View(getContext());
                div_today.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                div_today.setBackgroundColor(Color.parseColor("#999999"));
                View div2_today = new View(getContext());
                div2_today.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                div2_today.setBackgroundColor(Color.parseColor("#999999"));
                TextView tv_today = new TextView(getContext());
                tv_today.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tv_today.setPadding(PixelUtil.dp2px(getActivity(), 12), PixelUtil.dp2px(getActivity(), 12),
                        PixelUtil.dp2px(getActivity(), 12), PixelUtil.dp2px(getActivity(), 12));
                tv_today.setTextColor(Color.parseColor("#484848"));
                tv_today.setGravity(Gravity.CENTER_VERTICAL);
                tv_today.setText(todayBo.getName());
                tv_today.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterType(NoteType.TYPE_ALL, 0, todayBo.getStartTime(), todayBo.getEndTime());
                        if (calendarPop != null) calendarPop.dismiss();
                    }
                });
                scrollChild.addView(div_today);
                scrollChild.addView(tv_today);
                scrollChild.addView(div2_today);
            }
        }

        // Month groups follow the map's descending key order. Each header toggles a column, hidden
        // at first, that holds one row per non-null AgeTimeBo of that month.
        for (Map.Entry<String, List<AgeTimeBo>> entry : monthTimeLinekeys.entrySet()) {
            String key = entry.getKey();
            final List<AgeTimeBo> timeLines = entry.getValue();
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setPadding(PixelUtil.dp2px(getActivity(), 12), PixelUtil.dp2px(getActivity(), 12),
                    PixelUtil.dp2px(getActivity(), 12), PixelUtil.dp2px(getActivity(), 12));
            tv.setTextColor(Color.parseColor("#484848"));
            tv.setMaxLines(1);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setText(key);
            View div = new View(getContext());
            div.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            div.setBackgroundColor(Color.parseColor("#999999"));
            View div2 = new View(getContext());
            div2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            div2.setBackgroundColor(Color.parseColor("#999999"));
            final LinearLayout childChild = new LinearLayout(getContext());
            childChild.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            childChild.setOrientation(LinearLayout.VERTICAL);
            childChild.setGravity(Gravity.CENTER_VERTICAL);
            for (int j = 0; j < timeLines.size(); j++) {
                final AgeTimeBo bo = timeLines.get(j);
                if (bo != null) {
                    TextView textView = new TextView(getContext());
                    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setPadding(PixelUtil.dp2px(getActivity(), 16), PixelUtil.dp2px(getActivity(), 10),
                            PixelUtil.dp2px(getActivity(), 10), PixelUtil.dp2px(getActivity(), 10));
                    textView.setTextColor(Color.parseColor("#484848"));
                    textView.setMaxLines(1);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setText(bo.getName());
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            filterType(NoteType.TYPE_ALL, 0, bo.getStartTime(), bo.getEndTime());
                            if (calendarPop != null) calendarPop.dismiss();
                        }
                    });
                    childChild.addView(textView);
                }
            }
            childChild.setVisibility(View.GONE);
            scrollChild.addView(div);
            scrollChild.addView(tv);
            scrollChild.addView(div2);
            scrollChild.addView(childChild);
            // Tapping a month header shows or hides its rows without closing the popup.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childChild.getVisibility() == View.VISIBLE) {
                        childChild.setVisibility(View.GONE);
                    } else {
                        childChild.setVisibility(View.VISIBLE);
                    }
                }
            });
        }


        // The birth row goes after the month groups and is built from the first entry only.
        if (birthTimeLines.size() > 0) {
            final AgeTimeBo birthBo = birthTimeLines.get(0);
            View div_today = new View(getContext());
            div_today.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            div_today.setBackgroundColor(Color.parseColor("#999999"));
            View div2_today = new View(getContext());
            div2_today.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            div2_today.setBackgroundColor(Color.parseColor("#999999"));
            TextView tv_today = new TextView(getContext());
            tv_today.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv_today.setPadding(PixelUtil.dp2px(getActivity(), 12), PixelUtil.dp2px(getActivity(), 12),
                    PixelUtil.dp2px(getActivity(), 12), PixelUtil.dp2px(getActivity(), 12));
            tv_today.setTextColor(Color.parseColor("#484848"));
            tv_today.setGravity(Gravity.CENTER_VERTICAL);
            tv_today.setText(birthBo.getName());
            tv_today.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterType(NoteType.TYPE_ALL, 0, birthBo.getStartTime(), birthBo.getEndTime());
                    if (calendarPop != null) calendarPop.dismiss();
                }
            });
            scrollChild.addView(div_today);
            scrollChild.addView(tv_today);
            scrollChild.addView(div2_today);
        }

        // The before-birth row comes last and is also built from the first entry only.
        if (birthAgoTimeLines.size() > 0) {
            final AgeTimeBo birthAgoBo = birthAgoTimeLines.get(0);
            View div_today = new View(getContext());
            div_today.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            div_today.setBackgroundColor(Color.parseColor("#999999"));
            View div2_today = new View(getContext());
            div2_today.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            div2_today.setBackgroundColor(Color.parseColor("#999999"));
            TextView tv_today = new TextView(getContext());
            tv_today.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv_today.setPadding(PixelUtil.dp2px(getActivity(), 12), PixelUtil.dp2px(getActivity(), 12),
                    PixelUtil.dp2px(getActivity(), 12), PixelUtil.dp2px(getActivity(), 12));
            tv_today.setTextColor(Color.parseColor("#484848"));
            tv_today.setGravity(Gravity.CENTER_VERTICAL);
            tv_today.setText(birthAgoBo.getName());
            tv_today.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterType(NoteType.TYPE_ALL, 0, birthAgoBo.getStartTime(), birthAgoBo.getEndTime());
                    if (calendarPop != null) calendarPop.dismiss();
                }
            });
            scrollChild.addView(div_today);
            scrollChild.addView(tv_today);
            scrollChild.addView(div2_today);
        }

        scrollView.addView(scrollChild);
        //设置窗口背景透明度
        CommonUtils.setBgAlpha(getActivity(), 0.5f);
        // The popup takes a third of the window width and is placed at x equal to two thirds, so
        // it sits against the right edge. With a 1080-pixel window it is 360 pixels wide at x 720.
        calendarPop = new PopupWindow(popupView, PixelUtil.getWindowWidth(getActivity()) / 3, ViewGroup.LayoutParams.MATCH_PARENT);
        calendarPop.setAnimationStyle(R.style.popup_window_calendar);
        calendarPop.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        calendarPop.setFocusable(true);
        calendarPop.setOutsideTouchable(true);
        calendarPop.update();
        calendarPop.setClippingEnabled(false);
        calendarPop.showAtLocation(assort, Gravity.START, PixelUtil.getWindowWidth(getActivity()) * 2 / 3, 0);
        // The background was dimmed to half alpha before showing, and this listener restores full
        // alpha however the popup closes.
        calendarPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                CommonUtils.setBgAlpha(getActivity(), 1f);
            }
        });
    }

    /**
     * Opens a dialog with start and stop fields, each of which launches its own date picker. Both
     * pickers report to onDateSet, which stores day-start and day-end calendars. Commit closes the
     * dialog and applies the range only when both ends are set and the start is not after the
     * stop.
     */
    private void showDateDirect() {
        // Clearing the previous picks makes commit reject a range until both dates are picked
        // again in this dialog.
        startTimeCalendar = null;
        stopTimeCalendar = null;
        long time = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Both pickers open on today's date.
        startDirectDatePicker = new DatePickerDialog(getActivity(), AlbumFragment.this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        stopDirectDatePicker = new DatePickerDialog(getActivity(), AlbumFragment.this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        final Dialog dialog = new Dialog(getContext());
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.double_time_select_layout2, null);
        startTime = (TextView) view.findViewById(R.id.startTime);
        stopTime = (TextView) view.findViewById(R.id.stopTime);
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other picker is dismissed first, so only one picker is open at a time.
                stopDirectDatePicker.dismiss();
                startDirectDatePicker.show();
            }
        });
        stopTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDirectDatePicker.dismiss();
                stopDirectDatePicker.show();
            }
        });
        view.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The checks run after the dialog is dismissed, so a rejected range shows a toast
                // and the user has to reopen the dialog.
                if (startTimeCalendar == null || stopTimeCalendar == null) {
                    ToastUtils.showToast(getActivity(), R.string.choose_start_time);
                } else if (startTimeCalendar.getTimeInMillis() > stopTimeCalendar.getTimeInMillis()) {
                    ToastUtils.showToast(getActivity(), R.string.start_end_error);
                } else {
                    filterType(NoteType.TYPE_ALL, 0, startTimeCalendar.getTimeInMillis(), stopTimeCalendar.getTimeInMillis());
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }

    /**
     * Both pickers share this callback. The DatePicker argument is compared by identity with each
     * dialog's picker to decide which end was set.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (view == startDirectDatePicker.getDatePicker()) {
            startTimeCalendar = Calendar.getInstance();
            // The start bound is set to the beginning of the picked day and the stop bound to
            // its end, so whole days are covered.
            startTimeCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            startTimeCalendar.set(Calendar.MILLISECOND, 0);
            startTime.setText(TimeUtil.formatDate(startTimeCalendar.getTimeInMillis(), "yyyy-MM-dd"));
        }
        if (view == stopDirectDatePicker.getDatePicker()) {
            stopTimeCalendar = Calendar.getInstance();
            // The stop bound ends at 23:59:59.999 of the picked day. Picking the same day for both
            // ends gives a span of 86,399,999 ms, which covers that whole day.
            stopTimeCalendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
            stopTimeCalendar.set(Calendar.MILLISECOND, 999);
            stopTime.setText(TimeUtil.formatDate(stopTimeCalendar.getTimeInMillis(), "yyyy-MM-dd"));
        }
    }

    /**
     * Shows the type filter popup, a quarter of the window width, at the left edge. It is built
     * once and reused, so its row listeners, which all point to onClick, are set only on first
     * use.
     */
    private void showPoupAssort() {
        if (FamilyInfoManager.getChildList(getActivity()).size() == 0) {
            ToastUtils.showToast(getActivity(), R.string.my_no_child);
            return;
        }
        //设置窗口背景透明度
        CommonUtils.setBgAlpha(getActivity(), 0.5f);
        // The background is dimmed on every show, and the dismiss listener set at creation
        // restores it.
        if (assortPop != null) {
            assortPop.showAtLocation(assort, Gravity.START, 0, 0);
        } else {
            LinearLayout popupView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_assort, null);
            LinearLayout all = (LinearLayout) popupView.findViewById(R.id.all);
            LinearLayout photo = (LinearLayout) popupView.findViewById(R.id.photo);
            LinearLayout video = (LinearLayout) popupView.findViewById(R.id.video);
            LinearLayout voice = (LinearLayout) popupView.findViewById(R.id.voice);
            LinearLayout log = (LinearLayout) popupView.findViewById(R.id.log);
            LinearLayout height = (LinearLayout) popupView.findViewById(R.id.height);
            LinearLayout weight = (LinearLayout) popupView.findViewById(R.id.weight);
            all.setOnClickListener(this);
            photo.setOnClickListener(this);
            video.setOnClickListener(this);
            voice.setOnClickListener(this);
            log.setOnClickListener(this);
            height.setOnClickListener(this);
            weight.setOnClickListener(this);
            assortPop = new PopupWindow(popupView, PixelUtil.getWindowWidth(getActivity()) / 4, ViewGroup.LayoutParams.MATCH_PARENT);
            assortPop.setAnimationStyle(R.style.popup_window_assort);
            //需要设置一下此参数，点击外边可消失
            assortPop.setBackgroundDrawable(new BitmapDrawable());
            //设置点击窗口外边窗口消失
            assortPop.setFocusable(true);
            assortPop.setOutsideTouchable(true);
            assortPop.setClippingEnabled(false);
            assortPop.update();
            assortPop.showAtLocation(assort, Gravity.START, 0, 0);
            assortPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    CommonUtils.setBgAlpha(getActivity(), 1f);
                }
            });
        }
    }

    /**
     * Shows a drop-down list of child names under the title. Tapping a name calls changeBaby with
     * its position and then closes the popup; the position matches childs because initSpinner
     * fills both lists in one pass. A new popup and adapter are built on each call.
     */
    private void showSelectBabyDialog() {
        CardView cardView = new CardView(getContext());
        final RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = LayoutInflater.from(getContext()).inflate(R.layout.select_baby_item_text, null);
                return new SelectViewHolder(item);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                SelectViewHolder selectViewHolder = (SelectViewHolder) holder;
                selectViewHolder.name.setText(list.get(position));
                selectViewHolder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeBaby(position);
                        selectBabyP.dismiss();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return list.size();
            }

            class SelectViewHolder extends RecyclerView.ViewHolder {
                private TextView name;

                public SelectViewHolder(View itemView) {
                    super(itemView);
                    name = (TextView) itemView.findViewById(R.id.name);
                    name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        });
        cardView.addView(recyclerView);
        cardView.setRadius(6);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardView.setElevation(2);
        }
        cardView.setUseCompatPadding(true);
        cardView.setMaxCardElevation(3);
        selectBabyP = new PopupWindow(cardView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectBabyP.setFocusable(true);
        selectBabyP.setOutsideTouchable(true);
        selectBabyP.update();
        // The content is measured before showing, so its width is known for centering.
        selectBabyP.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popWidth = selectBabyP.getContentView().getMeasuredWidth();
        int spinnerWidth = spinner.getWidth();
        // Centers the popup under the title. A 300-pixel popup under a 200-pixel title gives xoff
        // 50, and shifting left by 50 lines up both midpoints.
        int xoff = (popWidth - spinnerWidth) / 2;
        selectBabyP.showAsDropDown(spinner, -xoff, 0);
        selectBabyP.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Handles the type popup rows and the empty view's add-child button. Each row filters the list
     * to one type with no time range and closes the popup.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all:
                filterType(NoteType.TYPE_ALL, 0);
                if (assortPop != null) assortPop.dismiss();
                break;
            case R.id.photo:
                filterType(NoteType.TYPE_PICTURE, 0);
                if (assortPop != null) assortPop.dismiss();
                break;
            case R.id.video:
                filterType(NoteType.TYPE_VIDEO, 0);
                if (assortPop != null) assortPop.dismiss();
                break;
            case R.id.voice:
                filterType(NoteType.TYPE_VOICE, 0);
                if (assortPop != null) assortPop.dismiss();
                break;
            case R.id.log:
                filterType(NoteType.TYPE_RECORD, 0);
                if (assortPop != null) assortPop.dismiss();
                break;
            case R.id.height:
                filterType(NoteType.TYPE_HEIGHT, 0);
                if (assortPop != null) assortPop.dismiss();
                break;
            case R.id.weight:
                filterType(NoteType.TYPE_WEIGHT, 0);
                if (assortPop != null) assortPop.dismiss();
                break;
            case R.id.addBaby://添加宝贝
                ARouterConfig.Router("/my/addbaby_activity");
                break;
        }
    }

    /**
     * Opens the detail screen for the tapped item's type. Picture and video items pass the whole
     * item to one media screen, while the other types pass their own info object. Any type not
     * listed, ads included, is ignored.
     */
    @Override
    public void onItemClick(TimeLineItem timeLineItem, int position) {
        if (timeLineItem != null) {
            switch (NoteType.valueOf(timeLineItem.getItemType())) {
                case TYPE_PICTURE:
                    ARouterConfig.Router("/album/media_detail_activity", timeLineItem);
                    break;
                case TYPE_VIDEO:
                    ARouterConfig.Router("/album/media_detail_activity", timeLineItem);
                    break;
                case TYPE_VOICE:
                    ARouterConfig.Router("/album/voice_detail_activity", timeLineItem.getVoiceInfo());
                    break;
                case TYPE_RECORD:
                    ARouterConfig.Router("/album/record_detail_activity", timeLineItem.getRecordInfo());
                    break;
                case TYPE_WEIGHT:
                    ARouterConfig.Router("/album/weight_detail_activity", timeLineItem.getWeightInfo());
                    break;
                case TYPE_HEIGHT:
                    ARouterConfig.Router("/album/Height_detail_activity", timeLineItem.getHeightInfo());
                    break;
            }
        }
    }

    /**
     * Central reload: it stores the time bounds, starts a database load of the given page and
     * type, and rebuilds the list header. currentPage is not reset here, so DBAsyncTask requests
     * ads only when that field is still 0.
     */
    private void filterType(NoteType type, int currentPage, long startTimeValue, long endTimeValue) {
        this.startTimeValue = startTimeValue;
        this.endTimeValue = endTimeValue;
        // The task reads startTimeValue and endTimeValue when it runs, so the fields must be set
        // before this call.
        new DBAsyncTask().execute(currentPage, type.toInt());
        // Removing all headers first keeps the single shared header view from being added twice.
        timeLineAdapter.removeAllHeaderView();
        timeLineAdapter.addHeaderView(getHeaderView());
    }

    /**
     * Short form with no time range, passing -1 for both bounds.
     */
    private void filterType(NoteType type, int currentPage) {
        filterType(type, currentPage, -1, -1);
    }

    /**
     * Handles pull-to-refresh and starts a sync round. It resets the page, the counter and the six
     * completion flags, then requests each category. handlerMedia reloads the list only when all
     * six report no more data.
     */
    @Override
    public void onRefresh() {
        currentPage = 0;
        long fid = FamilyInfoManager.getFamilyIdByChild(getActivity());
        // A saved media timestamp of 0 means this family has never synced media, so a blocking
        // progress message is shown for the first load.
        if (UpdateDaoImp.queryMediaT(fid) == 0)
            showProgress(R.string.first_loading_data);
        setRefreshing(true);
        flag_CompletedCount = 0;
        flag_clear_medias = false;
        flag_clear_voices = false;
        flag_clear_records = false;
        flag_clear_heights = false;
        flag_clear_weights = false;
        flag_clear_group = false;
        // Pictures and videos share the media request, so six calls cover seven types. TYPE_OTHER
        // fetches picture groups.
        getMediaList(NoteType.TYPE_PICTURE, fid);
        getMediaList(NoteType.TYPE_VOICE, fid);
        getMediaList(NoteType.TYPE_RECORD, fid);
        getMediaList(NoteType.TYPE_WEIGHT, fid);
        getMediaList(NoteType.TYPE_HEIGHT, fid);
        getMediaList(NoteType.TYPE_OTHER, fid);
    }


    /**
     * Switches the selected child: it updates the static fields, the application's current child,
     * the title and the background. A child whose getFid() is 0 is only reloaded from the
     * database, and any other child starts a full sync. It then posts the action-button visibility
     * for the new child's edit permission.
     */
    public void changeBaby(int position) {
        childCurrentPosition = position;
        childCurrent = childs.get(position);
        childCurrentId = childs.get(position).getI();
        BaseApplication.getInstances().setCurrentChildId(childCurrentId);
        spinner.setText(childs.get(position).getN());
        refreshBackgound();
        //过滤，获取数据
        if (childCurrent != null && childCurrent.getFid() == 0) {
            currentPage = 0;
            filterType(NoteType.TYPE_ALL, 0);
        } else {
            onRefresh();
        }
        boolean hasPermisson = childCurrent != null && childCurrent.hasEditPermisson();
        EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_SHOWHID_FAB,hasPermisson));
    }

    /**
     * Loads the next page with the type of the previous query. The time bounds stay as filterType
     * last set them.
     */
    @Override
    public void onLoadMoreRequested() {
        new DBAsyncTask().execute(currentPage, loadDateType);
    }

    //加载图片资源
    private void refreshBackgound() {
        // Scales the header background to the window width while keeping the drawable's aspect
        // ratio. A 750 by 400 drawable on a 1080-pixel window gives 1080 * 400 / 750 = 576 pixels
        // of height.
        Drawable drawable = getResources().getDrawable(R.mipmap.card_list_bg1);
        int bgWidth = drawable.getMinimumWidth();
        int bgHeight = drawable.getMinimumHeight();
        int rootBgWidth = PixelUtil.getWindowWidth(getActivity());
        int rootBgHeight = rootBgWidth * bgHeight / bgWidth;
        rootImage.setLayoutParams(new FrameLayout.LayoutParams(rootBgWidth, rootBgHeight));
        // With a child selected, its bgimg value picks a skin. A skin with both a color and an
        // image id uses them, a skin missing either one falls back to light gray, and no matching
        // skin uses the default image and color.
        if (childCurrentId != 0) {
            FamilyInfoBo familyInfoBo = FamilyInfoManager.getFamilyInfo(getActivity());
            final MBo child = FamilyInfoManager.getMById(familyInfoBo.getM(), childCurrentId);
            SkinBo bgItemById = CommonUtils.getBgById(child.getBgimg());

            if (bgItemById != null) {
                if (bgItemById.getColorId() != 0 && bgItemById.getResId() != 0) {
                    rootImage.setBackgroundResource(bgItemById.getResId());
                    rootLayout.setBackgroundColor(getResources().getColor(bgItemById.getColorId()));
                } else {
                    rootImage.setBackground(null);
                    rootImage.setBackgroundColor(getResources().getColor(R.color.app_layout_bg_lightgray));
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.app_layout_bg_lightgray));
                }
            } else {
                rootImage.setBackgroundResource(R.mipmap.card_list_bg1);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.card_list_list_color_bg1));
            }
        } else {
            rootImage.setBackgroundResource(R.mipmap.card_list_bg1);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.card_list_list_color_bg1));
        }
    }

    /**
     * 加载不同媒体资源
     *
     * @param type
     * @param familyId
     */
    public void getMediaList(final NoteType type, final long familyId) {
        // Requests one page of changes for a category since the timestamp stored for this family.
        // Each category maps to its own endpoint and stored time, and pictures and videos share
        // the media ones. A type outside these leaves url empty and updateT at 0.
        String url = "";
        long updateT = 0;
        if (type == NoteType.TYPE_PICTURE || type == NoteType.TYPE_VIDEO) {
            updateT = UpdateDaoImp.queryMediaT(familyId);
            url = "get_medias.php";
        } else if (type == NoteType.TYPE_HEIGHT) {
            updateT = UpdateDaoImp.queryHeightT(familyId);
            url = "get_height_list.php";
        } else if (type == NoteType.TYPE_WEIGHT) {
            updateT = UpdateDaoImp.queryWeightT(familyId);
            url = "get_weight_list.php";
        } else if (type == NoteType.TYPE_RECORD) {
            updateT = UpdateDaoImp.queryRecordT(familyId);
            url = ServerConfig.kRecordsUpdate;
        } else if (type == NoteType.TYPE_VOICE) {
            updateT = UpdateDaoImp.queryVoiceT(familyId);
            url = "get_voice_list.php";
        } else if (type == NoteType.TYPE_OTHER) {
            updateT = UpdateDaoImp.queryGroupT(familyId);
            url = "pic/get_pics_group_list.php";
        }
        JSONObject header = new JSONObject();
        try {
            header.put("fid", familyId);
            header.put("update_t", updateT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Counted before posting, follow-up calls from handlerMedia included, so the total reaches
        // 6 only after every category has been requested at least once.
        flag_CompletedCount++;
        HttpUtils.postJson(url, header, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {

            }

            @Override
            public void onSuccess(String message, String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray array;
                    // Picture groups arrive under pic_groups and every other category under items.
                    // optJSONArray returns null when the key is missing, which handlerMedia treats
                    // as no rows.
                    if (type == NoteType.TYPE_OTHER) {
                        array = jsonObject.optJSONArray("pic_groups");
                    } else {
                        array = jsonObject.optJSONArray("items");
                    }
                    // A missing update_t or has_more reads as 0, which keeps the stored timestamp
                    // and marks the category finished.
                    long updateTime = jsonObject.optLong("update_t");
                    int hasmore = jsonObject.optInt("has_more");
                    handlerMedia(type, familyId, array, hasmore, updateTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure or a failed request stops the spinner and the progress
                    // message. This category's flag stays false, so the round ends without the
                    // reload in handlerMedia.
                    setRefreshing(false);
                    hideProgress();
                }
            }

            @Override
            public void onFail(int code, String message) {
                setRefreshing(false);
                hideProgress();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 异步加载媒体资源
     *
     * @param type
     * @param familyId
     * @param items
     * @param hasmore
     * @param updateTime
     */
    public void handlerMedia(final NoteType type, final long familyId, JSONArray items, int hasmore,
                             long updateTime) {
        // Stores one server page, then records its timestamp, then either requests the next page
        // or marks the category done. A null array skips storage but still runs the timestamp and
        // has_more steps.
        if (items != null) {
            if (type == NoteType.TYPE_OTHER) {
                try {
                    List<GroupBo> groupBos = JSON.parseArray(items.toString(), GroupBo.class);
                    if (groupBos != null && groupBos.size() > 0) {
                        // The whole group list is inserted first, and rows marked del 1 are
                        // deleted afterwards, so a deleted group ends up absent.
                        GroupDaoImp.insertAllData(groupBos);
                        for (GroupBo gb : groupBos) {
                            if (gb.getDel() == 1) {
                                //删除的数据
                                GroupDaoImp.deleteData(gb);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    List<NoteBo> noteBos = JSON.parseArray(items.toString(), NoteBo.class);
                    List<NoteBo> insertNoteBos = new ArrayList<>();
                    if (noteBos != null && noteBos.size() > 0) {
                        // Notes marked del 1 are deleted, and the rest are collected and inserted
                        // in one batch after the loop.
                        for (NoteBo nb : noteBos) {
                            if (nb.getDel() == 1) {
                                //删除的数据
                                NoteDaoImp.deleteData(nb);
                            } else {
                                // Media rows keep the server's own type, so pictures and videos
                                // stay apart. Other categories take the requested type's code.
                                if (type == NoteType.TYPE_PICTURE || type == NoteType.TYPE_VIDEO) {
                                    nb.setSdtype(nb.getType());
                                } else {
                                    nb.setSdtype(type.toInt());
                                }
                                insertNoteBos.add(nb);
                            }
                        }
                    }
                    NoteDaoImp.insertData(insertNoteBos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The timestamp is saved only when positive, so the next request for this category,
        // including the follow-up below, asks for changes after it.
        if (updateTime > 0) {
            if (type == NoteType.TYPE_PICTURE || type == NoteType.TYPE_VIDEO) {
                UpdateDaoImp.saveMediaT(familyId, updateTime);
            } else if (type == NoteType.TYPE_HEIGHT) {
                UpdateDaoImp.saveHeightT(familyId, updateTime);
            } else if (type == NoteType.TYPE_WEIGHT) {
                UpdateDaoImp.saveWeightT(familyId, updateTime);
            } else if (type == NoteType.TYPE_RECORD) {
                UpdateDaoImp.saveRecordT(familyId, updateTime);
            } else if (type == NoteType.TYPE_VOICE) {
                UpdateDaoImp.saveVoiceT(familyId, updateTime);
            } else if (type == NoteType.TYPE_OTHER) {
                UpdateDaoImp.saveGroupT(familyId, updateTime);
            }
        }
        // has_more 0 finishes the category; any other value requests the next page at once, and
        // that request reads the timestamp just saved. Example: if pictures need two pages and the
        // rest one, the counter ends at 7, and the reply that sets the last flag triggers the
        // reload.
        if (hasmore == 0) {
            if (type == NoteType.TYPE_PICTURE || type == NoteType.TYPE_VIDEO) {
                flag_clear_medias = true;
            } else if (type == NoteType.TYPE_HEIGHT) {
                flag_clear_heights = true;
            } else if (type == NoteType.TYPE_WEIGHT) {
                flag_clear_weights = true;
            } else if (type == NoteType.TYPE_RECORD) {
                flag_clear_records = true;
            } else if (type == NoteType.TYPE_VOICE) {
                flag_clear_voices = true;
            } else if (type == NoteType.TYPE_OTHER) {
                flag_clear_group = true;
            }
            // Both conditions must hold, so the reload runs after the final category of the round
            // finishes, loading page 0 of all types with no range.
            if (flag_CompletedCount >= 6 && flag_clear_group && flag_clear_heights && flag_clear_weights
                    && flag_clear_records && flag_clear_medias && flag_clear_voices) {
                hideProgress();
                filterType(NoteType.TYPE_ALL, 0);
            }
        } else
            getMediaList(type, familyId);
    }

    /**
     * New Media Scan
     *
     * @param newMedias
     */
    @Override
    public void onNewMediaCountUpdate(ArrayList<String> newMedias) {
        // An empty scan result changes nothing, so a frame shown earlier stays until it is closed
        // or used.
        if (newMedias.size() > 0) {
            setNewMediaView(header, newMedias);
        }
    }

    /**
     * The header is inflated once and reused by every filterType call. With no child selected it
     * is returned unfilled.
     */
    private View getHeaderView() {
        if (header == null) {
            header = LayoutInflater.from(getActivity()).inflate(R.layout.album_recycleview_header, null);
        }

        SimpleDraweeView avator = (SimpleDraweeView) header.findViewById(R.id.avator);
        TextView nickName = (TextView) header.findViewById(R.id.nickName);
        TextView age = (TextView) header.findViewById(R.id.age);
        ImageView signInWater = (ImageView) header.findViewById(R.id.sign_in);
        View vaccine = header.findViewById(R.id.vaccine);
        View weight = header.findViewById(R.id.weight);
        View height = header.findViewById(R.id.height);

        if (childCurrentId == 0) {
            return header;
        }
        FamilyInfoBo familyInfoBo = FamilyInfoManager.getFamilyInfo(getActivity());
        // The selected child is looked up by id in the family's member list to fill the avatar,
        // name and age.
        final MBo child = FamilyInfoManager.getMById(familyInfoBo.getM(), childCurrentId);

        //头像
        if (!TextUtils.isEmpty(child.getAvatar())) {
            String imageUrl = DownloadUrl.getUrl(true, child.getAvatar());
            // A getS() value of 0 is passed as girl to the avatar loader.
            boolean girl = child.getS() == 0;
            FrescoUtils.setChildAvatar(getActivity(), avator, imageUrl, girl);
        }

        avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到编辑小孩页面
                ARouterConfig.Router("/album/babycenter_activity", true, child);
            }
        });

        //昵称
        nickName.setText(child.getN());
        //年龄
        long nowTime = Calendar.getInstance().getTimeInMillis() / 1000;
        // The current time is converted from milliseconds to seconds before being passed with the
        // birth value getB() to build the age text.
        String cAge = BabyTimeUtils.getTime(nowTime, child.getB());
        age.setText(cAge);

        //签到
        signInWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //疫苗
        vaccine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //体重
        weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //身高
        height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return header;
    }

    /**
     * Shows upload progress in the header from a Bundle holding msg and value. The value is a
     * fraction, so 0.456 becomes 45 percent. A null Bundle hides the progress view.
     */
    private void setUploadView(View header, Bundle bundle) {
        if (header != null) {
            View progressView = header.findViewById(R.id.view_upload_progress);
            ProgressBar uploadProgress = (ProgressBar) header.findViewById(R.id.uploadProgress);
            TextView textView = (TextView) header.findViewById(R.id.textTitle);

            if (progressView != null && bundle != null) {
                uploadProgress.setMax(100);
                //设置文字
                String msg = bundle.getString("msg");
                //设置值
                double value = bundle.getDouble("value");
                final int progress = (int) (value * 100);
                if (progress == 0) {
                    uploadProgress.setProgress(0);
                    textView.setText(msg);
                }
                // The bar and text move only when progress exceeds the shown value by more than 1.
                // With 40 shown, a new value of 41 is skipped and 42 is drawn.
                if (progress > uploadProgress.getProgress() + 1) {
                    uploadProgress.setProgress(progress);
                    textView.setText(msg + "  " + progress + "%");
                }
                // Reaching 100 hides the bar, clears uploading so the child picker opens again,
                // and shows the action button. Any lower value keeps the bar visible and the
                // button hidden.
                if (progress >= 100) {
                    uploading = false;
                    progressView.setVisibility(View.GONE);
                    EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_SHOWHID_FAB,true));
                    ToastUtils.showToast(getActivity(), R.string.upload_success);
                } else {
                    uploading = true;
                    progressView.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_SHOWHID_FAB,false));
                }
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the new-media frame with up to four local thumbnails. The frame becomes visible only
     * when the child allows editing. Tapping it opens the media selector, and both that and the
     * close button hide the frame and call the scanner's updateScanTime.
     */
    private void setNewMediaView(final View header, final List<String> newMeidaList) {
        if (header != null) {
            final View uploadFrame = header.findViewById(R.id.selector_upload);
            if (newMeidaList == null || newMeidaList.size() == 0) {
                uploadFrame.setVisibility(View.GONE);
            } else {
                if (childCurrent != null && childCurrent.hasEditPermisson()) {
                    uploadFrame.setVisibility(View.VISIBLE);
                }

                uploadFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARouterConfig.Router(getActivity(), "/album/new_mediaselector_activity", 0, CommonConstants.REQUEST_IMAGE_FILE);
                        uploadFrame.setVisibility(View.GONE);
                        if (scanner != null) scanner.updateScanTime();
                    }
                });
                ImageView closeUploadFrame = (ImageView) header.findViewById(R.id.close);
                closeUploadFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadFrame.setVisibility(View.GONE);
                        if (scanner != null) scanner.updateScanTime();
                    }
                });

                // All four slots are hidden first, so thumbnails from an earlier scan do not stay.
                // The loop then shows one slot for each of the first four items; two new files
                // fill image1 and image2.
                List<SDImageView> imageViews = new ArrayList<>();
                SDImageView image1 = (SDImageView) header.findViewById(R.id.image1);
                image1.setVisibility(View.INVISIBLE);
                SDImageView image2 = (SDImageView) header.findViewById(R.id.image2);
                image2.setVisibility(View.INVISIBLE);
                SDImageView image3 = (SDImageView) header.findViewById(R.id.image3);
                image3.setVisibility(View.INVISIBLE);
                SDImageView image4 = (SDImageView) header.findViewById(R.id.image4);
                image4.setVisibility(View.INVISIBLE);
                imageViews.add(image1);
                imageViews.add(image2);
                imageViews.add(image3);
                imageViews.add(image4);
                for (int i = 0; i < newMeidaList.size(); i++) {
                    if (i <= 3) {
                        FrescoUtils.loadLocalThumb(imageViews.get(i), newMeidaList.get(i));
                        imageViews.get(i).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    /**
     * Runs on the main thread because the handlers touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.getMessageId()) {
            case CommonConstants.REQUEST_REFRESH_BG:
                refreshBackgound();
                break;
            // After a family switch the child list is rebuilt before loading, so the queries use
            // the new first child.
            case CommonConstants.REQUEST_REFRESH_CHILD://家庭切换
                initSpinner();
                initDatas();
                break;
            case CommonConstants.REQUEST_REFRESH_TIMELINE:
                initDatas();
                break;
            case CommonConstants.REQUEST_CHANGE_UNIT:
                if (timeLineAdapter != null) {
                    timeLineAdapter.notifyDataSetChanged();
                }
                break;
            // Hides the new-media frame and calls the scanner's updateScanTime, as the frame's own
            // buttons do.
            case CommonConstants.REQUEST_DIALOG_SHOW:
                //刷新界面
                View uploadFrame = header.findViewById(R.id.selector_upload);
                if (uploadFrame != null) uploadFrame.setVisibility(View.GONE);
                if (scanner != null) scanner.updateScanTime();
                break;
            // The event's object is the Bundle read by setUploadView.
            case CommonConstants.REQUEST_DIALOG_PROGRESS:
                //更新上传进度
                Bundle count = (Bundle) messageEvent.getObject();
                setUploadView(header, count);
                break;
        }
    }

    /**
     * Rebuilds the child and name lists from the family and selects the first child, or clears the
     * selection and hides the title when there are no children. On both paths it publishes the
     * selected id to the application and posts the action-button visibility.
     */
    public void initSpinner() {
        list.clear();
        childs.clear();
        childs.addAll(FamilyInfoManager.getChildList(getActivity()));
        if (childs.size() == 0) {
            childCurrentId = 0;
            childCurrent = null;
            childCurrentPosition = -1;
            list.clear();
            spinner.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.VISIBLE);
            childCurrentId = childs.get(0).getI();
            childCurrent = childs.get(0);
            childCurrentPosition = 0;
            for (MBo child : childs) {
                list.add(child.getN());
            }
            spinner.setText(childs.get(0).getN());
        }
        BaseApplication.getInstances().setCurrentChildId(childCurrentId);
        //上传编辑权限悬浮图
        boolean hasPermisson = childCurrent != null && childCurrent.hasEditPermisson();
        EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_SHOWHID_FAB,hasPermisson));
    }

    /**
     * Posts to the layout's message queue so that callbacks can call it. The null check inside
     * covers the view going away before the runnable runs.
     */
    public void setRefreshing(final boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    /**
     * Loads one page of timeline items from the database. Parameter 0 is the page, where 0 means a
     * fresh list, and parameter 1 is the type code. The time bounds come from the fragment's
     * fields.
     */
    class DBAsyncTask extends AsyncTask<Integer, Integer, List<TimeLineItem>> {
        boolean refreshNew;

        @Override
        protected List<TimeLineItem> doInBackground(Integer... integers) {
            refreshNew = (integers[0] == 0);
            loadDateType = integers[1];
            // Bounds are applied only when both are set; either one at -1 selects the unbounded
            // query.
            if (loadDateType == NoteType.TYPE_ALL.toInt()) {
                if (startTimeValue == -1 || endTimeValue == -1) {
                    return AlbumImp.loadDateFromDB(integers[0], childCurrent);
                } else {
                    return AlbumImp.loadDateFromDB(integers[0], startTimeValue, endTimeValue, childCurrent);
                }
            } else {
                if (startTimeValue == -1 || endTimeValue == -1) {
                    return AlbumImp.loadDateFromDB(integers[0], loadDateType, childCurrent);
                } else {
                    return AlbumImp.loadDateFromDB(integers[0], startTimeValue, endTimeValue, childCurrent);
                }
            }
        }

        @Override
        protected void onPostExecute(List<TimeLineItem> timeLineItems) {
            super.onPostExecute(timeLineItems);
            setRefreshing(false);
            // For a non-empty result, a fresh load replaces the data and resets the page to 1,
            // while a later page is appended. In both cases ads are laid out from mAdStartIndex.
            if (timeLineItems != null && timeLineItems.size() > 0) {
                if (refreshNew) {
                    // Ads for a fresh load are requested only when currentPage is still 0, as it
                    // is after onRefresh or changeBaby. filterType on its own leaves the field
                    // unchanged.
                    if (currentPage == 0) {
                        // 初始化广告
                        initNativeExpressAD();
                    }
                    currentPage = 1;
                    // Resetting to 0 lays the new ad batch out over the replaced list rather than
                    // after old data.
                    mAdStartIndex = 0;
                    timeLineAdapter.setNewData(timeLineItems);
                    timeLineAdapter.removeAllFooterView();
                } else {
                    currentPage++;
                    // Taken before addData, so it is the index of the first appended item. With 45
                    // items shown, ads for the new page start at 45 + 10 = 55.
                    mAdStartIndex = timeLineAdapter.getData().size();
                    timeLineAdapter.addData(timeLineItems);
                    // Every appended page fetches another batch of ads. The ads are placed by
                    // index counted from the start of the appended page.
                    initNativeExpressAD();
                }
            } else {
                // For an empty result, a fresh load clears the list so the empty view shows.
                if (refreshNew) {
                    timeLineAdapter.setNewData(timeLineItems);
                }
                int count = NoteDaoImp.queryCount();
                // If currentPage times 500 is below the total note count, the next page is tried.
                // With 1200 notes, empty pages 1 and 2 give 500 and 1000 and both continue, and
                // page 3 gives 1500, which stops and shows the no-data footer.
                if (currentPage * 500 < count) {
                    currentPage++;
                    new DBAsyncTask().execute(currentPage, loadDateType);
                } else {
                    timeLineAdapter.loadComplete();
                    // The footer is added only while the fragment is attached, because inflating
                    // it needs the activity.
                    if (getActivity() != null){
                        timeLineAdapter.removeAllFooterView();//清空尾部数据
                        View noDataView = LayoutInflater.from(getActivity()).inflate(R.layout.item_no_data, (ViewGroup) recyclerView.getParent(), false);
                        timeLineAdapter.addFooterView(noDataView);
                    }
                }
            }
        }
    }

    /**
     * Computes the calendar popup's entries for the current child in the background, writing them
     * into the fragment's shared lists, with a progress indicator shown before and hidden after.
     * It then opens the popup on the main thread.
     */
    class CalendarAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            AlbumImp.refreshCalendarPopupDatas(getActivity(), childCurrent, todayTimeLines, birthAgoTimeLines, birthTimeLines, monthTimeLinekeys);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgress();
            showPoupCalendar();
        }
    }

    //销毁广告资源
    @Override
    public void onDestroyView() {
        // Destroys the ad views of the batch held in mAdViewList when the view hierarchy goes
        // away.
        super.onDestroyView();

        if (mAdViewList != null) {
            for (NativeExpressADView adView : mAdViewList) {
                adView.destroy();
            }
        }
    }

    /**
     * With no ad the list is left as loaded.
     */
    @Override
    public void onNoAD(AdError adError) {

    }

    /**
     * Splices the loaded ads into the adapter data as TYPE_AD items wrapping each view, at the
     * positions computed below, and records each ad's item for onADClosed.
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        mAdViewList = adList;
        if (mAdViewList == null) return;

        for (int i = 0; i < mAdViewList.size(); i++) {
            // Ads go at index FIRST_AD_POSITION + ITEMS_PER_AD * i past the start of the newest
            // page, which gives 10, 30, 50 and so on for the first page. Only the positions below
            // the current data size are filled, so with 45 items only indices 10 and 30 get an ad.
            // Each insert shifts the later items by one.
            int position = mAdStartIndex + FIRST_AD_POSITION + ITEMS_PER_AD * i;  // 广告位置
            if (position < timeLineAdapter.getData().size()) {
                NativeExpressADView view = mAdViewList.get(i);
                // The index recorded here is where the ad was inserted. onADClosed looks up the
                // recorded ad item to find where it now sits.
                mAdViewPositionMap.put(view, position);
                if (position >= 0 && position < timeLineAdapter.getData().size() && view != null) {
                    // Each ad becomes a TimeLineItem of type TYPE_AD holding the view, so the
                    // adapter can render it among the notes.
                    TimeLineItem adItem = new TimeLineItem();
                    adItem.setItemType(NoteType.TYPE_AD.toInt());
                    adItem.setAdView(view);
                    mAdItemMap.put(view, adItem);
                    timeLineAdapter.add(position, adItem);
                }
            }
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    /**
     * 广告关闭后，从列表中移除对应的广告项
     *
     * @param nativeExpressADView
     */
    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        if (timeLineAdapter != null) {
            // The ad item is looked up by the ad view, and its current index is found in the
            // data, so items added or removed since insertion do not matter.
            TimeLineItem adItem = mAdItemMap.remove(nativeExpressADView);
            int removedPosition = -1;
            for (int i = 0; i < timeLineAdapter.getData().size(); i++) {
                if (timeLineAdapter.getData().get(i) == adItem) removedPosition = i;
            }
            // Nothing is removed when the view has no recorded item or when the item is no longer
            // in the data.
            if (adItem == null || removedPosition < 0) return;
            timeLineAdapter.remove(removedPosition);
            // Rebinds items from index 0 after the removal shifted the later ones up by one. The
            // count passed is the new size minus one.
            timeLineAdapter.notifyItemRangeChanged(0, timeLineAdapter.getData().size() - 1);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }

}
