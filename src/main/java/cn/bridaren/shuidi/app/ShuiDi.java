/*
 * Holds the process-wide application object that creates the app's background managers, stores and
 * clients on first request and keeps them in fields until releaseAll drops them. onCreate sets the
 * static instance and the storage helper, configures image loading and HTTP, passes sharing keys
 * from string resources, and runs startup work. Activity attach and stop callbacks keep a count,
 * and when it falls to zero the bitmap caches are cleared. The "comm" preferences file holds the
 * device id and the reupload flags, and a database named after the account's user id is opened on
 * demand. Most members rely on onCreate having run, because instance and cacheHelper are first set
 * there.
 */
package cn.bridaren.shuidi.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import cn.cydevex.core.Notifier;
import cn.cydevex.core.ServiceClient;
import cn.cydevex.ui.bitmap.BitmapCache;
import cn.cydevex.ui.bitmap.BitmapPool;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.LogUtil;
import cn.cydevex.util.StringUtil;
import cn.cydevex.util.image.ImageLoaderThread;
import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.bg.account.Account;
import cn.bridaren.shuidi.bg.account.AccountImpl;
import cn.bridaren.shuidi.bg.base.file.FileManager;
import cn.bridaren.shuidi.bg.common.AppPrefs;
import cn.bridaren.shuidi.bg.common.CacheCleaner;
import cn.bridaren.shuidi.bg.data.album.AlbumManager;
import cn.bridaren.shuidi.bg.data.album.AlbumStore;
import cn.bridaren.shuidi.bg.data.album_template.store.TemplateAlbumStore;
import cn.bridaren.shuidi.bg.data.album_template.template.AlbumTemplate;
import cn.bridaren.shuidi.bg.data.core.center.DataCenter;
import cn.bridaren.shuidi.bg.data.core.center.DataRecord;
import cn.bridaren.shuidi.bg.data.core.store.DataStore;
import cn.bridaren.shuidi.bg.data.credit.CreditManager;
import cn.bridaren.shuidi.bg.data.credit.CreditManagerImpl;
import cn.bridaren.shuidi.bg.data.height.HeightRecorder;
import cn.bridaren.shuidi.bg.data.height.HeightStore;
import cn.bridaren.shuidi.bg.data.listener.DataListener;
import cn.bridaren.shuidi.bg.data.record.RecordManager;
import cn.bridaren.shuidi.bg.data.sound_record.SoundRecordManager;
import cn.bridaren.shuidi.bg.data.sound_record.SoundRecordStore;
import cn.bridaren.shuidi.bg.data.sticker.center.StickerCenter;
import cn.bridaren.shuidi.bg.data.sticker.my_sticker.MyStickerManager;
import cn.bridaren.shuidi.bg.data.theme_album.ThemeAlbumManager;
import cn.bridaren.shuidi.bg.data.time_line.TimeLineManager;
import cn.bridaren.shuidi.bg.data.weight.WeightManager;
import cn.bridaren.shuidi.bg.data.weight.WeightStore;
import cn.bridaren.shuidi.bg.db.DatabaseHelper;
import cn.bridaren.shuidi.bg.event.EventCache;
import cn.bridaren.shuidi.bg.loader.DataLoadTask;
import cn.bridaren.shuidi.bg.relationship.RelationshipHelper;
import cn.bridaren.shuidi.bg.relationship.cache.RelationshipCache;
import cn.bridaren.shuidi.bg.relationship.cache.RelationshipCacheBase;
import cn.bridaren.shuidi.bg.relationship.family.FamilyCenter;
import cn.bridaren.shuidi.bg.relationship.family.FamilyManager;
import cn.bridaren.shuidi.bg.relationship.family.FamilyProvider;
import cn.bridaren.shuidi.bg.relationship.notes.RelationshipNotes;
import cn.bridaren.shuidi.bg.relationship.notes.RelationshipNotesSource;
import cn.bridaren.shuidi.bg.session.SessionManager;
import cn.bridaren.shuidi.mgr.AppManager;
import cn.bridaren.shuidi.ui.ActivityShareEdit;
import cn.bridaren.shuidi.ui.account.prepare.ActivityGestureLock;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.d_2;

import java.util.concurrent.TimeUnit;

import okhttp3.u;

/**
 * Each component getter below builds its object on its first call and returns that same object
 * until releaseAll or a release helper sets the field back to null; none of these getters is
 * synchronized.
 */
