/*
 * Acts as the app's process-wide Application object and the hub that other code reaches through
 * instance() or controller(). In onCreate it records the singleton, sets up the sharing library
 * from string resources, refreshes online config and starts the account's push service. Most
 * managers are created lazily on their first get call and then cached in a field, so they are
 * built on demand rather than at startup. Per-user state depends on the account: getDB opens a
 * database named after the user number, and logout closes or drops the user's managers, resets
 * paths and closes that database so that a later login rebuilds them. A separate count, raised by
 * init and lowered by close, decides when image caches and cached files are freed.
 */
package cn.bridaren.shuidi.background;

import cn.bridaren.shuidi.base.BaseApplication;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTaskManager;
import cn.cydevex.ui.bitmap.BitmapCache;
import cn.cydevex.ui.bitmap.LruBitmapCache;
import cn.cydevex.util.LogEx;
import cn.cydevex.util.StrUtil;
import cn.cydevex.util.Util;
import cn.cydevex.util.image.AsyncImageLoader;
import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.Utils.UpdateTPerference;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.account.AccountImp;
import cn.bridaren.shuidi.background.account.PushServiceObserver;
import cn.bridaren.shuidi.background.base.file.IUploadManager;
import cn.bridaren.shuidi.background.base.file.UploadManager;
import cn.bridaren.shuidi.background.config.IOnlineConfig;
import cn.bridaren.shuidi.background.config.OnlineConfig;
import cn.bridaren.shuidi.background.data.album.AlbumManager;
import cn.bridaren.shuidi.background.data.album.AlbumMusicManager;
import cn.bridaren.shuidi.background.data.album.IAlbumManager;
import cn.bridaren.shuidi.background.data.album.IAlbumMusicManager;
import cn.bridaren.shuidi.background.data.album_template.autoplayer_template.AutoDAlbumsTemplateManager;
import cn.bridaren.shuidi.background.data.album_template.template.DAlbumsTemplateManager;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.background.data.credit.CreditManagerImp;
import cn.bridaren.shuidi.background.data.credit.creditrule.CreditRuleManager;
import cn.bridaren.shuidi.background.data.height.HeightController;
import cn.bridaren.shuidi.background.data.height.HeightManager;
import cn.bridaren.shuidi.background.data.media.BucketLoadTask;
import cn.bridaren.shuidi.background.data.media.manager.IMediaManager;
import cn.bridaren.shuidi.background.data.media.manager.MediaAll;
import cn.bridaren.shuidi.background.data.media.manager.MediaManager;
import cn.bridaren.shuidi.background.data.media.other.IMediaScanner;
import cn.bridaren.shuidi.background.data.media.other.MediaScanner;
import cn.bridaren.shuidi.background.data.news.NewsFeedOberver;
import cn.bridaren.shuidi.background.data.record.RecordManager;
import cn.bridaren.shuidi.background.data.sound_record.SoundRecordManager;
import cn.bridaren.shuidi.background.data.sound_record.SoundRecordsController;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.MyStickerManager;
import cn.bridaren.shuidi.background.data.sticker.sticker_template.StickerTemplateManager;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbumManager;
import cn.bridaren.shuidi.background.data.time_line.TimeLineManager;
import cn.bridaren.shuidi.background.data.weight.WeightController;
import cn.bridaren.shuidi.background.data.weight.WeightManager;
import cn.bridaren.shuidi.background.db.DBHelper;
import cn.bridaren.shuidi.background.extra.BuildThumbnailTask;
import cn.bridaren.shuidi.background.messageCenter.IMessageCenter;
import cn.bridaren.shuidi.background.messageCenter.MessageCenter;
import cn.bridaren.shuidi.background.relationship.InviteManager;
import cn.bridaren.shuidi.background.relationship.InviteManagerImp;
import cn.bridaren.shuidi.background.relationship.child.ChildManager;
import cn.bridaren.shuidi.background.relationship.child.ChildManagerImp;
import cn.bridaren.shuidi.background.relationship.family.FamilyManager;
import cn.bridaren.shuidi.background.relationship.family.FamilyManagerImpl;
import cn.bridaren.shuidi.background.relationship.family.MyFamily;
import cn.bridaren.shuidi.background.relationship.family.MyFamilyImp;
import cn.bridaren.shuidi.background.relationship.friend.FriendManager;
import cn.bridaren.shuidi.background.relationship.friend.FriendManagerImp;
import cn.bridaren.shuidi.ui.ActivityShareEdit;
import cn.bridaren.shuidi.ui.account.prepare.ActivityGestureLock;

