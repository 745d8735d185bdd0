/*
 * Shows a swipeable full-screen viewer over a list of photos and videos, with a navigation bar, a
 * toolbar and a panel of likes and comments for the media on screen. Callers hand over the list
 * through the static open methods, which park it in static fields; onCreate reads them once in
 * initData and clears the lists, then builds views and gives the MediaBrowser this activity as
 * data source and delegate. Each swipe calls onMediaChanged, which moves the comment listener to
 * the new media, steps to the neighbouring group when the taken day changes, and refreshes the
 * title and comments. Sheets and a pop-up menu send taps back through onEditItemSelected and
 * onPopSheetItemClicked to the like, comment, share, export, wallpaper, favour, retime and delete
 * actions. A Handler hides the bars after a delay unless the user acts first.
 */
package cn.bridaren.shuidi.ui.data.media;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.util.TimeUtil;
import cn.cydevex.util.file.FileEx;
import cn.cydevex.util.image.Util;
import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.background.data.common.comment.IComment;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.data.time_line.TimeLine;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.share.ShareHelper;
import cn.bridaren.shuidi.ui.ActivityShareEdit;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.config.TextFormater;
import cn.bridaren.shuidi.ui.tools.ActivityCommentInput;
import cn.bridaren.shuidi.ui.views.ViewNewCommentItem;
import cn.bridaren.shuidi.ui.views.ViewPopSheet;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDDatePickerDlg;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.ui.widget.viewpager.MediaBrowser;
import cn.bridaren.shuidi.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 视频，照片浏览
 */
