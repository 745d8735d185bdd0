/*
 * Shows one baby's records, photo groups, voices, video groups, weights and heights as a single
 * sorted timeline, rebuilt from ResourceManager's cached lists in loadTimeline and held in three
 * lists: allItems (the full load), baseItems (the current date selection) and displayItems (what
 * the adapter shows). The calendar popup and the date-range dialog replace baseItems and
 * displayItems together, while the category popup only narrows displayItems from baseItems, so the
 * two filters combine. Refresh requests, sync callbacks and baby switches go through the handler's
 * numbered messages, and a CountdownThread posts a timeout if no reload arrives within about 25
 * seconds. The static flags and baby index let other screens ask for a refresh or a full reload,
 * which t() carries out. loadBabies has to run before setupAdapter because the header and the
 * timeline both read the selected baby.
 */
package cn.bridaren.shuidi.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.Item.TimelineItem;
import cn.bridaren.shuidi.adapter.TimeLineAdapter;
import cn.bridaren.shuidi.api.ApiUrl;
import cn.bridaren.shuidi.base.BaseFragment;
import cn.bridaren.shuidi.bean.resource.BackgroundResource;
import cn.bridaren.shuidi.bean.resource.HeightInfo;
import cn.bridaren.shuidi.bean.resource.ImageInfo;
import cn.bridaren.shuidi.bean.resource.RecordInfo;
import cn.bridaren.shuidi.bean.resource.VideoInfo;
import cn.bridaren.shuidi.bean.resource.VoiceInfo;
import cn.bridaren.shuidi.bean.resource.WeightInfo;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.mgr.baby.BabyManager;
import cn.bridaren.shuidi.mgr.member.Member;
import cn.bridaren.shuidi.mgr.resource.ResourceManager;
import cn.bridaren.shuidi.ui.babyPersonalCenter.AddBabyActivity;
import cn.bridaren.shuidi.ui.babyPersonalCenter.BabyCenterActivity;
import cn.bridaren.shuidi.ui.recordDetail.HeightDetailActivity;
import cn.bridaren.shuidi.ui.recordDetail.PhotoGroupBrowserActivity;
import cn.bridaren.shuidi.ui.recordDetail.RecordDetailActivity;
import cn.bridaren.shuidi.ui.recordDetail.VideoGroupBrowserActivity;
import cn.bridaren.shuidi.ui.recordDetail.VoiceDetailActivity;
import cn.bridaren.shuidi.ui.recordDetail.WeightDetailActivity;
import cn.bridaren.shuidi.util.AgeFormatter;
import cn.bridaren.shuidi.util.DateUtil;
import cn.bridaren.shuidi.util.Logger;
import cn.bridaren.shuidi.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the date-set listener for both DatePickerDialogs. It registers with ResourceManager in
 * three roles at three moments: as resource listener in onCreateView, as refresh listener on each
 * refresh request, and as data-change listener on each failed sync.
 */