public class ShuiDi extends BaseApplication implements IController {
    /**
     * Set in onCreate. Until then, instance() and controller() return null.
     */
    private static ShuiDi sInstance;
    PathManager pathManager;
    /**
     * Count of open init() calls that have not yet been matched by close(). When it drops back to
     * zero, close() frees the caches.
     */
    private int m_ref;
    /**
     * Per-user database, opened lazily by getDB and closed only by closeDB during logout.
     */
    private SQLiteDatabase _db;
    /**
     * In-memory copy of the device id. deviceID() fills it from preferences or regenerates it.
     */
    private String m_device_id;
    private HttpEngine m_http_engine;
    private HttpTaskManager _thumbnailTaskManager;
    private HttpTaskManager _backgroundTaskManager;
    private AsyncImageLoader _asyncImageLoader;
    private UploadManager _uploadManager;
    private MediaManager _mediaManager;
    private TimeLineManager _timeLineManager;
    private MediaScanner _mediaScanner;
    private BucketLoadTask _bucketLoadTask;
    private OnlineConfig _onlineConfig;
    private AlbumManager _albumManager;
    private AlbumMusicManager _albumMusicManager;
    private MessageCenter _messageCenter;
    private RecordManager _recordManager;
    private SoundRecordsController soundRecordsController;
    private SoundRecordManager _soundRecordManager;
    private HeightController heightController;
    private HeightManager heightManager;
    private WeightController weightController;
    private WeightManager weightManager;
    private ThemeAlbumManager _themeAlbumManager;
    private StickerTemplateManager _stickerTemplaterManager;
    private DAlbumsTemplateManager _dAlbumsTemplateManager;
    private AutoDAlbumsTemplateManager _autoDAlbumsTemplateManager;
    private MyStickerManager _myStickerManager;
    private AccountImp _accountImp;
    private MyFamilyImp _familyImp;
    private FamilyManagerImpl _familyManagerImpl;
    private FriendManagerImp _friendManagerImp;
    private ChildManagerImp _childMgrImp;
    private NewsFeedOberver _newsFeedObserver;
    /**
     * Private preferences file named by kCommonPreference. It is opened once and reused, and it
     * holds the persisted device id.
     */
    private SharedPreferences commonPreference;
    private static final String kCommonPreference = "common";
    private static final String SAVE_KEY_DEVICE_ID = "device_id";
    private LruBitmapCache<String> thumbnailCache;
    private InviteManagerImp _inviteManagerImp;

    private CreditRuleManager creditRuleManager;
    private CreditManager creditManager;
    /**
     * Cached channel string. Once it is set, even to the "none" fallback, packageChannel() stops
     * reading the manifest.
     */
    private String _packageChannel;

    /**
     * The explicit nulls and zero match Java's field defaults. Real setup waits for onCreate,
     * because an Application's context is not ready for use in its constructor.
     */
    public ShuiDi() {
        m_ref = 0;
        _db = null;
        m_device_id = null;
        m_http_engine = null;
        _thumbnailTaskManager = null;
        _backgroundTaskManager = null;
        _asyncImageLoader = null;
        _uploadManager = null;
        _mediaManager = null;
        _mediaScanner = null;
        _bucketLoadTask = null;
        _onlineConfig = null;
        _albumManager = null;
        _albumMusicManager = null;
        _messageCenter = null;
        _recordManager = null;
        soundRecordsController = null;
        _soundRecordManager = null;
        _themeAlbumManager = null;
        _accountImp = null;
        _familyImp = null;
        _familyManagerImpl = null;
        _friendManagerImp = null;
        _inviteManagerImp = null;
        _packageChannel = null;
    }

