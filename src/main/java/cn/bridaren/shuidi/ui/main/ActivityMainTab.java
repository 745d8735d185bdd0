/*
 * Hosts the main tab screen and routes server push events to the matching detail screen. A static
 * instance, set in onCreate and cleared in onDestroy, lets the static openTo either hand a push to
 * the live activity or store it in pendingPushMessage and start the app, after which onCreate
 * handles and clears the stored push. Lifecycle callbacks also set up and close the shared
 * controller, track the resumed activity for ReceivedInviteController and register a broadcast
 * receiver that switches to the tab tagged "recommend".
 */
package cn.bridaren.shuidi.ui.main;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.ServerPushEvent;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.background.data.media.BucketLoadTask;
import cn.bridaren.shuidi.background.data.media.other.MediaImporter;
import cn.bridaren.shuidi.ui.ActivityRoot;
import cn.bridaren.shuidi.ui.data.ActivityDataBase;
import cn.bridaren.shuidi.ui.data.media.ingress.ActivityImportSelectBucket;
import cn.bridaren.shuidi.ui.data.more.ActivityThemeAlbumsAndDynamicAlbums;
import cn.bridaren.shuidi.ui.relationship.ReceivedInviteController;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

@SuppressWarnings("deprecation")
public class ActivityMainTab extends TabActivity implements View.OnClickListener, TabHost.OnTabChangeListener, BucketLoadTask.OnLoadFinishListener {
    /**
     * Non-null only between onCreate and onDestroy; openTo and bringAppToFront use it to decide
     * whether the activity exists.
     */
    private static ActivityMainTab instance;
    /**
     * Holds a single push, so a second openTo before onCreate replaces the first.
     */
    private static ServerPushEvent pendingPushMessage;
    private TabHost tabHost;

    private ReceivedInviteController activityBinder = new ReceivedInviteController();
    private long lastClickTime = 0;
    private TimeLineToRecommendBroadcastReceiver timeLineReceiver;

    /**
     * Maps numeric push types to source types, for example 12 to kSoundRecord and 15 to kSticker;
     * any other value gives null. handlePushMessage passes only codes listed here, so it never
     * receives null.
     */
    private SrcWithCommentAndLike.SrcType toSrcType(int type) {
        SrcWithCommentAndLike.SrcType st = null;
        switch (type) {
            case 3:
                st = SrcWithCommentAndLike.SrcType.kMedia;
                break;
            case 4:
                st = SrcWithCommentAndLike.SrcType.kMediaGroup;
                break;
            case 5:
                st = SrcWithCommentAndLike.SrcType.kDynamicAlbum;
                break;
            case 7:
                st = SrcWithCommentAndLike.SrcType.kRecord;
                break;
            case 12:
                st = SrcWithCommentAndLike.SrcType.kSoundRecord;
                break;
            case 15:
                st = SrcWithCommentAndLike.SrcType.kSticker;
                break;
            case 9:
                st = SrcWithCommentAndLike.SrcType.kShowDynamicAlbum;
                break;
            case 10:
                st = SrcWithCommentAndLike.SrcType.kShowThemeAlbum;
                break;
            case 13:
                st = SrcWithCommentAndLike.SrcType.kHeight;
                break;
            case 14:
                st = SrcWithCommentAndLike.SrcType.kWeight;
                break;
        }
        return st;
    }