public class GrowingAlbumFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener,
        ResourceManager.DataChangeListener,
        ResourceManager.RefreshListener,
        ResourceManager.ResourceListener
{
    /**
     * 从其他页面切回状态时是否需要刷新界面
     */
    public static boolean needRefresh = false;
    /**
     * 从其他页面切回状态时是否需要重新加载界面
     */
    public static boolean needReload = false;
    /**
     * 标示当前宝宝ID
     */
    public static long currentBabyId = 0;
    /**
     * 宝宝选择框中当前宝宝索引
     */
    public static int selectedBabyIndex = 0;
    /**
     * 时间轴Adapter
     */
    private TimeLineAdapter timeLineAdapter;
    /**
     * 分类Popup
     */
    private PopupWindow assortPopup;
    /**
     * 日历Popup
     */
    private PopupWindow calendarPopup;
    /**
     * 切换宝宝Popup
     */
    private PopupWindow babyPopup;
    /**
     * 自定义日期获取开始选择器
     */
    private DatePickerDialog startDatePicker;
    /**
     * 自定义日期获取结束选择器
     */
    private DatePickerDialog stopDatePicker;
    /**
     * 自定义时间选择界面开始日期
     */
    private TextView startTimeView;
    /**
     * 自定义时间选择界面结束日期
     */
    private TextView stopTimeView;
    /**
     * 用户选择的开始时间
     */
    private Calendar startCalendar;
    /**
     * 用户选择的结束时间
     */
    private Calendar stopCalendar;
    private Unbinder unbinder;
    /**
     * 主题
     */
    public static BackgroundResource theme;
    /**
     * Shows the selected baby's name, and when more than one baby exists loadBabies also makes it
     * open the baby popup.
     */
    @BindView(R.id.spinner)
    TextView spinner;
    /**
     * Hosts the timeline adapter; every filter calls a(0) on it after notifying the adapter.
     */
    @BindView(R.id.recycleview)
    RecyclerView recycleview;
    @BindView(R.id.assort)
    ImageButton assort;
    @BindView(R.id.calendar)
    ImageButton calendar;
    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;
    /**
     * rootBg gets a background image scaled to screen width and rootColor the matching flat color,
     * both set in applyBackground.
     */
    @BindView(R.id.rootBg)
    ImageView rootBg;
    @BindView(R.id.rootColor)
    FrameLayout rootColor;
    /**
     * 根视图
     */
    private View rootView;
    /**
     * Kept from onCreateView so createHeaderView can inflate a header later, for instance when
     * message 5 switches baby.
     */
    private LayoutInflater inflater;
    /**
     * 宝宝简要信息，在Spinner中显示
     */
    private List<String> babyNames = new ArrayList<>();
    /**
     * 宝宝信息列表
     */
    private List<Member> babies = new ArrayList<>();
    /**
     * 时间轴当前显示的数据：一般为根据过滤条件筛选好的
     */
    private List<TimelineItem> displayItems = new ArrayList<>();
    /**
     * 时间轴原始数据
     */
    private List<TimelineItem> allItems = new ArrayList<>();
    /**
     * 基数数据集合，用于换筛选条件之后恢复基数
     */
    private List<TimelineItem> baseItems = new ArrayList<>();
    /**
     * 今天的数据集
     */
    private List<TimelineItem> todayItems = new ArrayList<>();
    /**
     * 出生前的数据集
     */
    private List<TimelineItem> beforeBirthItems = new ArrayList<>();
    /**
     * 出生日的数据集
     */
    private List<TimelineItem> birthdayItems = new ArrayList<>();
    /**
     * 用于生成目录列表的月份字符串列表
     */
    private List<String> monthKeys = new ArrayList<>();
    /**
     * 用于生成目录列表的日期字符串列表
     */
    private HashMap<String, List<String>> dayKeysByMonth = new HashMap<>();
    /**
     * 以目录列表展现的数据集合
     */
    private HashMap<String, HashMap<String, List<TimelineItem>>> groupedItems = new HashMap<>();
    /**
     * Runs UI work posted from CountdownThread, the refresh callbacks and the baby popup; the
     * no-argument Handler binds to the looper of the thread that constructs the fragment. Message
     * codes: 1 reloads the timeline and ends the countdown, 2 stops the spinner after a refused
     * request, 3 reports a timeout, 4 starts the spinner, 5 applies a baby switch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Setting -1 makes CountdownThread leave its loop without posting message 3,
                // because it posts only when countdown ends at exactly 0.
                countdown = -1;
                loadTimeline();
                if (swipeRefresh.b())
                    swipeRefresh.setRefreshing(false);
                hideLoading();
            }
            // Sent when ResourceManager refuses a swipe refresh, so the spinner does not keep
            // running with no request behind it.
            if (msg.what == 2) {
                swipeRefresh.setRefreshing(false);
            }
            // Posted by CountdownThread after 25 one-second ticks pass with no reload cancelling
            // it.
            if (msg.what == 3) {
                swipeRefresh.setRefreshing(false);
                hideLoading();
                showToast("刷新超时");
            }
            if (msg.what == 4) {
                swipeRefresh.setRefreshing(true);
            }
            // Posted after the baby popup has already set selectedBabyIndex and currentBabyId, so
            // everything below reads the new baby.
            if (msg.what == 5) {
//                将主题预览作为背景展现
                applyBackground();
                // Reads the cached babies list, which must still contain selectedBabyIndex.
                spinner.setText(babies.get(selectedBabyIndex).getName());

                // The header captures the baby it was built for, so the old one is removed and a
                // new one created; adding without removing would stack headers.
                timeLineAdapter.removeAllHeaderView();
                timeLineAdapter.setHeaderView(createHeaderView());
                loadTimeline();
            }
        }
    };
    /**
     * 视图暂停恢复时是否需要刷新时间轴
     */
    private boolean refreshPending = false;
    /**
     * 启动刷新倒计时，为-1时代表当前无需刷新
     */
    private int countdown = 0;

    /**
     * 将图片按群组进行分组
     */
    private List<List<ImageInfo>> groupImages(List<ImageInfo> list) {
        // Recursively splits the list into groups of equal getGroupServerId. The first image seeds
        // a group, every later image with the same id joins it and is removed, and the next call
        // groups whatever remains. Example: ids 5,7,5,9,7 give [5,5], [7,7], [9], in order of
        // first appearance. The list passed in is emptied as a side effect, and an empty list
        // returns null, which loadTimeline checks for. Each group adds one level of recursion.
        if (list.size() > 0) {
            ImageInfo imageInfo = list.get(0);
            list.remove(0);
            List<List<ImageInfo>> groupedImages = new ArrayList<>();
            List<ImageInfo> tmpGroup = new ArrayList<>();
            List<ImageInfo> deleteItems = new ArrayList<>();
            tmpGroup.add(imageInfo);
            for (ImageInfo i : list) {
                if (imageInfo.getGroupServerId() == i.getGroupServerId()) {
                    tmpGroup.add(i);
                    deleteItems.add(i);
                }
            }
            // Matches are collected first and removed after the loop, because removing from the
            // list inside a for-each over it throws ConcurrentModificationException.
            list.removeAll(deleteItems);
            groupedImages.add(tmpGroup);
            if (list.size() > 0) {
                groupedImages.addAll(groupImages(list));
            }
            return groupedImages;
        }
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_growing_album;
    }

    /**
     * Stores the inflater, takes the root view from super.onCreateView, binds the ButterKnife
     * fields to it and registers this fragment as a ResourceManager resource listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binding has to happen before any @BindView field is touched; the returned unbinder is
        // kept for g().
        unbinder = ButterKnife.bind(this, rootView);
        ShuiDi.getManager().getResourceManager().addResourceListener((ResourceManager.ResourceListener) this);

        return rootView;
    }

    /**
     * 根据获取的图片尺寸信息应用预览图背景
     */
    private void applyBackground() {
        // Scales the background to screen width while keeping the aspect ratio of card_list_bg1:
        // height = imageHeight * screenWidth / imageWidth, multiplied first so integer division
        // loses little. Example: a 750x400 image on a 1080 px screen gives 400*1080/750 = 576 px.
        // The same measured size is used whichever background is then chosen.
        Drawable drawable = l().getDrawable(R.mipmap.card_list_bg1);
        int bgImgW = drawable.getMinimumWidth();
        int bgImgH = drawable.getMinimumHeight();

        int screenWidth = ScreenUtils.getScreenWidth();
        int bgHeight = bgImgH * screenWidth / bgImgW;
        rootBg.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, bgHeight));
        // Without a theme, the selected baby's gender picks one of two image and color pairs, and
        // with no babies everything becomes light gray. A non-null theme skips the first branch,
        // passes through the gray else-branch and is then overridden by the block below.
        if (babies.size() > 0 && theme == null) {
            if (babies.get(selectedBabyIndex).isBoy()) {
                rootBg.setBackgroundResource(R.mipmap.card_list_bg1);
                rootColor.setBackgroundColor(l().getColor(R.color.card_list_list_color_bg1));
            } else {
                rootBg.setBackgroundResource(R.mipmap.card_list_bg2);
                rootColor.setBackgroundColor(l().getColor(R.color.card_list_list_color_bg2));
            }
        } else {
            rootBg.setBackground(null);
            rootBg.setBackgroundColor(l().getColor(R.color.bgLightGray));
            rootColor.setBackgroundColor(l().getColor(R.color.bgLightGray));
        }
        if (theme != null) {
            rootBg.setBackgroundResource(theme.getBackgroundRes());
            rootColor.setBackgroundColor(l().getColor(theme.getColorRes()));
        }
    }

    /**
     * 显示分类选择框
     */
    private void showAssortPopup() {
        // Refuses with a toast when BabyManager has no babies, since every filter acts on a
        // selected baby's timeline.
        if (ShuiDi.getManager().getAccountManager().getBabyManager().getBabies().size() == 0) {
            showToast("你还没有添加宝宝呢~~");
            return;
        }
        rootView.setAlpha(0.5f);
        // The popup is built once and reused. Later calls only dim the root view and show it
        // again, and the dismiss listener set at creation restores full opacity every time.
        if (assortPopup != null) {
            assortPopup.showAtLocation(assort, Gravity.START, 0, 0);
            return;
        }
        // Each row passes a filterByType code: all 0, photo 1, video 2, voice 3, log 4.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(j()).inflate(R.layout.popupwindow_assort, null);
        linearLayout.findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterByType(0);
                assortPopup.dismiss();
            }
        });
        linearLayout.findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterByType(1);
                assortPopup.dismiss();
            }
        });
        linearLayout.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterByType(2);
                assortPopup.dismiss();
            }
        });
        linearLayout.findViewById(R.id.voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterByType(3);
                assortPopup.dismiss();
            }
        });
        linearLayout.findViewById(R.id.log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterByType(4);
                assortPopup.dismiss();
            }
        });
        // A quarter of the screen wide and full height, shown against the start edge; on a 1080 px
        // screen it is 270 px wide.
        assortPopup = new PopupWindow(linearLayout, ScreenUtils.getScreenWidth() / 4, ViewGroup.LayoutParams.MATCH_PARENT);
        assortPopup.setAnimationStyle(R.style.popup_window_assort);
        assortPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        // Focusable and outside-touchable with a background drawable set, so a touch outside
        // closes the popup and fires the alpha restore.
        assortPopup.setFocusable(true);
        assortPopup.setOutsideTouchable(true);
        assortPopup.update();
        assortPopup.showAtLocation(assort, Gravity.START, 0, 0);
        assortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.setAlpha(1f);
            }
        });

    }

    /**
     * 显示日历过滤框
     */
    private void showCalendarPopup() {
        // Unlike the category popup, this one is rebuilt on every call from freshly computed date
        // groups, so it reflects the latest allItems. Rows from top to bottom: all, today if any,
        // one collapsible row per month with its day rows, birth day if any, before birth if any.
        if (ShuiDi.getManager().getAccountManager().getBabyManager().getBabies().size() == 0) {
            showToast("你还没有添加宝宝呢~~");
            return;
        }
        // Fills todayItems, birthdayItems, beforeBirthItems and the month and day maps that the
        // rows below read; it needs a valid selectedBabyIndex.
        buildDateGroups();
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(j()).inflate(R.layout.popupwindow_calendar, null);
        EditText search = (EditText) linearLayout.findViewById(R.id.search);
        ScrollView dateScrollView = (ScrollView) linearLayout.findViewById(R.id.scrollView);
        // The custom range option closes this popup and opens the two-date dialog.
        linearLayout.findViewById(R.id.direct_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
                calendarPopup.dismiss();
            }
        });
        LinearLayout dateLinearLayout = new LinearLayout(j());
        dateLinearLayout.setOrientation(LinearLayout.VERTICAL);
        dateLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View topDevider = new View(j());
        topDevider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        topDevider.setBackgroundColor(Color.parseColor("#999999"));
        View tm1 = new View(j());
        tm1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tm1.setBackgroundColor(Color.parseColor("#999999"));
        TextView allItem = new TextView(j());
        allItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        allItem.setPadding(ScreenUtils.dp2px(12), ScreenUtils.dp2px(12),
                ScreenUtils.dp2px(12), ScreenUtils.dp2px(12));
        allItem.setTextColor(Color.parseColor("#484848"));
        allItem.setGravity(Gravity.CENTER_VERTICAL);
        allItem.setText("所有");
        // Resets displayItems and baseItems to the full load, so a later category filter works on
        // everything; allItems already ends with the type-8 item.
        allItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                displayItems.clear();
                displayItems.addAll(allItems);
                baseItems.clear();
                baseItems.addAll(displayItems);
                timeLineAdapter.notifyDataSetChanged();
                recycleview.a(0);
                calendarPopup.dismiss();
            }
        });
        dateLinearLayout.addView(topDevider);
        dateLinearLayout.addView(allItem);
        dateLinearLayout.addView(tm1);
        // The today, birth day and before-birth rows appear only when their group has items; the
        // all row is always present.
        if (todayItems.size() > 0) {
            View rm1 = new View(j());
            rm1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            rm1.setBackgroundColor(Color.parseColor("#999999"));
            View rm2 = new View(j());
            rm2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            rm2.setBackgroundColor(Color.parseColor("#999999"));
            TextView todayItem = new TextView(j());
            todayItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            todayItem.setPadding(ScreenUtils.dp2px(12), ScreenUtils.dp2px(12),
                    ScreenUtils.dp2px(12), ScreenUtils.dp2px(12));
            todayItem.setTextColor(Color.parseColor("#484848"));
            todayItem.setGravity(Gravity.CENTER_VERTICAL);
            todayItem.setText("今天");
            // Every date row follows one pattern. It replaces displayItems with the chosen group,
            // appends a type-8 item so the shown list ends like loadTimeline's, copies the result
            // into baseItems so the category filter narrows this selection, then notifies and
            // dismisses.
            todayItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayItems.clear();
                    displayItems.addAll(todayItems);
                    displayItems.add(new TimelineItem(8));
                    baseItems.clear();
                    baseItems.addAll(displayItems);
                    timeLineAdapter.notifyDataSetChanged();
                    recycleview.a(0);
                    calendarPopup.dismiss();
                }
            });
            dateLinearLayout.addView(rm1);
            dateLinearLayout.addView(todayItem);
            dateLinearLayout.addView(rm2);
        }
        // Months appear in the order buildDateGroups first met them while walking allItems, and
        // the days inside a month likewise, because monthKeys and each dayKeysByMonth list are
        // ordered lists.
        for (int i = 0; i < monthKeys.size(); i++) {
            final String item = monthKeys.get(i);
            final HashMap<String, List<TimelineItem>> items = groupedItems.get(monthKeys.get(i));
            TextView monthItem = new TextView(j());
            monthItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            monthItem.setPadding(ScreenUtils.dp2px(12), ScreenUtils.dp2px(12),
                    ScreenUtils.dp2px(12), ScreenUtils.dp2px(12));
            monthItem.setTextColor(Color.parseColor("#484848"));
            monthItem.setMaxLines(1);
            monthItem.setGravity(Gravity.CENTER_VERTICAL);
            monthItem.setText(item);
            View dm1 = new View(j());
            dm1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            dm1.setBackgroundColor(Color.parseColor("#999999"));
            View dm2 = new View(j());
            dm2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            dm2.setBackgroundColor(Color.parseColor("#999999"));

            // Holds this month's day rows and starts hidden; tapping the month row toggles it
            // between shown and gone.
            final LinearLayout wrapLayout = new LinearLayout(j());
            wrapLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            wrapLayout.setOrientation(LinearLayout.VERTICAL);
            wrapLayout.setGravity(Gravity.CENTER_VERTICAL);
            for (int j = 0; j < dayKeysByMonth.get(item).size(); j++) {
                final List<TimelineItem> dayItems = items.get(dayKeysByMonth.get(item).get(j));
                final String dateKey = dayKeysByMonth.get(item).get(j);
                TextView dayItem = new TextView(j());
                dayItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dayItem.setPadding(ScreenUtils.dp2px(16), ScreenUtils.dp2px(10),
                        ScreenUtils.dp2px(10), ScreenUtils.dp2px(10));
                dayItem.setTextColor(Color.parseColor("#484848"));
                dayItem.setMaxLines(1);
                dayItem.setGravity(Gravity.CENTER_VERTICAL);
                dayItem.setText(dateKey);
                dayItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayItems.clear();
                        displayItems.addAll(dayItems);
                        displayItems.add(new TimelineItem(8));
                        baseItems.clear();
                        baseItems.addAll(displayItems);
                        timeLineAdapter.notifyDataSetChanged();
                        recycleview.a(0);
                        calendarPopup.dismiss();
                    }
                });
                wrapLayout.addView(dayItem);
            }
            wrapLayout.setVisibility(View.GONE);
            dateLinearLayout.addView(dm1);
            dateLinearLayout.addView(monthItem);
            dateLinearLayout.addView(dm2);
            dateLinearLayout.addView(wrapLayout);
            monthItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wrapLayout.getVisibility() == View.VISIBLE) {
                        wrapLayout.setVisibility(View.GONE);
                    } else {
                        wrapLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        if (birthdayItems.size() > 0) {
            View bm1 = new View(j());
            bm1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            bm1.setBackgroundColor(Color.parseColor("#999999"));
            View bm2 = new View(j());
            bm2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            bm2.setBackgroundColor(Color.parseColor("#999999"));
            TextView babyBirthdayItem = new TextView(j());
            babyBirthdayItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            babyBirthdayItem.setPadding(ScreenUtils.dp2px(12), ScreenUtils.dp2px(12),
                    ScreenUtils.dp2px(12), ScreenUtils.dp2px(12));
            babyBirthdayItem.setTextColor(Color.parseColor("#484848"));
            babyBirthdayItem.setGravity(Gravity.CENTER_VERTICAL);
            babyBirthdayItem.setText("出生日");
            babyBirthdayItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayItems.clear();
                    displayItems.addAll(birthdayItems);
                    displayItems.add(new TimelineItem(8));
                    baseItems.clear();
                    baseItems.addAll(displayItems);
                    timeLineAdapter.notifyDataSetChanged();
                    recycleview.a(0);
                    calendarPopup.dismiss();
                }
            });
            dateLinearLayout.addView(bm1);
            dateLinearLayout.addView(babyBirthdayItem);
            dateLinearLayout.addView(bm2);
        }
        if (beforeBirthItems.size() > 0) {
            View pm1 = new View(j());
            pm1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            pm1.setBackgroundColor(Color.parseColor("#999999"));
            View pm2 = new View(j());
            pm2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            pm2.setBackgroundColor(Color.parseColor("#999999"));
            TextView beforeBirthItem = new TextView(j());
            beforeBirthItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            beforeBirthItem.setPadding(ScreenUtils.dp2px(12), ScreenUtils.dp2px(12),
                    ScreenUtils.dp2px(12), ScreenUtils.dp2px(12));
            beforeBirthItem.setTextColor(Color.parseColor("#484848"));
            beforeBirthItem.setGravity(Gravity.CENTER_VERTICAL);
            beforeBirthItem.setText("出生前");
            beforeBirthItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayItems.clear();
                    displayItems.addAll(beforeBirthItems);
                    displayItems.add(new TimelineItem(8));
                    baseItems.clear();
                    baseItems.addAll(displayItems);
                    timeLineAdapter.notifyDataSetChanged();
                    recycleview.a(0);
                    calendarPopup.dismiss();
                }
            });
            dateLinearLayout.addView(pm1);
            dateLinearLayout.addView(beforeBirthItem);
            dateLinearLayout.addView(pm2);
        }
        dateScrollView.addView(dateLinearLayout);
        rootView.setAlpha(0.5f);
        // One third of the screen wide and offset two thirds from the start edge, so it sits
        // against the far side; on a 1080 px screen it is 360 px wide at x = 720.
        calendarPopup = new PopupWindow(linearLayout, ScreenUtils.getScreenWidth() / 3, ViewGroup.LayoutParams.MATCH_PARENT);
        calendarPopup.setAnimationStyle(R.style.popup_window_calendar);
        calendarPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        calendarPopup.setFocusable(true);
        calendarPopup.setOutsideTouchable(true);
        calendarPopup.update();
        calendarPopup.showAtLocation(assort, Gravity.START, ScreenUtils.getScreenWidth() * 2 / 3, 0);
        calendarPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.setAlpha(1f);
            }
        });

    }

    /**
     * Both DatePickerDialogs share this listener, so the source picker is compared with each
     * dialog's DatePicker to tell the start bound from the stop bound. Each pick also writes the
     * date into the matching text field. Calendar months are zero-based, as monthOfYear is
     * delivered.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (view == startDatePicker.getDatePicker()) {
            startCalendar = Calendar.getInstance();
            // The start bound is the beginning of the chosen day and the stop bound its last
            // millisecond, so a same-day range covers the whole day.
            startCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);
            startTimeView.setText(DateUtil.format(startCalendar.getTimeInMillis(), "yyyy-MM-dd"));
        }
        if (view == stopDatePicker.getDatePicker()) {
            stopCalendar = Calendar.getInstance();
            stopCalendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
            stopCalendar.set(Calendar.MILLISECOND, 999);
            stopTimeView.setText(DateUtil.format(stopCalendar.getTimeInMillis(), "yyyy-MM-dd"));
        }
    }

    /**
     * 显示自定义日期获取选择框
     */
    private void showDatePickerDialog() {
        // Clearing both bounds means commit shows the choose-a-time toast until the user has
        // picked both dates in this dialog. Both pickers open on today.
        startCalendar = null;
        stopCalendar = null;
        long startTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        startDatePicker = new DatePickerDialog(j(),
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        stopDatePicker = new DatePickerDialog(j(),
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        final Dialog dateDialog = new Dialog(j());
        View dateView = LayoutInflater.from(j()).inflate(R.layout.double_time_select_layout2, null);
        startTimeView = (TextView) dateView.findViewById(R.id.startTime);
        stopTimeView = (TextView) dateView.findViewById(R.id.stopTime);
        // Opening one picker dismisses the other, so only one is on screen at a time.
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopDatePicker.dismiss();
                startDatePicker.show();
            }
        });
        stopTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDatePicker.dismiss();
                stopDatePicker.show();
            }
        });
        // Commit closes the dialog whether or not filterByDateRange accepts the range; a rejected
        // range only shows a toast.
        dateView.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterByDateRange();
                dateDialog.dismiss();
            }
        });
        dateView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog.dismiss();
            }
        });
        dateDialog.addContentView(dateView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dateDialog.show();

    }

    /**
     * 时间日期过滤
     */
    private void filterByDateRange() {
        // Requires both bounds, with start not after stop. The time is taken by item type:
        // records, weights and heights use their create time, photo and video groups the create
        // time of their first element, voices getTime(). Both ends are inclusive. Types 7 and 8
        // have no case and keep time 0, so they fall outside any range that starts after the
        // epoch, and a new type-8 item is appended afterwards.
        if (startCalendar == null || stopCalendar == null) {
            showToast("请先选择时间");
            return;
        }
        if (startCalendar.getTimeInMillis() > stopCalendar.getTimeInMillis()) {
            showToast("开始时间不能大于结束时间！");
            return;
        }
        List<TimelineItem> filteredData = new ArrayList<>();
        long time;
        // Filters from allItems, not baseItems, so a custom range always starts from the full
        // load.
        for (TimelineItem item : allItems) {
            time = 0;
            switch (item.getItemType()) {
                case 1:
                    time = item.getRecord().getCreateTime();
                    break;
                case 2:
                    time = ((ImageInfo) item.getImages().get(0)).getCreateTime();
                    break;
                case 3:
                    time = item.getVoice().getTime();
                    break;
                case 4:
                    time = ((VideoInfo) item.getVideos().get(0)).getCreateTime();
                    break;
                case 5:
                    time = item.getWeight().getCreateTime();
                    break;
                case 6:
                    time = item.getHeight().getCreateTime();
                    break;
            }
            if (time <= stopCalendar.getTimeInMillis() && time >= startCalendar.getTimeInMillis()) {
                filteredData.add(item);
            }
        }
        displayItems.clear();
        displayItems.addAll(filteredData);
        displayItems.add(new TimelineItem(8));
        baseItems.clear();
        baseItems.addAll(displayItems);
        timeLineAdapter.notifyDataSetChanged();
        recycleview.a(0);
        calendarPopup.dismiss();
    }

    /**
     * 构建日期目录列表条目
     */
    private void buildDateGroups() {
        // Walks allItems once and sorts each item into today, before birth, birth day, or a month
        // and day group, using the baby at selectedBabyIndex in BabyManager's list. The today test
        // is separate, so an item from today also lands in its birth or month group.
        todayItems.clear();
        beforeBirthItems.clear();
        birthdayItems.clear();
        groupedItems.clear();
        monthKeys.clear();
        dayKeysByMonth.clear();

        List<Member> madeMembers = ShuiDi.getManager().getAccountManager().getBabyManager().getBabies();
        int selectedPos = selectedBabyIndex;
        Member member = madeMembers.get(selectedPos);
        long itemTime;
        for (TimelineItem item : allItems) {
            itemTime = item.getTime();
//            判断是否是今天
            if(DateUtil.isSameDay(itemTime, System.currentTimeMillis())){
                todayItems.add(item);
            }
//            判断是否是出生前
            if (itemTime < member.getBirthday()) {
                beforeBirthItems.add(item);
            } else {
//                判断是否是出生日
                if (itemTime / 1000 == member.getBirthday() / 1000) {
                    birthdayItems.add(item);
                } else {
//                    拆分年龄
                    String monthKey = AgeFormatter.formatMonth(itemTime, member.getBirthday());
                    if (!monthKeys.contains(monthKey))
                        monthKeys.add(monthKey);
//                    拆分月份
                    if (!dayKeysByMonth.containsKey(monthKey))
                        dayKeysByMonth.put(monthKey, new ArrayList<String>());
//                    预设月份记录
                    if (!groupedItems.containsKey(monthKey))
                        groupedItems.put(monthKey, new HashMap<String, List<TimelineItem>>());
                    HashMap<String, List<TimelineItem>> map = groupedItems.get(monthKey);
//                    将条目按日期分组
                    String dateKey = AgeFormatter.formatDay(itemTime, member.getBirthday());
                    if (!map.containsKey(dateKey))
                        map.put(dateKey, new ArrayList<TimelineItem>());
//                    刷新日期列表
                    if (!dayKeysByMonth.get(monthKey).contains(dateKey))
                        dayKeysByMonth.get(monthKey).add(dateKey);
                    map.get(dateKey).add(item);
                }
            }
        }
    }

    /**
     * 设置下拉刷新样式
     */
    private void setupRefreshStyle() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.white);
        swipeRefresh.setColorSchemeResources(R.color.shuidiRed);
    }

    /**
     * 计时线程，用于在请求数据之后一段时间还未更新到数据时更新UI
     */
    public class CountdownThread extends Thread {
        @Override
        public void run() {
            // Starts at 25 and ticks once a second, so the timeout fires about 25 s after a
            // refresh request. Anything that sets countdown to -1 (handler message 1 or
            // onSyncFailed) ends the loop early, and since only an exact 0 posts message 3, no
            // timeout follows. An interrupt is printed and the loop keeps counting.
            countdown = 25;
            while (countdown > 0) {
                try {
                    Thread.sleep(1000);
                    countdown--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (countdown == 0) {
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * 配置各种事件监听器
     */
    private void setupListeners() {
//        刷新监听
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When ResourceManager refuses the request, message 2 stops the spinner at once;
                // when it accepts, a CountdownThread guards against the result never arriving.
                // Each accepted pull starts a new thread, and all of them share the single
                // countdown field.
                if (!ShuiDi.getManager().getResourceManager().requestRefresh((ResourceManager.RefreshListener) GrowingAlbumFragment.this)) {
                    handler.sendEmptyMessage(2);
                } else {
                    new CountdownThread().start();
                }

            }
        });
//        列表滚动监听, 按滚动状态控制图片加载
        recycleview.a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle and dragging make the same call on the Glide instance for the application
                // context; only settling makes a different one.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.b(ShuiDi.getInstance().getApplicationContext()).c();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Glide.b(ShuiDi.getInstance().getApplicationContext()).c();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.b(ShuiDi.getInstance().getApplicationContext()).b();
                        break;
                }
            }
        });