    /**
     * Built lazily on first request. Both logout and the last matching close() clear it and set it
     * back to null, so the next call here creates a fresh, empty cache.
     */
    public LruBitmapCache<String> getThumbnailCache() {
        if (null == thumbnailCache) {
            thumbnailCache = new LruBitmapCache<String>(10);
        }
        return thumbnailCache;
    }

    /**
     * Tears down everything tied to the signed-in user. Network managers are closed first so that
     * no queued request outlives the session. Manager fields are then nulled, so each getter
     * builds a new instance for the next user, and a new AccountImp is created on the next
     * getAccount. Fields not assigned here, such as the credit managers, the bucket task and the
     * device id, keep their values across a logout.
     */
    public void logout() {
        closeThumbnailTaskManager();
        closeBackgroundTaskManager();
        closeHttpEngine();
        // Clears per-family update timestamps and releases the user preference holder, so stale
        // values cannot carry over into another account.
        UpdateTPerference.clearAllFamilyUpdateT();
        UserPerferences.release();
        _timeLineManager = null;
        _mediaManager = null;
        _accountImp = null;
        _albumManager = null;
        _albumMusicManager = null;
        _messageCenter = null;
        _recordManager = null;
        soundRecordsController = null;
        _soundRecordManager = null;
        heightController = null;
        heightManager = null;
        weightController = null;
        weightManager = null;

        _stickerTemplaterManager = null;
        _dAlbumsTemplateManager = null;
        _autoDAlbumsTemplateManager = null;
        _myStickerManager = null;
        _familyImp = null;
        _familyManagerImpl = null;
        _friendManagerImp = null;
        _childMgrImp=null;
        closeThemeAlbumManager();
        closeUploadManager();
        closeAsyncImageLoader();
        closeInviteManager();
        BitmapCache.release();
        _mediaScanner = null;
        _onlineConfig = null;
        pathManager.resetPath();
        // Passing null to saveGesturePassword drops the stored gesture password for this user.
        ActivityGestureLock.saveGesturePassword(null);

        // Detaches the update callback before dropping the observer, so an observer instance still
        // held elsewhere no longer calls back into old UI code.
        if (_newsFeedObserver != null) {
            _newsFeedObserver.setOnNewsFeedUpdate(null);
            _newsFeedObserver = null;
        }

        // Runs after the managers are dropped. The database belongs to the old user number, and
        // once _db is null the next getDB opens the file for whoever is logged in then.
        closeDB();

        if (null != thumbnailCache) {
            thumbnailCache.clear();
            thumbnailCache = null;
        }
    }

    @Override
    public void onCreate() {
        // sInstance is set before the rest of setup, so code reached from the calls below can
        // already use instance().
        super.onCreate();
        pathManager = new PathManager();
        LogEx.i("Application onCreate");
        sInstance = this;

        // init OpenUtils
        Resources r = getResources();
        // Passes app keys, redirect settings, the app name and the app URL, all read from string
        // resources, together with the application context. The order of the arguments must match
        // the library's createInstance signature.
        OpenUtils.createInstance(
                r.getString(R.string.sina_app_key),
                r.getString(R.string.sina_secret),
                r.getString(R.string.sina_redirect_url),
                r.getString(R.string.qq_open_appid),
                r.getString(R.string.qq_scope),
                r.getString(R.string.wechat_appid),
                r.getString(R.string.app_name),
                r.getString(R.string.url_app),
                getApplicationContext());
        // Tells the sharing library which activity to open when the user edits a share.
        OpenUtils.instance().setEditActivityClass(ActivityShareEdit.class);

        getOnlineConfig().update();

        // The return value is discarded. The call exists to make sure _accountImp is non-null
        // before the two direct field calls that follow.
        getAccount();
        _accountImp.tryStartPushService(true);
        _accountImp.trySetAuthInfo();
        SDReport.reportInstall();
    }