public class ShuiDi extends Application implements AppContext {
    /**
     * Assigned in onCreate; every static accessor returns null before that point.
     */
    private static ShuiDi instance;
    /**
     * Public and static, so code that writes it directly skips the lazy creation done in
     * getManager.
     */
    public static AppManager appManager;
    private AlbumManager albumManager;
    private AlbumStore albumStore;
    private RecordManager recordManager;
    private SoundRecordStore soundRecordStore;
    private SoundRecordManager soundRecordManager;
    private HeightRecorder heightRecorder;
    private HeightStore heightStore;
    private WeightManager weightManager;
    private WeightStore weightStore;
    private AccountImpl account;
    private EventCache eventCache;
    private StickerCenter stickerCenter;
    private AlbumTemplate templateAlbum;
    private TemplateAlbumStore templateAlbumStore;
    private MyStickerManager myStickerManager;
    private DataStore dataStore;
    private RelationshipCache relationshipCache;
    private FamilyManager familyManager;
    private FamilyCenter familyCenter;
    private CreditManager creditManager;
    private RelationshipNotes relationshipNotes;
    private ThemeAlbumManager themeAlbums;
    private RelationshipHelper relationshipHelper;
    private SessionManager sessionManager;
    private SQLiteDatabase database;
    private boolean reupload;
    private boolean reuploadForUser;
    /**
     * Changed only through setUserId; the reupload flags and getDatabase read the user id from the
     * account or the manager instead of this field.
     */
    private long userId;
    private String deviceId;    //设备唯一编号
    private TimeLineManager timeLine;
    private Notifier notifier;
    private ServiceClient syncClient;
    private ServiceClient pushClient;
    private DataListener dataListener;
    private ImageLoaderThread imageLoaderThread;
    private String channel;
    private BitmapCache<String> bitmapCache;
    private SharedPreferences prefs;
    private FileManager fileManager;
    private DataCenter dataCenter;
    /**
     * Incremented by onActivityAttached and decremented by onActivityStopped; the guard in
     * onActivityStopped keeps it from going below zero.
     */
    private int activeCount;
    /**
     * Created in onCreate; isNetworkReady, onActivityStopped and releaseAll call it without a null
     * check, so they depend on onCreate having run.
     */
    AppStorage cacheHelper;

    public static ShuiDi getInstance() {
        return instance;
    }

    public static AppManager getManager() {
        if (appManager == null)
            appManager = new AppManager();

        return appManager;
    }

    /**
     * Builds a client with two 10000 ms (10 second) durations and registers it as the shared
     * client of the HTTP helper library.
     */
    private void initHttpClient() {
        u okHttpClient = new u.a()
                .a(10000L, TimeUnit.MILLISECONDS)
                .b(10000L, TimeUnit.MILLISECONDS)
                .a();
        com.zhy.http.okhttp.a_2.a(okHttpClient);
    }

    /**
     * The release helpers below share one pattern: release the object, then null the field so the
     * matching getter builds a new one; a second call finds null and does nothing.
     */
    private void releaseNotifier() {
        if (notifier != null) {
            notifier.release();
            notifier = null;
        }
    }

    private void releasePushClient() {
        if (pushClient != null) {
            pushClient.release();
            pushClient = null;
        }
    }

    private void releaseSyncClient() {
        if (syncClient != null) {
            syncClient.release();
            syncClient = null;
        }
    }

    private void releaseThemeAlbums() {
        if (themeAlbums != null) {
            themeAlbums.release();
            themeAlbums = null;
        }
    }

    private void releaseImageLoaderThread() {
        if (imageLoaderThread != null) {
            imageLoaderThread.release();
            imageLoaderThread = null;
        }
    }

    private void releaseRelationshipHelper() {
        if (relationshipHelper != null) {
            relationshipHelper.release();
            relationshipHelper = null;
        }
    }

    /**
     * Reads the context through getInstance, so it has to run after instance is set; onCreate
     * calls it right after that assignment. The two 2 * 1024 * 1024 values are 2,097,152 bytes
     * each.
     */
    private void initImageLoader() {
        d_2 config = new d_2.a(ShuiDi.getInstance().getApplicationContext())
                .a(6)
                .b(4)
                .a(QueueProcessingType.FIFO)
                .a().a(1080, 1920)
                .a(new com.nostra13.universalimageloader.a.b.a.b(2 * 1024 * 1024))
                .c(2 * 1024 * 1024)
                .d(13)
                .a(com.nostra13.universalimageloader.core.a_2.a(false))
                .a(com.nostra13.universalimageloader.core.b_2.a())
                .b()
                .c();

        // Initialize ImageLoader with configuration.
        com.nostra13.universalimageloader.core.c_2.a().a(config);
    }