//        条目点击监听
        timeLineAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The type is read from the adapter's data and the payload from displayItems at
                // the same position, so both must describe the same list. Types 7 and 8 have no
                // case, and clicks on them do nothing.
                TimelineItem item = (TimelineItem) timeLineAdapter.getData().get(position);
                switch (item.getItemType()) {
                    case 1:
                        RecordDetailActivity.start(k(), displayItems.get(position).getRecord());
                        break;
                    case 2:
                        PhotoGroupBrowserActivity.start(k(), displayItems.get(position).getImages(), 0);
                        break;
                    case 3:
                        VoiceDetailActivity.start(k(), displayItems.get(position).getVoice());
                        break;
                    case 4:
                        VideoGroupBrowserActivity.start(k(), displayItems.get(position).getVideos(), 0);
                        break;
                    case 5:
                        WeightDetailActivity.launch(k(), displayItems.get(position).getWeight());
                        break;
                    case 6:
                        HeightDetailActivity.start(k(), displayItems.get(position).getHeight());
                        break;
                }
            }
        });
    }

    /**
     * Bound by ButterKnife to the category and calendar buttons.
     */
    @OnClick({R.id.assort, R.id.calendar})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.assort:
                showAssortPopup();
                break;
            case R.id.calendar:
                showCalendarPopup();
                break;
        }
    }

    /**
     * Ignores success. Resets the manager and rebuilds the timeline from whatever it now holds,
     * then requests another refresh; if that is accepted, message 4 shows the spinner, otherwise
     * only a log line is written.
     */
    @Override
    public void onPullRefresh(boolean success) {
        ShuiDi.getManager().getResourceManager().reset();
        requestTimelineRefresh();
        if (ShuiDi.getManager().getResourceManager().requestRefresh((ResourceManager.RefreshListener) this)) {
            handler.sendEmptyMessage(4);
        } else {
//            资源管理器占用中
            Logger.log("资源占用中，请稍后！");
        }
    }

    /**
     * 重新显示时执行被推迟的时间轴刷新
     */
    @Override
    public void b(boolean hidden) {
        super.b(hidden);
        // Only the shown transition (hidden false) runs the deferred load that
        // requestTimelineRefresh queued while r() was true. The flag is cleared first, so the load
        // runs once.
        if (hidden == false) {
            if (refreshPending) {
                refreshPending = false;
                if (swipeRefresh.b())
                    swipeRefresh.setRefreshing(false);
                hideLoading();
                loadTimeline();
            }
        }
    }

    /**
     * 设置宝宝姓名显示框/获取宝宝信息列表/展开下拉列表
     */
    public void loadBabies() {
        // Copies BabyManager's babies into babies and babyNames and always selects the first baby,
        // so a full reload returns to index 0. With no babies the index becomes -1, which
        // loadTimeline treats as nothing to load, and the name view is hidden.
        babyNames.clear();
        babies.clear();
        if (ShuiDi.getManager().getAccountManager().getBabyManager().getBabies().size() == 0) {
            currentBabyId = 0;
            selectedBabyIndex = -1;
            babyNames.clear();
            spinner.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.VISIBLE);
            babies.addAll(ShuiDi.getManager().getAccountManager().getBabyManager().getBabies());
            currentBabyId = babies.get(0).getId();
            selectedBabyIndex = 0;
            for (Member member : babies) {
                babyNames.add(member.getName());
            }
            spinner.setText(babies.get(0).getName());
//            多于一个宝宝时可下拉切换
            if (babyNames.size() > 1) {
                spinner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBabyPopup();
                    }
                });
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first.
                Drawable drawable = j().getResources().getDrawable(R.mipmap.ic_more_down_20px);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                spinner.setCompoundDrawables(null, null, drawable, null);
            } else {
                spinner.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * 宝宝选择Popup
     */
    private void showBabyPopup() {
        // Builds a new card with a list of baby names on every call. Tapping a name stores the
        // index and id, hands the rest of the switch to handler message 5, then closes the popup.
        CardView cardView = new CardView(j());
        RecyclerView babySelector = new RecyclerView(j());
        babySelector.setLayoutManager(new LinearLayoutManager(j(), LinearLayoutManager.VERTICAL, false));
        babySelector.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return babyNames.size();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                BabyNameHolder babyNameHolder = (BabyNameHolder) holder;
                babyNameHolder.nameText.setText(babyNames.get(position));
                babyNameHolder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedBabyIndex = position;
                        currentBabyId = babies.get(position).getId();
                        // The background, name, header and timeline are rebuilt when the handler
                        // processes message 5.
                        handler.sendEmptyMessage(5);
                        babyPopup.dismiss();
                    }
                });
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View babyNameView = LayoutInflater.from(GrowingAlbumFragment.this.j()).inflate(R.layout.select_baby_item_text, null);
                BabyNameHolder holder = new BabyNameHolder(babyNameView);
                return holder;
            }

            class BabyNameHolder extends RecyclerView.ViewHolder {
                private TextView nameText;

                public BabyNameHolder(View itemView) {
                    super(itemView);
                    nameText = (TextView) itemView.findViewById(R.id.name);
                    // Each name row is one sixth of the screen wide, 180 px on a 1080 px screen.
                    nameText.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth() / 6, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }


        });
        cardView.addView(babySelector);
        cardView.setRadius(6);
        // setElevation exists on the platform only from Lollipop on, hence the version check; the
        // other elevation and padding calls come from the CardView support class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardView.setElevation(2);
        }
        cardView.setUseCompatPadding(true);
        cardView.setMaxCardElevation(3);
        babyPopup = new PopupWindow(cardView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        babyPopup.setFocusable(true);
        babyPopup.setOutsideTouchable(true);
        babyPopup.update();
        // measure(0, 0) measures with an unspecified size so the width is known before showing.
        // offs centers the card under the spinner: a 300 px card under a 200 px spinner gives offs
        // = 50, so the card is shown at x = -50.
        babyPopup.getContentView().measure(0, 0);
        int offs = (babyPopup.getContentView().getMeasuredWidth() - spinner.getWidth()) / 2;
        babyPopup.showAsDropDown(spinner, -offs, 0);
        babyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * 创建时间轴headerView, 展示当前宝宝头像信息
     * @return headerView
     */
    private View createHeaderView() {
        // Needs babies to be non-empty and selectedBabyIndex valid, so it is called only once
        // babies exist. The avatar is loaded by URL from the member's avatar id, with a
        // placeholder chosen by gender, and tapping it opens that baby's center.
        View headerView = inflater.inflate(R.layout.home_page_recycleview_header, null);
        CircleImageView avator = (CircleImageView) headerView.findViewById(R.id.avator);
        TextView nickName = (TextView) headerView.findViewById(R.id.nickName);
        TextView age = (TextView) headerView.findViewById(R.id.age);
        ImageView signIn = (ImageView) headerView.findViewById(R.id.sign_in);
        View vaccine = headerView.findViewById(R.id.vaccine);
        View weight = headerView.findViewById(R.id.weight);
        View height = headerView.findViewById(R.id.height);
        final View uploadSelector_ = headerView.findViewById(R.id.selector_upload);
        ImageView close = (ImageView) headerView.findViewById(R.id.close);
        ImageView addImg = (ImageView) headerView.findViewById(R.id.image1);
        ImageView addVideo = (ImageView) headerView.findViewById(R.id.image2);
        ImageView addVoice = (ImageView) headerView.findViewById(R.id.image3);
        ImageView addLog = (ImageView) headerView.findViewById(R.id.image4);

        BabyManager manager = ShuiDi.getManager().getAccountManager().getBabyManager();
        final Member member = babies.get(selectedBabyIndex);
        String posUrl = ApiUrl.getUrl("download_avatar.php") + "?id=" + member.getAvatarId();
        int placeHolderRes = member.isBoy()?R.mipmap.default_avatar_boy:R.mipmap.default_avatar_girl;
        Glide.b(ShuiDi.getInstance().getApplicationContext()).a(posUrl).h().a(DiskCacheStrategy.ALL).a(placeHolderRes).a(avator);
        avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BabyCenterActivity.start(k(), member.getId());
            }
        });
        nickName.setText(member.getName());
        long birth = manager.getBirthday(member.getId());
        // Age runs from the current time to the birthday BabyManager returns for the id, rather
        // than the member's getBirthday() that buildDateGroups and loadTimeline use.
        age.setText(AgeFormatter.formatAge(Calendar.getInstance().getTimeInMillis(), birth));
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        vaccine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        uploadSelector_.setVisibility(View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadSelector_.setVisibility(View.GONE);
            }
        });
        return headerView;
    }

    /**
     * 配置时间轴recyclerView
     */
    public void setupAdapter() {
        // The adapter is given displayItems. The fragment only edits that same list object in
        // place with clear and addAll and then notifies; it never assigns a new list to it.
        timeLineAdapter = new TimeLineAdapter(displayItems, j());

        recycleview.setLayoutManager(new LinearLayoutManager(j(), LinearLayoutManager.VERTICAL, false));
        timeLineAdapter.bindToRecyclerView(recycleview);
        timeLineAdapter.openLoadAnimation(2);
        timeLineAdapter.setEmptyView(R.layout.time_line_empty_view);
        // The empty view carries the add-baby link, reached through getEmptyView after
        // setEmptyView.
        TextView addBaby = (TextView) timeLineAdapter.getEmptyView().findViewById(R.id.addBaby);
        addBaby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddBabyActivity.startAddBaby(k());
            }
        });