public class ActivityMediaBrowser extends ActivityClearDrawables implements
        MediaBrowser.MediaBrowserDataSource,
        MediaBrowser.MediaBrowserDelegate,
        View.OnClickListener,
        SrcWithCommentAndLike.ReportLikeListener,
        SrcWithCommentAndLike.PublishCommentListener,
        SrcWithCommentAndLike.RemoveCommentListener,
        SDEditSheet.OnEditItemSelectedListener,
        ActivityCommentInput.CommentInputListener,
        SrcWithCommentAndLike.OnCommentUpdateListener,
        ViewNewCommentItem.ViewNewCommentItemListener,
        ViewPopSheet.ViewPopSheetListener {

    public static final String kTag = "shuidi";

    /**
     * Activity that opened this browser. Leaving by the back key or the back button finishes it
     * too, and the field is then cleared.
     */
    public static Activity destActivity;

    private static final int kReqModifyDesc = 29;
    /**
     * Tags for the share sheet's items, as reported to onEditItemSelected.
     */
    private static final int kShareToSina = 27;
    private static final int kShareToTencent = 26;
    private static final int kShareToWechat = 28;
    private static final int kShareToQQ = 25;
    private static final int kCancle = 24;
    /**
     * Message code for the delayed auto-hide. It has the same value as kShareToSina, but one is a
     * Handler message code and the other is a sheet tag, so the two never meet in the same switch.
     */
    private static final int kAutoHide = 27;

    /**
     * Values for the next onCreate, set by the open methods. initData clears the three list and
     * group fields after reading them; the index, child id and name are not cleared.
     */
    private static List<IMedia> sDestMedias;
    private static int sInitIndex;
    private static long sChildId;
    private static String sChildName;
    private static List<MediaGroup> sDestMediaGroups;
    private static MediaGroup sDestMediaGroup;
    /**
     * Position of the current group in mediaGroups. It is static, and onMediaChanged and the
     * retime callback keep changing it while the screen is open.
     */
    private static int sInitMediaGroupIndex;

    /**
     * Tags for the pop-up menu and the confirm sheets. The values within each switch are distinct,
     * so each selection reaches exactly one case.
     */
    private static final int kTagActionTrash = 50;
    private static final int kTagActionConfirmDelete = 30;
    private static final int kTagActionWXSession = 40;
    private static final int kTagActionWXSessionTimeLine = 31;
    private static final int kTagActionExport = 51;
    private static final int kTagActionCancel = 52;
    private static final int kTagActionWallpaper = 53;
    private static final int kTagActionFavor = 54;
    private static final int kTagModifyPhotoTime = 55;
    private static final int kTagDeleteComment = 100;
    private static final int kTagCancelDeleteComment = 101;

    /**
     * True until the bars are shown or hidden by any means, so the delayed auto-hide acts only if
     * the user has not touched the bars first.
     */
    private boolean waitAutoHide = true;

    /**
     * Holds the activity weakly, so a pending delayed message does not keep a finished activity in
     * memory.
     */
    static class MyHandler extends Handler {
        WeakReference<ActivityMediaBrowser> mActivity;

        MyHandler(ActivityMediaBrowser activity) {
            mActivity = new WeakReference<ActivityMediaBrowser>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityMediaBrowser theActivity = mActivity.get();
            // onDestroy sets _handler to null, so a message that arrives after destruction is
            // dropped here.
            if (null == theActivity || null == theActivity._handler) {
                return;
            }

            switch (msg.what) {
                case kAutoHide:
                    if (theActivity.waitAutoHide) {
                        theActivity.waitAutoHide = false;
                        theActivity.hideBar();
                    }
                    break;
            }
        }
    }

    private Handler _handler;

    private List<IMedia> medias;
    private IMedia currentMedia;
    /**
     * Group holding currentMedia, or null when the browser was opened without groups. It decides
     * how the title is numbered.
     */
    private MediaGroup currentMediaGroup;

    private MediaBrowser mediaBrowser;
    private NavigationBar navbar;
    private long childId;
    private String childName;
    /**
     * Whether the current account may edit this child's media. It controls the share button, the
     * delete sheet and most menu items.
     */
    private boolean editAble;

    private MediaBrowserToolbar toolbar;
    private ListView commentsListView;
    private FrameLayout commentLL;
    private SDDatePickerDlg datePicker;
    /**
     * Reused by the date picker. Only year, month and day are set on it, so the time of day left
     * from its creation is kept in the new taken time.
     */
    private Calendar calendar = Calendar.getInstance();
    private MyCommentsAdapter commentsAdapter;
    private List<MediaGroup> mediaGroups;
    private SDEditSheet actionSheetRemoveConfirm;
    private SDEditSheet actionSheetWX;
    private ViewPopSheet actionMore;
    private SDEditSheet removeCommentSheet;
    protected SDEditSheet exportSheet;
    /**
     * Whether a date toast appears when a swipe crosses into another day. Each open call sets it.
     */
    private static boolean showTimeToast = true;
    private ActivityCommentInput commentInputActivity;
    /**
     * Comment being replied to or deleted. Null means a new top-level comment. It is set by
     * tapping a comment and cleared when publishing or removing finishes, or when deletion is
     * cancelled.
     */
    private IComment destComment;
    private ViewLikes viewLikes;

    /**
     * Starts the browser over a flat list without groups. The title then counts positions in the
     * whole list. index must be a valid position in medias.
     */
    public static void open(Activity activity, List<IMedia> medias, int index, long child_id, String child_name, boolean needShowToast) {
        ActivityMediaBrowser.destActivity = activity;
        ActivityMediaBrowser.sDestMedias = medias;
        ActivityMediaBrowser.sInitIndex = index;
        ActivityMediaBrowser.sChildId = child_id;
        ActivityMediaBrowser.sChildName = child_name;
        ActivityMediaBrowser.showTimeToast = needShowToast;
        Intent it = new Intent(activity, ActivityMediaBrowser.class);
        activity.startActivity(it);
    }

    /**
     * Starts the browser inside a list of groups. The same list of medias is passed as well, and
     * current_media_group's position is stored so that swipes can step to neighbouring groups.
     */
    public static void open(Activity activity, List<MediaGroup> medias_group, MediaGroup current_media_group, List<IMedia> medias, int index, long child_id, String child_name, boolean needShowToast) {
        ActivityMediaBrowser.destActivity = activity;
        ActivityMediaBrowser.sDestMediaGroups = medias_group;
        ActivityMediaBrowser.sDestMediaGroup = current_media_group;
        ActivityMediaBrowser.sDestMedias = medias;
        ActivityMediaBrowser.sInitIndex = index;
        // indexOf gives -1 if current_media_group is not in medias_group; onMediaChanged would
        // then step from -1.
        ActivityMediaBrowser.sInitMediaGroupIndex = medias_group.indexOf(current_media_group);
        ActivityMediaBrowser.sChildId = child_id;
        ActivityMediaBrowser.sChildName = child_name;
        ActivityMediaBrowser.showTimeToast = needShowToast;
        Intent it = new Intent(activity, ActivityMediaBrowser.class);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_browser);

        // initData fails only when no media list was handed over, for example when the activity is
        // recreated after the static fields were cleared. The screen then closes before any view
        // is touched.
        if (!initData()) {
            finish();
            return;
        }
        getViews();
        initViews();
        setListener();

        // The delete confirmation exists only for editors. The delete menu item that shows it is
        // likewise added only when editAble is true.
        if (editAble) {
            actionSheetRemoveConfirm = new SDEditSheet(this, this);
            actionSheetRemoveConfirm.addEditItem("确定删除", kTagActionConfirmDelete, SDEditSheet.EditType.kDestructAction);
            actionSheetRemoveConfirm.addEditItem("取消", kTagActionCancel, SDEditSheet.EditType.kCancelAction);
        }
        exportSheet = new SDEditSheet(this, this);
        exportSheet.addIntroduceTitle("分享成功增加10家庭积分");
        exportSheet.addShareToEditItemAnotherSequence(kShareToQQ, kShareToTencent, kShareToSina, kShareToWechat);
        exportSheet.addEditItem("取消", kCancle, SDEditSheet.EditType.kCancelAction);
        actionSheetWX = new SDEditSheet(this, this);
        actionSheetWX.addEditItem("分享给好友", kTagActionWXSession, SDEditSheet.EditType.kOtherAction);
        actionSheetWX.addEditItem("分享到朋友圈", kTagActionWXSessionTimeLine, SDEditSheet.EditType.kOtherAction);
        actionSheetWX.addEditItem("取消", kTagActionCancel, SDEditSheet.EditType.kCancelAction);
        actionMore = new ViewPopSheet(this, this);
        removeCommentSheet = new SDEditSheet(this, this);
        removeCommentSheet.addEditItem("删除评论", kTagDeleteComment, SDEditSheet.EditType.kDestructAction);
        removeCommentSheet.addEditItem("取消", kTagCancelDeleteComment, SDEditSheet.EditType.kCancelAction);
        // Creates the handler, then queues the first auto-hide, which hides the bars after three
        // seconds unless the user has toggled them.
        _handler = new MyHandler(this);
        _handler.sendEmptyMessageDelayed(kAutoHide, 3000);
    }

    /**
     * Copies the static handoff into fields and clears the static lists, so a later open cannot be
     * confused with stale data. It returns false only when there is no list.
     */
    private boolean initData() {
        mediaGroups = ActivityMediaBrowser.sDestMediaGroups;
        currentMediaGroup = ActivityMediaBrowser.sDestMediaGroup;
        medias = ActivityMediaBrowser.sDestMedias;
        sDestMediaGroups = null;
        sDestMediaGroup = null;
        sDestMedias = null;
        childId = ActivityMediaBrowser.sChildId;
        childName = ActivityMediaBrowser.sChildName;
        if (medias == null)
            return false;

        // Throws if sInitIndex is outside the list. The listener is registered before
        // updateComment, so the comment refresh lands in onCommentUpdate.
        currentMedia = medias.get(ActivityMediaBrowser.sInitIndex);
        currentMedia.setOnCommentUpdateListener(this);
        currentMedia.updateComment();
        editAble = ShuiDi.controller().getChildManager().childMediaEditAble(childId);
        return true;
    }

    /**
     * Rebuilds the pop-up menu on each open, so the favour label matches the media now on screen.
     * Viewers without edit rights get only "save to phone" and "set as wallpaper".
     */
    private void updateActionMore() {
        actionMore.removeAllItems();
        if (editAble) {
            actionMore.addItem("修改时间", R.color.vps_color_blue, kTagModifyPhotoTime, true, false);
        }
        if (editAble) {
            actionMore.addItem("存到手机", R.color.vps_color_blue, kTagActionExport, false, false);
        } else {
            actionMore.addItem("存到手机", R.color.vps_color_blue, kTagActionExport, true, false);
        }
        if (editAble) {
            if (currentMedia.isFavor())
                actionMore.addItem("取消精选", R.color.vps_color_blue, kTagActionFavor, false, false);
            else
                actionMore.addItem("设为精选", R.color.vps_color_blue, kTagActionFavor, false, false);

        }
        if (editAble) {
            actionMore.addItem("设为壁纸", R.color.vps_color_blue, kTagActionWallpaper, false, false);
        } else {
            actionMore.addItem("设为壁纸", R.color.vps_color_blue, kTagActionWallpaper, false, true);
        }
        if (editAble)
            actionMore.addItem("删除", R.color.vps_color_red, kTagActionTrash, false, true);
    }

    /**
     * Closes the progress HUD opened by the like button. On success it shows a toast and redraws
     * the likes header and the list; on failure it shows the server's tips.
     */
    @Override
    public void onReportLikeFinished(boolean result, String tips) {
        SDProgressHUD.dismiss(this);
        if (result) {
            Toast.makeText(this, "赞成功", Toast.LENGTH_SHORT).show();
            updateComments();
        } else {
            Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the reply target and passes the result to the input screen that asked for the
     * publish.
     */
    @Override
    public void onPublishCommentFinished(boolean result, String tips) {
        destComment = null;
        commentInputActivity.onPublishFinished(result, tips);
    }

    /**
     * Called by the comment input screen. It keeps a reference to that screen so that
     * onPublishCommentFinished can answer it. A null destComment publishes a top-level comment;
     * otherwise the text is a reply to destComment.
     */
    @Override
    public void onTryPublishText(ActivityCommentInput activity, String text) {
        commentInputActivity = activity;
        if (destComment == null)
            currentMedia.publishComment(text, null, this);
        else
            currentMedia.publishComment(text, destComment, this);
    }

    /**
     * Fires after the media's comments reload, whether or not the reload succeeded.
     */
    @Override
    public void onCommentUpdate(boolean result, String tips) {
        updateComments();
    }

    /**
     * Clears the reply target and the HUD. On success it only redraws the adapter, which reads the
     * media's live comment list.
     */
    @Override
    public void onRemoveCommentFinished(boolean result, String tips) {
        destComment = null;
        SDProgressHUD.dismiss(this);
        if (result) {
            Toast.makeText(this, "评论删除成功", Toast.LENGTH_LONG).show();
            commentsAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tapping your own comment offers to delete it. Tapping anyone else's opens the input screen
     * to reply to them. destComment stays set while the sheet or the input screen is open.
     */
    @Override
    public void onItemClicked(View item) {
        if (item instanceof ViewNewCommentItem) {
            destComment = ((ViewNewCommentItem) item).getComment();
            if (destComment == null)
                return;
            // Compares the commentator's id with the signed-in account's number to decide whether
            // the comment is the user's own.
            if (destComment.commentatorId() == ShuiDi.instance().getAccount().getShuidiNum()) {
                removeCommentSheet.show();
            } else {
                ActivityCommentInput.open(this, this, "回复" + destComment.commentator());
            }
        }
    }

    /**
     * Lets an editor move the current media to another day. The picker is created once, prefilled
     * with the media's current date each time, and its callback regroups the media.
     */
    private void modifyPhotoTime() {
        if (null == datePicker) {
            datePicker = new SDDatePickerDlg(this);
            datePicker.setDatePickerCallBack(new SDDatePickerDlg.DatePickerCallback() {
                @Override
                public void onCancelDatePicker(SDDatePickerDlg dlg) {

                }

                @Override
                public void onDatePicked(SDDatePickerDlg dlg) {
                    // Only picking a different day changes anything. A media with no group is left
                    // untouched.
                    calendar.set(dlg.getYear(), dlg.getMonth(), dlg.getDay());
                    long time = calendar.getTimeInMillis();
                    MediaGroup media_group = currentMediaGroup();
                    if (media_group != null) {
                        List<IMedia> modify_media = new ArrayList<>();
                        modify_media.add(currentMedia);
                        if (!TimeUtil.isSameDay(currentMedia.takenTimeMillis(), time)) {
                            media_group.getEditor().modifyMediasTime(modify_media, time);
                            // Chooses a neighbour to stay on, since the moved media leaves this
                            // day. It takes the next item unless the current one is last, and then
                            // the previous one. With five items, index 2 goes to 3 and index 4 to
                            // 3. A single item stays at 0.
                            int index = mediaBrowser.getCurrentMediaIndex();
                            if (index + 1 != medias.size()) {
                                index++;
                            } else if (index != 0) {
                                index--;
                            }
                            currentMedia = medias.get(index);
                            ChildInfo childInfo = ShuiDi.instance().getChildManager().childWithId(childId);
                            TimeLine timeLine = ShuiDi.instance().getTimeLineManager().timeLineOfChild(childInfo);
                            // Reloads the child's whole timeline and its groups after the move,
                            // because the old lists no longer match. The neighbour is then found
                            // by identity in the new list.
                            medias = timeLine.medias();
                            mediaGroups = ShuiDi.controller().getIMediaManager(childInfo.familyId()).mediaGroupsWithChild(childInfo.childId());
                            currentMediaGroup = currentMediaGroup();
                            sInitMediaGroupIndex = mediaGroups.indexOf(currentMediaGroup);
                            index = medias.indexOf(currentMedia);
                            mediaBrowser.notidifyDataSourceChanged();
                            mediaBrowser.setIndex(index);
                        }
                    }
                    // Closes the screen when nothing is left to show.
                    if (medias.isEmpty()) {
                        finish();
                    }
                }
            });
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentMedia.takenTimeMillis());
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        datePicker.updateDate(year, month, day);
        datePicker.show();
    }

    /**
     * Each open overlay gets the back key first, and the first one that handles it consumes the
     * press. Only when none of them does are the screen and the activity that opened it both
     * finished.
     */
    @Override
    public void onBackPressed() {
        if (datePicker != null && datePicker.onBackPressed()) {
        } else if (actionSheetRemoveConfirm != null && actionSheetRemoveConfirm.onBackPressed()) {
        } else if (actionSheetWX != null && actionSheetWX.onBackPressed()) {
        } else if (actionMore != null && actionMore.onBackPressed()) {
        } else if (exportSheet != null && exportSheet.onBackPressed()) {
        } else {
            if (ActivityMediaBrowser.destActivity != null) {
                ActivityMediaBrowser.destActivity.finish();
                ActivityMediaBrowser.destActivity = null;
            }
            closeActivity();
        }
    }

    /**
     * Finishes with an exit animation that replaces the default one.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(0, R.anim.anim_to_centre_point);
    }

    /**
     * Refreshes likes and comments on every return to the screen, for example after the comment
     * input screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateComments();
    }

    /**
     * Nulls _handler so that a pending auto-hide is ignored, and detaches the comment listener so
     * that callbacks stop reaching this activity.
     */
    @Override
    protected void onDestroy() {
        _handler = null;
        if (currentMedia != null) {
            currentMedia.setOnCommentUpdateListener(null);
            currentMedia = null;
        }
        if (mediaBrowser != null)
            mediaBrowser.clear();
        super.onDestroy();
    }

    /**
     * The menu key toggles the bars; returning false keeps the options menu from appearing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toggleBar();
        return false;
    }

    private void getViews() {
        mediaBrowser = (MediaBrowser) findViewById(R.id.mediaBrowser);
        navbar = (NavigationBar) findViewById(R.id.navBar);
        navbar.setLeftRemainBn(R.drawable.white_back_icon);
        navbar.setBackgroundResource(R.color.black_50);
        commentsListView = (ListView) findViewById(R.id.commentsListView);
        toolbar = (MediaBrowserToolbar) findViewById(R.id.toolbarMediaBrowser);
        viewLikes = new ViewLikes(this);
        commentLL = (FrameLayout) findViewById(R.id.commentLL);
    }

    /**
     * Hides sharing for users without edit rights. The more button is given the id bnBarMore so
     * that onClick can route it.
     */
    private void initViews() {
        if (!editAble)
            toolbar.setShareBnGone();
        View bnMore = navbar.addRightBn(R.drawable.bar_icon_more_white_selector);
        bnMore.setId(R.id.bnBarMore);
        bnMore.setOnClickListener(this);
        navbar.setTitleColor(getResources().getColor(R.color.white));
        navbar.setBottomLineGone();

        commentsAdapter = new MyCommentsAdapter();
        // The likes header is added before setAdapter, as older ListView versions require.
        commentsListView.addHeaderView(viewLikes);
        commentsListView.setAdapter(commentsAdapter);
        updateNavigationTitle();
        calculateListHeight();
    }

    /**
     * Makes the comments panel one third of the screen height less its bottom margin. For example,
     * 1920 px / 3 = 640, and with a 100 px margin the panel is 540 px.
     */
    private void calculateListHeight() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels;  // 屏幕高度（像素）
        height = height / 3;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) commentLL.getLayoutParams();
        int bottomMargin = lp.bottomMargin;
        height = height - bottomMargin;
        lp.height = height;
        commentLL.setLayoutParams(lp);
    }

    private void setListener() {
        mediaBrowser.setDelegate(this);
        navbar.getLeftBn().setOnClickListener(this);
        toolbar.setToolbarBnClickListener(this);

        int index = medias.indexOf(currentMedia);
        mediaBrowser.setDataSource(this, index);
    }

    /**
     * With a group, the title is the media's position within that group over the group's size;
     * without one, it is the position over the whole list.
     */
    private void updateNavigationTitle() {
        if (currentMediaGroup != null) {
            int current_index = currentMediaGroup.indexOf(currentMedia);
            navbar.setTitle(current_index + "/" + currentMediaGroup.mediaCount());
        } else {
            int current_index = calculateIndex();
            navbar.setTitle(current_index + "/" + medias.size());
        }
    }

    /**
     * Gives a one-based position by counting up to and including the first equal item. The third
     * item gives 3, shown as "3/10". If the media is absent, the result is the list size.
     */
    private int calculateIndex() {
        int current_index = 0;
        for (IMedia media : medias) {
            current_index++;
            if (media.equals(currentMedia))
                break;
        }
        return current_index;
    }

    @Override
    public int count() {
        return medias.size();
    }

    @Override
    public IMedia getMedia(int index) {
        return medias.get(index);
    }

    /**
     * Hides only bars that are not already invisible, by toggling them. It also clears
     * waitAutoHide.
     */
    @Override
    public void hideBar() {
        if (navbar.getVisibility() != View.INVISIBLE) {
            waitAutoHide = false;
            toggleBar();
        }
    }

    /**
     * Any toggle cancels the pending auto-hide. The two bars become INVISIBLE, which keeps their
     * space; the comments panel becomes GONE.
     */
    @Override
    public void toggleBar() {
        waitAutoHide = false;
        if (navbar.getVisibility() == View.VISIBLE) {
            navbar.setVisibility(View.INVISIBLE);
            toolbar.setVisibility(View.INVISIBLE);
            commentLL.setVisibility(View.GONE);
        } else {
            navbar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            commentLL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by MediaBrowser when the page changes. It moves the comment listener from the old
     * media to the new one so that only the media on screen reports updates.
     */
    @Override
    public void onMediaChanged(IMedia media) {
        if (currentMedia != null) {
            currentMedia.setOnCommentUpdateListener(null);
        }
        if (!TimeUtil.isSameDay(currentMedia.takenTimeMillis(), media.takenTimeMillis())) {
            if (currentMediaGroup != null) {
                // Moving to a media taken earlier advances to the next group, and moving to a
                // later one goes back a group. Each crossing between days steps exactly one group.
                if (currentMedia.takenTimeMillis() > media.takenTimeMillis()) {
                    sInitMediaGroupIndex++;
                    currentMediaGroup = mediaGroups.get(sInitMediaGroupIndex);
                } else {
                    sInitMediaGroupIndex--;
                    currentMediaGroup = mediaGroups.get(sInitMediaGroupIndex);
                }
            }
            // The toast shows the new media's date, with dots between its parts.
            if (showTimeToast) {
                String text = TimeUtil.getDateStr(media.takenTimeMillis(), ".");
                Toast toast = Toast.makeText(this, text, 1000);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }
        currentMedia = media;
        currentMedia.setOnCommentUpdateListener(this);
        updateNavigationTitle();
        media.updateComment();
        updateComments();
    }

    /**
     * Reads the current media's comments on every call, so a notifyDataSetChanged after a swipe or
     * an update shows the new media's list.
     */
    private class MyCommentsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return currentMedia.commentCount();
        }

        @Override
        public Object getItem(int i) {
            return currentMedia.comments().get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when there is one, and rebinds both the listener and the
            // comment on each call.
            ViewNewCommentItem item;
            if (view == null)
                item = new ViewNewCommentItem(ActivityMediaBrowser.this);
            else
                item = (ViewNewCommentItem) view;
            item.setListener(ActivityMediaBrowser.this);
            item.setComment(currentMedia.comments().get(i));
            return item;
        }
    }

    /**
     * Hides the whole panel when there are neither comments nor likes, and hides only the likes
     * header when there are comments but no likes.
     */
    private void updateComments() {
        if (currentMedia.commentCount() == 0 && currentMedia.likeCount() == 0) {
            commentsListView.setVisibility(View.GONE);
        } else {
            commentsListView.setVisibility(View.VISIBLE);
            if (currentMedia.likeCount() == 0)
                viewLikes.setVisibility(View.GONE);
            else {
                viewLikes.setVisibility(View.VISIBLE);
                viewLikes.setPraiseNames(currentMedia.likeMembers(), currentMedia.likeCount());
            }
            commentsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the navigation bar and toolbar buttons. Back also finishes the activity that opened
     * this screen.
     */
    @Override
    public void onClick(View view) {
        // Any tap cancels the pending auto-hide, so the bars do not vanish while the user is
        // acting.
        _handler.removeMessages(kAutoHide);
        switch (view.getId()) {
            case R.id.bnNavbarLeft:
                if (ActivityMediaBrowser.destActivity != null) {
                    ActivityMediaBrowser.destActivity.finish();
                    ActivityMediaBrowser.destActivity = null;
                }
                closeActivity();
                break;
            case R.id.bnBarMore:
                updateActionMore();
                actionMore.show();
                break;
            case R.id.bnLike:
                SDProgressHUD.showProgressHUB(this);
                currentMedia.reportLike(this);
                break;
            case R.id.bnComment:
                destComment = null;
                ActivityCommentInput.open(this, this, null);
                break;
            case R.id.bnShare:
                // Sharing needs the photo's local file, so the share sheet opens only once the
                // image has a path.
                if (currentMedia.image().path() == null) {
                    Toast.makeText(ActivityMediaBrowser.this, "照片还没有加载完成 不能分享", Toast.LENGTH_SHORT).show();
                } else {
                    exportSheet.show();
                }
                break;
        }
    }

    /**
     * Looks up the current media's group in the app-wide media store by child id.
     */
    private MediaGroup currentMediaGroup() {
        return ShuiDi.controller().getMediaAll().groupForChildMedia(childId, currentMedia);
    }

    /**
     * Deletes the media now on screen from its group on the server side and from the local list.
     * If that empties the list, it closes this screen and the one that opened it.
     */
    private void removeCurrentMedia() {
        IMedia media = medias.get(mediaBrowser.getCurrentMediaIndex());
        MediaGroup media_group = currentMediaGroup();
        if (media_group != null)
            media_group.getEditor().removeMediaFromChild(media);
        // Removes by index rather than by object, using the same browser index read above.
        medias.remove(mediaBrowser.getCurrentMediaIndex());
        if (medias.isEmpty()) {
            if (ActivityMediaBrowser.destActivity != null) {
                ActivityMediaBrowser.destActivity.finish();
                ActivityMediaBrowser.destActivity = null;
            }
            finish();
            return;
        }
        mediaBrowser.notidifyDataSourceChanged();
    }

    /**
     * Shares to QQ Zone with a title, link, text, server thumbnail URL and the local thumbnail
     * bitmap. It runs only after onEditItemSelected has obtained the share URL.
     */
    private void tryQzoneShare(String shareUrl) {
        OpenUtils.instance().tryAddQzoneShare(this,
                TextFormater.shareQzoneMediaTitle(currentMedia), shareUrl,
                TextFormater.getShareBasicText(childName),
                ServerConfig.thumbnailUrl(currentMedia.serverID()),
                currentMedia.thumbnail().bitmap().retain(), null);
    }

    /**
     * Asks the media for a share image no longer than thumbMaxLen, and builds a 200×300 thumbnail
     * from it. If there is no path, nothing is shared and no message is shown.
     */
    private void tryShare(OpenUtils.PlatformType platformType, int thumbMaxLen) {
        String content = TextFormater.getShareBasicText(childName);
        String media_path = currentMedia.shareImagePath(thumbMaxLen);
        if (media_path != null) {
            Bundle data = new Bundle();
            data.putInt("st", 1);
            SDBitmap thumb = new SDBitmap(Util.getPhotoFileThumbnail(media_path, 200, 300));
            OpenUtils.instance().tryShare(this, platformType, content, media_path, thumb, data);
        }
    }

    /**
     * Handles the share, WeChat, delete and comment sheets. The cancel tags need no case.
     */
    @Override
    public void onEditItemSelected(int tag) {
        switch (tag) {
            case kShareToSina:
                // Records what is being shared and its source id before handing off to the
                // platform, so that the family credit can be credited to this media.
                ActivityShareEdit.setShareTypeAndId(CreditManager.KGainCreditType.kShareSinglePhoto, currentMedia.sourceId());
                tryShare(OpenUtils.PlatformType.kPlatformSina, 640);
                break;
            case kShareToTencent:
                ActivityShareEdit.setShareTypeAndId(CreditManager.KGainCreditType.kShareSinglePhoto, currentMedia.sourceId());
                tryShare(OpenUtils.PlatformType.kPlatformTencentWeibo, 800);
                break;
            case kShareToWechat:
                actionSheetWX.show();
                break;
            case kShareToQQ:
                ActivityShareEdit.setShareTypeAndId(CreditManager.KGainCreditType.kShareSinglePhoto, currentMedia.sourceId());
                SDProgressHUD.showProgressHUB(this);
                // QQ needs a server-made share URL first. The HUD stays up until the callback,
                // which shares on success or shows the error.
                ShareHelper.genShareUrl(new ShareHelper.GenShareUrlListener() {
                    @Override
                    public void onGenShareUrl(Boolean result, String url, String errorMsg) {
                        SDProgressHUD.dismiss(ActivityMediaBrowser.this);
                        if (result)
                            tryQzoneShare(url);
                        else
                            Toast.makeText(ActivityMediaBrowser.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }, currentMedia.serverID(), currentMedia.type() == IMedia.kPhoto ? ShareHelper.ShareType.kImage : ShareHelper.ShareType.kVideo);
                break;
            case kTagActionWXSessionTimeLine:
                WXEntryActivity.setTypeAndDataShareId(CreditManager.KGainCreditType.kShareSinglePhoto, currentMedia.sourceId());
                tryShare(OpenUtils.PlatformType.kPlatformWeixinTimeline, 800);
                break;
            case kTagActionWXSession:
                WXEntryActivity.setTypeAndDataShareId(CreditManager.KGainCreditType.kShareSinglePhoto, currentMedia.sourceId());
                tryShare(OpenUtils.PlatformType.kPlatformWeixinSession, 800);
                break;
            case kTagActionConfirmDelete:
                removeCurrentMedia();
                break;
            case kTagDeleteComment:
                currentMedia.removeComment(destComment, this);
                break;
            case kTagCancelDeleteComment:
                destComment = null;
                break;
        }
    }

    /**
     * Routes the pop-up menu items. Deletion goes through a confirmation sheet first.
     */
    @Override
    public void onPopSheetItemClicked(int tag) {
        switch (tag) {
            case kTagActionTrash:
                actionSheetRemoveConfirm.show();
                break;
            case kTagActionExport:
                doAllExport();
                break;
            case kTagActionWallpaper:
                trySetWallpaper();
                break;
            case kTagActionFavor:
                changeFavor();
                break;
            case kTagModifyPhotoTime:
                modifyPhotoTime();
                break;
        }
    }

    /**
     * Opens the export picker over all groups, starting at the current group and capped by the
     * online config's maximum count.
     */
    private void doAllExport() {
        ActivityExportSelectMedia.open(this, ShuiDi.instance().getIOnlineConfig().maxExportCount(), mediaGroups, currentMediaGroup);
    }

    /**
     * Copies the current photo or video into DCIM/ShuiDi on external storage. If the file is not
     * local yet, it starts the download, shows a toast and returns, so the user must try again.
     */
    private void doExport() {
        if (currentMedia.type() == IMedia.kPhoto && currentMedia.image().path() == null) {
            Toast.makeText(this, "请等待图片加载完成后导出", Toast.LENGTH_SHORT).show();
            currentMedia.image().download();
            return;
        }
        if (IMedia.kVideo == currentMedia.type() && currentMedia.video().path() == null) {
            Toast.makeText(this, "请等待视频下载完成后导出", Toast.LENGTH_SHORT).show();
            currentMedia.video().download();
            return;
        }

        // Builds the name from the taken time, the media id and an extension by type, so two media
        // taken in the same second still get different names.
        String fileName = new StringBuilder()
                .append(DateFormat.format("yyyyMMdd_kkmmss_", currentMedia.takenTimeMillis()).toString())
                .append(currentMedia.mediaID())
                .append(currentMedia.type() == IMedia.kPhoto ? ".jpeg" : ".mp4").toString();
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/ShuiDi");
        if (!path.exists()) {
            if (!path.mkdirs()) {
                Toast.makeText(this, "创建目录失败", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        File out_file = new File(path, fileName);
        try {
            // An earlier export of the same media is replaced, not kept alongside.
            if (out_file.exists())
                out_file.delete();
            out_file.createNewFile();
        } catch (IOException e) {
            Toast.makeText(this, "导出失败，写入SD卡发生错误", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }
        File src_file;
        if (currentMedia.type() == IMedia.kPhoto)
            src_file = new File(currentMedia.image().path());
        else
            src_file = new File(currentMedia.video().path());
        if (!FileEx.CopyFile(src_file, out_file)) {
            Toast.makeText(this, "很抱歉，导出失败，拷贝文件发生错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] paths = {out_file.getPath()};
        try {
            // Writes the taken time into the copy's EXIF DateTime. A failure here is only logged
            // and does not stop the export.
            ExifInterface exif = new ExifInterface(out_file.getPath());
            String date = DateFormat.format("yyyy:MM:dd kk:mm:ss", currentMedia.takenTimeMillis()).toString();
            date = date.trim();
            exif.setAttribute(ExifInterface.TAG_DATETIME, date);
            exif.saveAttributes();
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Asks the media scanner to index the new file so that it shows up in the gallery.
        MediaScannerConnection.scanFile(this, paths, null, null);
        Toast.makeText(this, "导出成功，存储在SD卡 DCIM/ShuiDi目录", Toast.LENGTH_LONG).show();
    }

    /**
     * Forces a layout pass and reloads the browser pages after rotation or another configuration
     * change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View rootView = findViewById(R.id.rootView);
        rootView.requestLayout();
        mediaBrowser.notidifyDataSourceChanged();
    }

    /**
     * Sets the current photo's local file as the wallpaper. It refuses while the photo is not yet
     * on disk, and any exception from the stream or the manager counts as a failure.
     */
    private void trySetWallpaper() {
        WallpaperManager wallpaper_manager = WallpaperManager.getInstance(this);
        IMedia media = medias.get(mediaBrowser.getCurrentMediaIndex());
        String path = media.image().path();
        if (path == null) {
            Toast.makeText(this, "请等待照片加载完成后设置壁纸", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            wallpaper_manager.setStream(new FileInputStream(path));
        } catch (Exception e) {
            Toast.makeText(this, "设置壁纸失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, "设置壁纸成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Flips the favour flag, then reads it back to choose the toast.
     */
    private void changeFavor() {
        currentMedia.setFavor(!currentMedia.isFavor());
        if (currentMedia.isFavor())
            Toast.makeText(this, "已设为精选", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, "已取消精选", Toast.LENGTH_SHORT).show();
    }

    /**
     * Header row of the comments list that shows who liked the media.
     */
    private class ViewLikes extends LinearLayout {

        private TextView praiseNames;

        public ViewLikes(Context context) {
            super(context);
            LayoutInflater.from(getContext()).inflate(R.layout.view_like_item, this, true);
            praiseNames = ((TextView) findViewById(R.id.praiseNames));
        }

        /**
         * Joins names with "、". When the text grows past 20 characters, it is cut and "等N人" is
         * added. An empty member list hides the row.
         */
        private void setPraiseNames(List<SrcWithCommentAndLike.Member> members, int likeCount) {
            if (members == null || members.isEmpty()) {
                this.setVisibility(View.GONE);
                return;
            }
            this.setVisibility(View.VISIBLE);
            SpannableStringBuilder stringBuff = new SpannableStringBuilder();

            for (int i = 0, size = members.size(); i != size; ++i) {
                SrcWithCommentAndLike.Member m = members.get(i);
                int name_length = m.nickname.trim().length();
                stringBuff.append(m.nickname.trim());
                stringBuff.append('、');
                // If the first name alone overflows, it is cut to 20 characters plus "...". For a
                // 25-character name, the buffer is 26, cut to 20, and then "...等N人" is added.
                if (stringBuff.length() > 20) {
                    if (i == 0) {
                        stringBuff.delete(20, stringBuff.length());
                        stringBuff.append("...");
                        stringBuff.append("等" + likeCount + "人");
                        praiseNames.setText(stringBuff.toString());
                        return;
                    } else {
                        // Otherwise it removes the name that overflowed, its own "、" and the "、"
                        // before it. With three 8-character names the buffer reaches 27, is cut
                        // from 27−8−2=17, and keeps "n1、n2" before "等N人".
                        stringBuff.delete(stringBuff.length() - name_length - 2, stringBuff.length());
                        stringBuff.append("等" + likeCount + "人");
                        praiseNames.setText(stringBuff.toString());
                        return;
                    }
                }
            }

            // No overflow: only the trailing "、" is dropped.
            stringBuff.delete(stringBuff.length() - 1, stringBuff.length());
            praiseNames.setText(stringBuff);
        }
    }
}