    /**
     * Each tab's content is the activity cls, started from an intent, with an inflated icon and
     * label view as its indicator. The same change listener is set again on every call.
     */
    private void addTab(int icon, String tag, Class<?> cls, String label) {
        View tabItemView = View.inflate(this, R.layout.view_main_tab_item, null);
        ((ImageView) tabItemView.findViewById(R.id.iconTabItem)).setImageResource(icon);
        ((TextView) tabItemView.findViewById(R.id.textTabItem)).setText(label);

        Intent intent = new Intent(this, cls);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag)
                .setIndicator(tabItemView)
                .setContent(intent);
        tabHost.addTab(tabSpec);
        tabHost.setOnTabChangedListener(this);
    }

    /**
     * A push arriving before the activity exists is deferred; otherwise the task is brought
     * forward and the push is handled at once.
     */
    public static void openTo(ServerPushEvent pushMessage) {
        if (instance == null) {
            pendingPushMessage = pushMessage;
            startMainActivity();
        } else {
            bringAppToFront();
            instance.handlePushMessage(pushMessage);
        }
    }

    public static ActivityMainTab activityMainTab() {
        return instance;
    }

    /**
     * Without a live instance the app is started through its launcher intent; otherwise the
     * existing task is moved forward.
     */
    public static void bringAppToFront() {
        if (instance == null) {
            startMainActivity();
        } else {
            instance.bringToFront();
        }
    }

    private void handlePushMessage(ServerPushEvent pushMessage) {
        int oper = pushMessage.type();
        int subOper = pushMessage.op();
        long meId = pushMessage.familyId();
        // Push types other than the eight listed fall through and are ignored.
        switch (oper) {
            case 3:
            case 4:
            case 5:
            case 7:
            case 12:
            case 15:
            case 13:
            case 14:
                // subOper 6 opens the source only when meId is one of the families of the account. 7, 8
                // and 9 open it without that check, and a srcId of 0 opens nothing.
                if (subOper == 6) {
                    if (ShuiDi.controller().getChildManager().allFamily().contains(meId)) {
                        long id = pushMessage.srcId();
                        if (id != 0) {
                            ActivityDataBase.startDescActivity(this, toSrcType(oper), id);
                        }
                    }
                } else if (subOper == 7 || subOper == 8 || subOper == 9) {
                    long id = pushMessage.srcId();
                    if (id != 0) {
                        ActivityDataBase.startDescActivity(this, toSrcType(oper), id);
                    }
                }
                break;
        }
    }

    private void bringToFront() {
        // moveTaskToFront exists from Honeycomb on; older versions start the launcher intent
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).moveTaskToFront(this.getTaskId(), 0);
        } else {
            startMainActivity();
        }
    }

    private static void startMainActivity() {
        // The application context is used because no activity may exist yet, and starting an
        // activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK. The main action
        // and launcher category make the intent match a start from the launcher.
        Context context = ShuiDi.instance().getApplicationContext();
        Intent intent = new Intent(context, ActivityRoot.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void initAccount() {
        ShuiDi.controller().preLoadData();
    }

    private void initStatistics() {
    }

    private void initSettings() {
    }

    private void initExtras() {
    }

    private void releaseExtras() {
    }

    private void initTabs() {
        tabHost = getTabHost();
        // Only one tab is added, tagged "album".
        addTab(R.drawable.icon_tab_bar_time_line_selector, "album", ActivityThemeAlbumsAndDynamicAlbums.class, "作品集");
    }

    private void registerTimeLineReceiver() {
        // Prevents registering a second receiver on repeated resumes.
        if (timeLineReceiver != null) {
            return;
        }
        timeLineReceiver = new TimeLineToRecommendBroadcastReceiver();
        this.registerReceiver(timeLineReceiver, new IntentFilter("time_line_to_recommend_broadcast_receiver"));
    }

    private void selectRecommendTab() {
        if (tabHost != null) {
            tabHost.setCurrentTabByTag("recommend");
        }
    }

    @Override
    public void notifyFinished() {
        // Called when the bucket load finishes; opens bucket selection with an importer for the
        // currently selected child.
        ActivityImportSelectBucket.start(
                this,
                new MediaImporter(ShuiDi.controller().getChildManager().getSelectedChild())
        );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag is set only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Set at the start of creation so static callers see this activity from then on.
        instance = this;
        setContentView(R.layout.activity_main_tab);

        ShuiDi.controller().init();
        initAccount();
        initStatistics();
        initSettings();
        initTabs();
        initExtras();
        // A push stored by openTo while no activity existed is handled once the tabs exist, then
        // cleared so it is not handled twice.
        if (pendingPushMessage != null) {
            handlePushMessage(pendingPushMessage);
            pendingPushMessage = null;
        }

        // Asks the Umeng update agent to check for an app update.
        UmengUpdateAgent.update(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared first so openTo stops routing pushes here and stores them instead.
        instance = null;
        releaseExtras();
        super.onDestroy();
        // The shared bitmap and view caches are released and the controller closed only after the
        // activity itself is destroyed.
        cn.cydevex.ui.bitmap.BitmapCache.release();
        ShuiDi.controller().close();
        cn.cydevex.ui.ViewCache.releaseCache();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // activityBinder holds this activity only while it is resumed.
        activityBinder.setResumeActivity(null);
    }

    @Override
    protected void onResume() {
        ShuiDi.instance().getDB();
        super.onResume();
        activityBinder.setResumeActivity(this);
        // A receiver is registered on resume unless one already is, and unregistered in onStop. There the
        // IllegalArgumentException for a receiver that is not registered is ignored.
        registerTimeLineReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timeLineReceiver != null) {
            try {
                unregisterReceiver(timeLineReceiver);
            } catch (IllegalArgumentException e) {
            }
            // Nulled so the next onResume registers a new receiver.
            timeLineReceiver = null;
        }
    }

    @Override
    public void onTabChanged(String s) {
        LogEx.i("onTabChanged_" + s);
        // Reports analytics event "001" with the new tab's tag as its value.
        MobclickAgent.onEvent(this, "001", s);
    }

    public class TimeLineToRecommendBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the action it was registered for triggers the tab switch.
            if ("time_line_to_recommend_broadcast_receiver".equals(action)) {
                selectRecommendTab();
            }
        }
    }
}