//        当用户添加过宝宝才添加headerView并去本地获取时间轴相关数据
        if (ShuiDi.getManager().getAccountManager().getBabyManager().getBabies().size() > 0) {
            timeLineAdapter.addHeaderView(createHeaderView());
            loadTimeline();
        } else {
            // With no babies, all three lists are cleared so no items from an earlier baby remain.
            displayItems.clear();
            allItems.clear();
            baseItems.clear();
        }
//        配置为流式HeaderView
        timeLineAdapter.setHeaderViewAsFlow(true);
    }

    /**
     * 从本地获取数据并刷新时间轴
     */
    private void loadTimeline() {
        // Rebuilds the selected baby's timeline from ResourceManager's lists, sorts it, appends a
        // type-8 item and copies the result into displayItems, allItems and baseItems, which drops
        // any active filter. The index comes from selectedBabyIndex and is stepped back by one
        // when it is past the end of BabyManager's list: index 2 with two babies uses index 1. The
        // static index itself is not changed.
        int selectedPos = selectedBabyIndex;
        if (selectedPos == -1) {
            timeLineAdapter.notifyDataSetChanged();
        } else {
            if (ShuiDi.getManager().getAccountManager().getBabyManager().getBabies().size() == 0) {
                return;
            }
            if (ShuiDi.getManager().getAccountManager().getBabyManager().getBabies().size() - 1 < selectedPos) {
                selectedPos = selectedPos - 1;
            }
            Member member = (Member) ShuiDi.getManager().getAccountManager().getBabyManager().getBabies().get(selectedPos);
            // This local list shadows the field of the same name until the final copy, where the
            // this. prefix names the field.
            List<TimelineItem> displayItems = new ArrayList<>();
// 还原日志数据
            List<RecordInfo> recordInfos = ShuiDi.getManager().getResourceManager().getRecords();
            for (int i = 0; i < recordInfos.size(); i++) {
                // A record can belong to several children; it is included when this baby's id is
                // among getChilds.
                if (recordInfos.get(i).getChilds().contains(member.getId())) {
                    TimelineItem item = new TimelineItem(1);
                    item.setRecord(recordInfos.get(i));
                    item.setMember(member);
                    displayItems.add(item);
                }
            }
// 还原图片数据
            List<ImageInfo> imageInfos = ShuiDi.getManager().getResourceManager().getImages();
            List<ImageInfo> tmpImgs = new ArrayList<>();
            for (ImageInfo imageInfo : imageInfos) {
                // Each image is stamped with the child id and group id from its first group entry
                // for this baby, so groupImages groups by this baby's grouping. The ImageInfo
                // objects from ResourceManager are updated in place.
                for (ImageInfo.GroupInfo g : imageInfo.getGroupInfo()) {
                    if (g.getChildId() == member.getId()) {
                        imageInfo.setChildId(g.getChildId());
                        imageInfo.setGroupServerId(g.getGroupServerId());
                        tmpImgs.add(imageInfo);
                        break;
                    }
                }
            }
            List<List<ImageInfo>> groupedImages = groupImages(tmpImgs);
            if (groupedImages != null)
                for (int i = 0; i < groupedImages.size(); i++) {
                    TimelineItem item = new TimelineItem(2);
                    item.setImages(groupedImages.get(i));
                    item.setMember(member);
                    displayItems.add(item);
                }
// 还原语音数据
            List<VoiceInfo> voiceInfos = ShuiDi.getManager().getResourceManager().getVoices();
            for (int i = 0; i < voiceInfos.size(); i++) {
                List<Long> childs = new ArrayList<>();
                // Child ids are read with length() and optLong by index; voices with no child ids
                // are skipped.
                if (voiceInfos.get(i).getChildIds().length() > 0) {
                    for (int j = 0; j < voiceInfos.get(i).getChildIds().length(); j++) {
                        childs.add(voiceInfos.get(i).getChildIds().optLong(j));
                    }
                    if (childs.contains(member.getId())) {
                        TimelineItem item = new TimelineItem(3);
                        item.setVoice(voiceInfos.get(i));
                        item.setMember(member);
                        displayItems.add(item);
                    }
                }
            }
// 还原视频数据
            List<VideoInfo> videoInfos = ShuiDi.getManager().getResourceManager().getVideos();
            List<VideoInfo> tmpVideos = new ArrayList<>();
            for (VideoInfo v : videoInfos) {
                // Same stamping as for images: the first group entry for this baby sets the child
                // id and the group id that groupVideos keys on.
                for (VideoInfo.GroupInfo g : v.getGroupInfo()) {
                    if (g.getChildId() == member.getId()) {
                        v.setChidId(g.getChildId());
                        v.setPicGroupId(g.getGroupServerId());
                        tmpVideos.add(v);
                        break;
                    }
                }
            }
            List<List<VideoInfo>> groupedVideos = groupVideos(tmpVideos);
            if (groupedVideos != null) {
                for (int i = 0; i < groupedVideos.size(); i++) {
                    TimelineItem item = new TimelineItem(4);
                    item.setVideos(groupedVideos.get(i));
                    item.setMember(member);
                    displayItems.add(item);
                }
            }
// 还原体重数据
            List<WeightInfo> weightInfos = ShuiDi.getManager().getResourceManager().getWeights();
            for (int i = 0; i < weightInfos.size(); i++) {
                // Weight and height entries carry a single child id and match it directly.
                if (weightInfos.get(i).getChildId() == member.getId()) {
                    TimelineItem item = new TimelineItem(5);
                    item.setWeight(weightInfos.get(i));
                    item.setMember(member);
                    displayItems.add(item);
                }
            }
// 还原身高数据
            List<HeightInfo> heightInfos = ShuiDi.getManager().getResourceManager().getHeights();
            for (int i = 0; i < heightInfos.size(); i++) {
                if (heightInfos.get(i).getChildId() == member.getId()) {
                    TimelineItem item = new TimelineItem(6);
                    item.setHeight(heightInfos.get(i));
                    item.setMember(member);
                    displayItems.add(item);
                }
            }
            // A type-7 item timed at the birthday is always added, so the list is never empty for
            // a selected baby.
            TimelineItem item = new TimelineItem(7);
            item.setMember(member);
            item.setTime(member.getBirthday());
            displayItems.add(item);

            // Order comes from TimelineItem's own comparison, and the type-8 item is appended
            // after sorting so it stays last.
            Collections.sort(displayItems);
            this.displayItems.clear();
            this.displayItems.addAll(displayItems);
            this.displayItems.add(new TimelineItem(8));
            this.allItems.clear();
            this.allItems.addAll(this.displayItems);
            this.baseItems.clear();
            this.baseItems.addAll(this.displayItems);
            timeLineAdapter.notifyDataSetChanged();
            Logger.log("timeLineAdapter.notifyDataSetChanged();");
        }
    }

    /**
     * 将视频按照分组群组号分组
     * @param list 视频集合
     */
    private List<List<VideoInfo>> groupVideos(List<VideoInfo> list) {
        // Same recursive grouping as groupImages, keyed on getPicGroupId, which loadTimeline has
        // just set from the baby's group info. Example: ids 3,3,8 give [3,3] and [8]. The list
        // passed in is emptied, and an empty list returns null.
        if (list.size() > 0) {
            VideoInfo videoInfo = list.get(0);
            list.remove(0);
            List<List<VideoInfo>> groupedVideos = new ArrayList<>();
            List<VideoInfo> tmpGroup = new ArrayList<>();
            List<VideoInfo> deleteItems = new ArrayList<>();
            tmpGroup.add(videoInfo);
            for (VideoInfo i : list) {
                if (videoInfo.getPicGroupId() == i.getPicGroupId()) {
                    tmpGroup.add(i);
                    deleteItems.add(i);
                }
            }
            list.removeAll(deleteItems);
            groupedVideos.add(tmpGroup);
            if (list.size() > 0) {
                groupedVideos.addAll(groupVideos(list));
            }
            return groupedVideos;
        }
        return null;
    }

    /**
     * 请求刷新时间轴, 当时间轴在隐藏状态时先延后执行
     */
    public void requestTimelineRefresh() {
        // If r() is false the reload goes through handler message 1, which also ends any
        // countdown; otherwise only refreshPending is set, and b(false) performs the reload later.
        if (!r()) {
            handler.sendEmptyMessage(1);
        } else {
            refreshPending = true;
        }
    }

    /**
     * 根据选择的数据类型过滤目录
     * @param type 0全部 1图片 2视频 3语音 4日志
     */
    private void filterByType(int type) {
        // Works from baseItems, so it narrows whatever the calendar or date range last selected.
        // Code 0 restores baseItems as they are, already ending with a type-8 item. Codes 1 to 4
        // each keep one item type (1 photo groups type 2, 2 video groups type 4, 3 voices type 3,
        // 4 records type 1) and append a fresh type-8 item. Any other code leaves displayItems as
        // it was but still notifies.
        switch (type) {
            case 0:
                displayItems.clear();
                displayItems.addAll(baseItems);
                break;
            case 1:
                displayItems.clear();
                for (TimelineItem item : baseItems) {
                    if (item.getItemType() == 2)
                        displayItems.add(item);
                }
                displayItems.add(new TimelineItem(8));
                break;
            case 2:
                displayItems.clear();
                for (TimelineItem item : baseItems) {
                    if (item.getItemType() == 4)
                        displayItems.add(item);
                }
                displayItems.add(new TimelineItem(8));
                break;
            case 3:
                displayItems.clear();
                for (TimelineItem item : baseItems) {
                    if (item.getItemType() == 3)
                        displayItems.add(item);
                }
                displayItems.add(new TimelineItem(8));
                break;
            case 4:
                displayItems.clear();
                for (TimelineItem item : baseItems) {
                    if (item.getItemType() == 1)
                        displayItems.add(item);
                }
                displayItems.add(new TimelineItem(8));
                break;
        }
        timeLineAdapter.notifyDataSetChanged();
        recycleview.a(0);
    }

    @Override
    protected void initViews() {
        // setupListeners sets the adapter's click listener, so timeLineAdapter must exist when
        // this runs; t() calls initData before it.
        setupRefreshStyle();
        setupListeners();
    }

    @Override
    protected void initData() {
        // loadBabies runs first because setupAdapter's header and loadTimeline read babies and
        // selectedBabyIndex.
        loadBabies();
        setupAdapter();
    }

    /**
     * 设置是否需要刷新
     */
    public static void setNeedRefresh(boolean needRefresh) {
        // Read and cleared in t(), where it reloads only the timeline.
        GrowingAlbumFragment.needRefresh = needRefresh;
    }

    public static void setNeedReload(boolean needReload) {
        // Makes t() rerun initData and initViews, which rebuilds the babies, the adapter and the
        // listeners and resets to the first baby.
        GrowingAlbumFragment.needReload = needReload;
    }

    @Override
    public void onVisible(boolean success) {
        // Ignores success and goes through requestTimelineRefresh, so the reload is deferred while
        // r() is true.
        requestTimelineRefresh();
    }

    @Override
    public void onSyncFailed(boolean success, String msg) {
        // Neither argument is read. Rebuilds from the reset manager, cancels any pending timeout
        // by setting countdown to -1, asks the manager to reload and registers as data-change
        // listener; the registration happens on every call.
        ShuiDi.getManager().getResourceManager().reset();
        requestTimelineRefresh();
        Logger.log("refreshRecyclerViewData later");
        countdown = -1;
        ShuiDi.getManager().getResourceManager().reload();
        ShuiDi.getManager().getResourceManager().addDataChangeListener((ResourceManager.DataChangeListener) this);
    }

    @Override
    public void onDataEmpty() {

    }

    @Override
    public void g() {
        super.g();
        // Releases the ButterKnife bindings made in onCreateView after the superclass call; the
        // bound views must not be used after this.
        unbinder.unbind();
    }

    @Override
    public void t() {
        // After the superclass call it reapplies the background, so a changed static theme takes
        // effect. It then performs any refresh or full reload another screen requested through the
        // static flags, clearing each flag after use. If both flags are set, the timeline loads
        // first and initData then rebuilds everything.
        super.t();
        applyBackground();
        if (needRefresh) {
            loadTimeline();
            needRefresh = false;
        }
        if (needReload) {
            initData();
            initViews();
            needReload = false;
        }
    }

}