    public static ShuiDi instance() {
        return sInstance;
    }

    public static IController controller() {
        return sInstance;
    }

    /**
     * Resets the path state first, then reports whether the storage directory could be set up. The
     * caller gets false if it could not.
     */
    @Override
    public boolean initStorage() {
        pathManager.resetPath();
        return pathManager.initStorageDir();
    }

    @Override
    public void init() {
        // Every call here should be matched by one call to close(). Only the last matching close()
        // releases the caches.
        m_ref += 1;
    }

    @Override
    public void close() {
        // Stops extra close() calls from pushing the count below zero. For example, init twice
        // gives 2. The first close gives 1 and frees nothing. The second gives 0 and frees the
        // caches. A third close returns here.
        if (0 == m_ref) return;
        m_ref -= 1;
        if (m_ref <= 0) {
            BitmapCache.release();
            pathManager.clearCacheFile();
            if (null != thumbnailCache) {
                thumbnailCache.clear();
                thumbnailCache = null;
            }
            // Asks the runtime to collect garbage right after the bitmap caches and thumbnail
            // cache are released.
            System.gc();
        }
    }

    @Override
    public void preLoadData() {
        getOnlineConfig().update();
        // The cast holds because getAccount always returns the AccountImp built by getAccountImp.
        AccountImp account = (AccountImp) getAccount();
        if (account.isLogined()) {
            account.refreshTokenAndInfo();
            // Clears any push notification already shown before the push service is started again.
            PushServiceObserver.cancelSystemNotify();
            account.tryStartPushService(true);

            // The result is discarded. The call only makes sure the record manager exists before
            // the user reaches the screens that use it.
            getRecordManager();

            // Resets the upload manager's flag state, then asks the media manager to queue its
            // medias for upload.
            getUploadManager().clearFlag();
            getMediaManager().addMediasToUpload();
        }
    }

    @Override
    public IMediaManager getIMediaManager(long family_id) {
        return getMediaManager().getFamilyMediaManager(family_id);
    }

    @Override
    public MediaAll getMediaAll() {
        return getMediaManager();
    }

    @Override
    public SharedPreferences getCommonPreference() {
        if (null == commonPreference) {
            commonPreference = getSharedPreferences(kCommonPreference, MODE_PRIVATE);
        }
        return commonPreference;
    }

    /**
     * Returns null when no database is open yet and the account's user number is not positive, for
     * example before login. The file name is "u" followed by the number, so user 1234 gets "u1234"
     * and each account keeps its own database.
     */
    public SQLiteDatabase getDB() {
        if (null == _db) {
            long userNum = getAccount().getShuidiNum();
            if (userNum > 0) {
                DBHelper dbHelper = new DBHelper(this, "u" + userNum);
                _db = dbHelper.getReadableDatabase();
            }
        }
        return _db;
    }

    private void closeDB() {
        if (null != _db) {
            _db.close();
            _db = null;
        }
    }