    /**
     * getInstance, getApplication and getAppContext all return the same static instance, typed
     * differently.
     */
    public static ShuiDi getApplication() {
        return instance;
    }

    public static AppContext getAppContext() {
        return instance;
    }

    public SoundRecordStore getSoundRecordStore() {
        if (soundRecordStore == null)
            soundRecordStore = new SoundRecordStore();

        return soundRecordStore;
    }

    public SoundRecordManager getSoundRecordManager() {
        if (soundRecordManager == null)
            soundRecordManager = new SoundRecordManager();

        return soundRecordManager;
    }

    public HeightRecorder getHeightRecorder() {
        if (heightRecorder == null)
            heightRecorder = new HeightRecorder();

        return heightRecorder;
    }

    public HeightStore getHeightStore() {
        if (heightStore == null)
            heightStore = new HeightStore();

        return heightStore;
    }

    public WeightManager getWeightManager() {
        if (weightManager == null)
            weightManager = new WeightManager();

        return weightManager;
    }

    public WeightStore getWeightStore() {
        if (weightStore == null)
            weightStore = new WeightStore();

        return weightStore;
    }

    /**
     * Reads the "UMENG_CHANNEL" meta-data entry from the manifest. If the entry is absent, or the
     * lookup throws (a missing metaData bundle ends up in the catch), the value falls back to
     * "none". Whatever result comes back, "none" included, is cached, so the lookup runs at most
     * once per process.
     */
    public String getChannel() {
        if (channel != null)
            return channel;

        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            LogUtil.error(e.toString());
        }

        if (channel == null)
            channel = "none";

        LogUtil.info("_packageChannel: " + channel);
        return channel;
    }


    public AccountImpl getAccount() {
        if (account == null)
            account = new AccountImpl();

        return account;
    }

    public RelationshipCache getRelationshipCache() {
        if (relationshipCache == null)
            relationshipCache = new RelationshipCache();

        return relationshipCache;
    }

    /**
     * Returns the FamilyManager typed as FamilyProvider, so both getters share one object.
     */
    public FamilyProvider getFamily() {
        return getFamilyManager();
    }

    public FamilyManager getFamilyManager() {
        if (familyManager == null)
            familyManager = new FamilyManager();

        return familyManager;
    }

    public FamilyCenter getFamilyCenter() {
        if (familyCenter == null)
            familyCenter = new FamilyCenter();

        return familyCenter;
    }

    /**
     * Returns the RelationshipNotes object typed as its source interface, so both getters share
     * one instance.
     */
    public RelationshipNotesSource getRelationship() {
        return getRelationshipNotes();
    }

    public RelationshipNotes getRelationshipNotes() {
        if (relationshipNotes == null)
            relationshipNotes = new RelationshipNotes();

        return relationshipNotes;
    }

    public CreditManager getCreditManager() {
        if (creditManager == null) {
            creditManager = new CreditManagerImpl();
        }

        return creditManager;
    }

    /**
     * Goes through getDataCenter, so the first lookup can create the DataCenter and start its
     * background load.
     */
    @Override
    public DataRecord getRecordById(long recordId) {
        return getDataCenter().getRecord(recordId);
    }

    @Override
    public void showToast(CharSequence message, int length) {
        LogUtil.info("toast: " + message);
        Toast.makeText(this, message, length).show();
    }

    /**
     * Writes through the prefs field directly, so getPreferences must already have set it. commit
     * writes to disk before returning.
     */
    public void setReupload(boolean reupload) {
        this.reupload = reupload;
        prefs.edit().putBoolean("re_upload", reupload).commit();
    }

    @Override
    public boolean isNetworkReady() {
        // The storage helper is refreshed first, so the connection check reflects the current
        // state and not a stale value.
        cacheHelper.refresh();
        return cacheHelper.isConnected();
    }

    @Override
    public void onActivityAttached() {
        ++activeCount;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * The flag is stored under "re_upload" plus the account's user id, so user 42 gets
     * "re_upload42". When the id is 0 or less, only the field changes and nothing is saved.
     */
    public void setReuploadForUser(boolean reupload) {
        this.reuploadForUser = reupload;
        Account account = getCurrentAccount();
        long userId = account.getUserId();
        if (userId > 0) {
            prefs.edit().putBoolean("re_upload" + userId, reupload).commit();
        }
    }

    /**
     * Returns at once when no activity is counted. When the last active activity stops, it clears
     * the bitmap pool, trims storage, drops the bitmap cache (getBitmapCache later builds a new
     * one) and requests garbage collection.
     */
    @Override
    public void onActivityStopped() {
        if (activeCount == 0)
            return;
        if (--activeCount <= 0) {
            //自动清除资源
            BitmapPool.clear();
            cacheHelper.trim();
            if (bitmapCache != null) {
                bitmapCache.clear();
                bitmapCache = null;
            }

            System.gc();
        }
    }

    /**
     * The session is cleared before anything else, even when no one is logged in. The cast holds
     * because getCurrentAccount returns getAccount's AccountImpl. Files and data center records
     * are cleared only when an account was actually logged in.
     */
    @Override
    public void onLogout() {
        getSessionManager().clear();
        com.umeng.a.a_2.d(this);
        AccountImpl account = (AccountImpl) getCurrentAccount();
        if (account.isLoggedIn()) {
            account.logout();

            getRecordManager();
            getFileManager().clearAll();
            getDataCenter().clear();
        }
    }

    @Override
    public Account getCurrentAccount() {
        return getAccount();
    }

    /**
     * The thread is started once, when it is created. After releaseImageLoaderThread, the next
     * call creates and starts a fresh thread.
     */
    @Override
    public ImageLoaderThread getImageLoader() {
        if (imageLoaderThread == null) {
            imageLoaderThread = new ImageLoaderThread();
            imageLoaderThread.start();
        }

        return imageLoaderThread;
    }

    /**
     * Opens the private "comm" preferences file once and caches the handle in prefs, which the
     * reupload methods use directly.
     */
    @Override
    public SharedPreferences getPreferences() {
        if (prefs == null)
            prefs = getSharedPreferences("comm", Context.MODE_PRIVATE);

        return prefs;
    }

    @Override
    public RecordManager getRecordManager() {
        if (recordManager == null)
            recordManager = new RecordManager();

        return recordManager;
    }

    @Override
    public ThemeAlbumManager getThemeAlbums() {
        if (themeAlbums == null)
            themeAlbums = new ThemeAlbumManager();

        return themeAlbums;
    }

    @Override
    public RelationshipCacheBase getRelationshipCacheBase() {
        return getRelationshipCache();
    }

    /**
     * Reads the stored value again on every call and overwrites the field, so a value set earlier
     * through setReupload is picked up from storage.
     */
    public boolean isReuploadPending() {
        reupload = prefs.getBoolean("re_upload", false);
        return reupload;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Uses the same per-user key as setReuploadForUser. With no user (id 0 or less), the answer is
     * false and the field is reset to false.
     */
    public boolean isReuploadForUser() {
        Account account = getCurrentAccount();
        long userId = account.getUserId();
        if (userId > 0)
            reuploadForUser = prefs.getBoolean("re_upload" + userId, false);
        else
            reuploadForUser = false;
        return reuploadForUser;
    }

    /**
     * Rebuilt with the argument 10 whenever onActivityStopped or releaseAll has dropped the
     * previous cache.
     */
    public BitmapCache<String> getBitmapCache() {
        if (bitmapCache == null) {
            bitmapCache = new BitmapCache<>(10);
        }

        return bitmapCache;
    }

    /**
     * Releases the network clients and the notifier first, then clears caches and preference
     * helpers and tears down the data center. It then nulls the component fields so each getter
     * builds a fresh object, closes the per-user database, and detaches the data listener's
     * callback before dropping it.
     */
    public void releaseAll() {
        releasePushClient();
        releaseSyncClient();
        releaseNotifier();
        CacheCleaner.clean();
        AppPrefs.clear();
        timeLine = null;
        // Calls release on dataCenter without a null check, so this relies on getDataCenter having
        // created it earlier.
        dataCenter.release();
        dataCenter = null;
        account = null;
        albumManager = null;
        albumStore = null;
        eventCache = null;
        recordManager = null;
        soundRecordStore = null;
        soundRecordManager = null;
        heightRecorder = null;
        heightStore = null;
        weightManager = null;
        weightStore = null;
        stickerCenter = null;
        templateAlbum = null;
        templateAlbumStore = null;
        myStickerManager = null;
        familyManager = null;
        familyCenter = null;
        relationshipNotes = null;
        relationshipCache = null;
        releaseThemeAlbums();
        releaseFileManager();
        releaseImageLoaderThread();
        releaseRelationshipHelper();
        BitmapPool.clear();
        dataStore = null;
        sessionManager = null;
        if (database != null) {
            database.close();
            database = null;
        }
        cacheHelper.refresh();
        // The cast picks the int[] overload for the null argument.
        ActivityGestureLock.saveGesturePassword((int[]) null);

        if (dataListener != null) {
            dataListener.setCallback(null);
            dataListener = null;
        }
        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }
    }

    /**
     * The order matters: cacheHelper must exist before anything that checks the network, and
     * instance must be set before initImageLoader, which reads it through getInstance.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        cacheHelper = new AppStorage();
        LogUtil.info("Application onCreate");
        instance = this;
        initImageLoader();

        initHttpClient();

        Resources res = getResources();
        // Each sharing credential and app label comes from string resources, so changing them
        // means editing resources rather than this call.
        OpenUtils.init(
                res.getString(R.string.sina_app_key),
                res.getString(R.string.sina_secret),
                res.getString(R.string.sina_redirect_url),
                res.getString(R.string.qq_open_appid),
                res.getString(R.string.qq_scope),
                res.getString(R.string.songshu_wechat_appid),
                res.getString(R.string.songshu_wechat_secret),
                res.getString(R.string.app_name),
                res.getString(R.string.url_app),
                getApplicationContext());
        // Registers the share editing activity with OpenUtils; this needs the init call just above
        // to have run first.
        OpenUtils.getInstance().setActivityClass(ActivityShareEdit.class);
        AppStartup.run();
        getManager().init();
        com.mob.a_2.a(getApplicationContext(), "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
    }

    /**
     * Opens a readable database named "u" plus the manager's user id, so user 42 gets "u42". With
     * no user (id 0 or less), it returns null and tries again on the next call. Once opened, the
     * handle stays cached until releaseAll closes it.
     */
    public SQLiteDatabase getDatabase() {
        if (database == null) {
            long userId = getManager().getAccountInfo().getUserId();
            if (userId > 0) {
                database = new DatabaseHelper(this, "u" + userId).getReadableDatabase();
            }
        }

        return database;
    }

    /**
     * When DataLoadTask.shouldLoad allows it, creating the center also starts a background load.
     * On SDK 16 and above the task runs on AsyncTask's thread pool and does not queue behind other
     * tasks on the default serial executor.
     */
    public DataCenter getDataCenter() {
        if (dataCenter == null) {
            dataCenter = new DataCenter();
            if (DataLoadTask.shouldLoad()) {
                DataLoadTask dldTask = new DataLoadTask();
                if (android.os.Build.VERSION.SDK_INT < 16) {
                    dldTask.execute();
                } else {
                    dldTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }

        return dataCenter;
    }

    /**
     * Returns the cached id when present. Otherwise it reads "device_id" from preferences and, if
     * that value is empty or shorter than 8 characters (a stored 3-character value, for example),
     * generates a new id and commits it.
     */
    public String getDeviceId() {
        if (!StringUtil.isEmpty(deviceId))
            return deviceId;
        SharedPreferences preferences = getPreferences();
        deviceId = preferences.getString("device_id", null);
        if (StringUtil.isEmpty(deviceId) || deviceId.length() < 8) {
            deviceId = DeviceUtil.createDeviceId(this);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("device_id", deviceId);
            editor.commit();
        }

        return deviceId;
    }

    public Notifier getNotifier() {
        if (notifier == null) {
            notifier = new Notifier();
        }

        return notifier;
    }

    public FileManager getFileManager() {
        if (fileManager == null)
            fileManager = new FileManager();

        return fileManager;
    }

    /**
     * Public, unlike the other release helpers, and also called by releaseAll.
     */
    public void releaseFileManager() {
        if (fileManager != null) {
            fileManager.release();
            fileManager = null;
        }
    }

    public SessionManager getSessionManager() {
        if (sessionManager == null)
            sessionManager = new SessionManager();

        return sessionManager;
    }

    /**
     * Built on first use; releaseAll sets it back to null so a new store is made afterwards.
     */
    public AlbumStore getAlbumStore() {
        if (albumStore == null)
            albumStore = new AlbumStore();
        return albumStore;
    }


}