    public MediaManager getMediaManager() {
        // Creating the manager also queues pending medias for upload. If BuildThumbnailTask
        // reports work to do, it starts that task as well.
        if (null == _mediaManager) {
            _mediaManager = new MediaManager();
            _mediaManager.addMediasToUpload();

            if (BuildThumbnailTask.needPerform()) {
                BuildThumbnailTask task = new BuildThumbnailTask();
                // Below Honeycomb, execute() already runs tasks in parallel, and executeOnExecutor
                // does not exist before that API level. From Honeycomb on, execute() runs tasks
                // one at a time, so the thread pool keeps this long task from holding up other
                // AsyncTasks.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    task.execute();
                } else {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
        return _mediaManager;
    }

    @Override
    public void showToast(CharSequence text, int duration) {
        LogEx.i("toast: " + text);
        Toast.makeText(this, text, duration).show();
    }

    @Override
    public NewsFeedOberver getNewsFeedOberver() {
        if (null == _newsFeedObserver) {
            _newsFeedObserver = new NewsFeedOberver();
        }
        return _newsFeedObserver;
    }

    public String deviceID() {
        // Returns the cached id without touching preferences once a non-empty value is known.
        if (!StrUtil.empty(m_device_id)) {
            return m_device_id;
        }
        SharedPreferences pf = getCommonPreference();
        m_device_id = pf.getString(SAVE_KEY_DEVICE_ID, null);
        // A stored value that is empty or shorter than 8 characters is replaced. For example, a
        // saved "abc" has length 3, so a new id comes from Util.getDeviceID and is written back.
        // commit() writes synchronously, so later reads see the new value.
        if (StrUtil.empty(m_device_id) || m_device_id.length() < 8) {
            m_device_id = Util.getDeviceID(this);
            SharedPreferences.Editor editor = pf.edit();
            editor.putString(SAVE_KEY_DEVICE_ID, m_device_id);
            editor.commit();
        }
        return m_device_id;
    }

    public HttpEngine getHttpEngine() {
        // A single engine is shared across the app until logout closes it. The next call after
        // that creates a new one.
        if (null == m_http_engine) {
            m_http_engine = new HttpEngine();
        }
        return m_http_engine;
    }

    private void closeHttpEngine() {
        if (null != m_http_engine) {
            m_http_engine.close();
            m_http_engine = null;
        }
    }

    @Override
    public IUploadManager getIUploadManager() {
        return getUploadManager();
    }

    public UploadManager getUploadManager() {
        if (null == _uploadManager) {
            _uploadManager = new UploadManager();
        }
        return _uploadManager;
    }

    /**
     * Public, so callers can also close and drop uploads outside logout. The next getUploadManager
     * call creates a new instance.
     */
    public void closeUploadManager() {
        if (null != _uploadManager) {
            _uploadManager.close();
            _uploadManager = null;
        }
    }

    /**
     * Thumbnail work and background work each get their own HttpTaskManager instance. Both are
     * created lazily and closed by logout.
     */
    public HttpTaskManager thumbnailTaskManager() {
        if (null == _thumbnailTaskManager) {
            _thumbnailTaskManager = new HttpTaskManager(1);
        }
        return _thumbnailTaskManager;
    }

    private void closeThumbnailTaskManager() {
        if (null != _thumbnailTaskManager) {
            _thumbnailTaskManager.close();
            _thumbnailTaskManager = null;
        }
    }

    public HttpTaskManager backgroundTaskManager() {
        if (null == _backgroundTaskManager) {
            _backgroundTaskManager = new HttpTaskManager(1);
        }
        return _backgroundTaskManager;
    }

    private void closeBackgroundTaskManager() {
        if (null != _backgroundTaskManager) {
            _backgroundTaskManager.close();
            _backgroundTaskManager = null;
        }
    }

    @Override
    public AsyncImageLoader asyncImageLoader() {
        // The loader is started once, when it is created. Callers always receive a running
        // instance until logout closes it.
        if (null == _asyncImageLoader) {
            _asyncImageLoader = new AsyncImageLoader();
            _asyncImageLoader.start();
        }
        return _asyncImageLoader;
    }

    private void closeAsyncImageLoader() {
        if (null != _asyncImageLoader) {
            _asyncImageLoader.close();
            _asyncImageLoader = null;
        }
    }

    /**
     * Changes the given intent in place: it marks the intent as a launcher MAIN intent, then wraps
     * it. notify_id is used as the request code. With FLAG_UPDATE_CURRENT, a later call with the
     * same id updates the extras of the existing PendingIntent instead of creating a new one.
     */
    public PendingIntent getDefaultPendingIntent(Intent intent, int notify_id) {
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        return PendingIntent.getActivity(this, notify_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public IMediaScanner getIMediaScanner() {
        return getMediaScanner();
    }

    public MediaScanner getMediaScanner() {
        if (null == _mediaScanner) {
            _mediaScanner = new MediaScanner();
        }
        return _mediaScanner;
    }

    /**
     * Only the first call creates the task. Later calls return that same instance, and logout
     * never resets it.
     */
    public BucketLoadTask getBucketLoadTask() {
        if (null == _bucketLoadTask) {
            _bucketLoadTask = new BucketLoadTask();
        }
        return _bucketLoadTask;
    }

    @Override
    public IOnlineConfig getIOnlineConfig() {
        return getOnlineConfig();
    }

    public OnlineConfig getOnlineConfig() {
        if (null == _onlineConfig) {
            _onlineConfig = new OnlineConfig();
        }
        return _onlineConfig;
    }


    @Override
    public IAlbumManager getIAlbumManager() {
        return getAlbumManager();
    }

    public AlbumManager getAlbumManager() {
        if (null == _albumManager) {
            _albumManager = new AlbumManager();
        }
        return _albumManager;
    }

    @Override
    public IAlbumMusicManager getIAlbumMusicManager() {
        return getAlbumMusicManager();
    }


    /**
     * Lazily created, and dropped by logout like the other template managers.
     */
    @Override
    public AutoDAlbumsTemplateManager getAutoDAlbumsTemplateManager() {
        if (null == _autoDAlbumsTemplateManager) {
            _autoDAlbumsTemplateManager = new AutoDAlbumsTemplateManager();
        }
        return _autoDAlbumsTemplateManager;
    }

    public AlbumMusicManager getAlbumMusicManager() {
        if (null == _albumMusicManager) {
            _albumMusicManager = new AlbumMusicManager();
        }
        return _albumMusicManager;
    }

    @Override
    public IMessageCenter getIMessageCenter() {
        return getMessageCenter();
    }

    public MessageCenter getMessageCenter() {
        if (null == _messageCenter) {
            _messageCenter = new MessageCenter();
        }
        return _messageCenter;
    }

    @Override
    public RecordManager getRecordManager() {
        if (null == _recordManager) {
            _recordManager = new RecordManager();
        }
        return _recordManager;
    }

    @Override
    public SoundRecordsController getSoundRecordsController() {
        if (null == soundRecordsController) {
            soundRecordsController = new SoundRecordsController();
        }
        return soundRecordsController;
    }

    @Override
    public SoundRecordManager getSoundRecordManager() {
        if (null == _soundRecordManager) {
            _soundRecordManager = new SoundRecordManager();
        }
        return _soundRecordManager;
    }

    @Override
    public HeightController getHeightController() {
        if (null == heightController) {
            heightController = new HeightController();
        }
        return heightController;
    }

    @Override
    public HeightManager getHeightManager() {
        if (null == heightManager) {
            heightManager = new HeightManager();
        }
        return heightManager;
    }

    @Override
    public WeightController getWeightController() {
        if(null == weightController) {
            weightController = new WeightController();
        }
        return weightController;
    }

    @Override
    public WeightManager getWeightManager() {
        if(null == weightManager) {
            weightManager = new WeightManager();
        }
        return weightManager;
    }


    @Override
    public ThemeAlbumManager getThemeAlbumManager() {
        if (null == _themeAlbumManager) {
            _themeAlbumManager = new ThemeAlbumManager();
        }
        return _themeAlbumManager;
    }

    @Override
    public StickerTemplateManager getStickerTemplateManager() {
        if (null == _stickerTemplaterManager) {
            _stickerTemplaterManager = new StickerTemplateManager();
        }
        return _stickerTemplaterManager;
    }

    @Override
    public DAlbumsTemplateManager getDAlbumsTemplateManager() {
        if (null == _dAlbumsTemplateManager) {
            _dAlbumsTemplateManager = new DAlbumsTemplateManager();
        }
        return _dAlbumsTemplateManager;
    }

    @Override
    public MyStickerManager getMyStickerManager() {
        if (null == _myStickerManager) {
            _myStickerManager = new MyStickerManager();
        }
        return _myStickerManager;
    }

    /**
     * Unlike the managers that are only nulled, the theme album manager is closed before its
     * reference is dropped.
     */
    private void closeThemeAlbumManager() {
        if (null != _themeAlbumManager) {
            _themeAlbumManager.close();
            _themeAlbumManager = null;
        }
    }

    public String packageChannel() {
        // Returns the cached channel once known, so the package manager is queried at most once
        // per process.
        if (null != _packageChannel) {
            return _packageChannel;
        }
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // If the package lookup fails, or metaData is null, the exception is caught and
            // logged. _packageChannel then stays null and falls back to "none" below.
            _packageChannel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception ex) {
            LogEx.e(ex.toString());
        }
        if (null == _packageChannel) {
            _packageChannel = "none";
        }
        LogEx.i("_packageChannel: " + _packageChannel);
        return _packageChannel;
    }

    /**
     * Always hands out the same AccountImp, creating it on demand. Code that needs the concrete
     * type calls getAccountImp directly.
     */
    @Override
    public Account getAccount() {
        return getAccountImp();
    }

    public AccountImp getAccountImp() {
        if (null == _accountImp) {
            _accountImp = new AccountImp();
        }
        return _accountImp;
    }

    @Override
    public ChildManager getChildManager() {
        return getChildManagerImp();
    }

    public ChildManagerImp getChildManagerImp() {
        if(null == _childMgrImp) {
            _childMgrImp = new ChildManagerImp();
        }
        return _childMgrImp;
    }

    @Override
    public MyFamily getMyFamily() {
        return getMyFamilyImp();
    }

    public MyFamilyImp getMyFamilyImp() {
        if (null == _familyImp) {
            _familyImp = new MyFamilyImp();
        }
        return _familyImp;
    }

    @Override
    public FamilyManager getFamilyManager() {
        return getFamilyManagerImpl();
    }

    public FamilyManagerImpl getFamilyManagerImpl() {
        if (null == _familyManagerImpl) {
            _familyManagerImpl = new FamilyManagerImpl();
        }
        return _familyManagerImpl;
    }

    @Override
    public FriendManager getFriendManager() {
        return getFriendManagerImpl();
    }

    public FriendManagerImp getFriendManagerImpl() {
        if (null == _friendManagerImp) {
            _friendManagerImp = new FriendManagerImp();
        }
        return _friendManagerImp;
    }

    @Override
    public TimeLineManager getTimeLineManager() {
        if (null == this._timeLineManager) {
            this._timeLineManager = new TimeLineManager();
        }
        return this._timeLineManager;
    }

    @Override
    public InviteManager getInviteManager() {
        if(null == _inviteManagerImp) {
            _inviteManagerImp = new InviteManagerImp();
        }
        return _inviteManagerImp;
    }

    @Override
    public CreditRuleManager getCreditRuleManager() {
        if(null == creditRuleManager) {
            creditRuleManager = new CreditRuleManager();
        }
        return creditRuleManager;
    }

    @Override
    public CreditManager getCreditManager() {
        if(null == creditManager){
            // The field is typed as the interface, and the implementation is chosen here.
            creditManager = new CreditManagerImp();
        }
        return creditManager;
    }

    /**
     * Closes the invite manager and drops it. Called from logout, so the next getInviteManager
     * call builds a fresh one.
     */
    private void closeInviteManager() {
        if (null != _inviteManagerImp) {
            _inviteManagerImp.close();
            _inviteManagerImp = null;
        }
    }
}
