/*
 * Serves as the process-wide Application and as the ShuiDiContext registry of services, whose
 * getters mostly build their model, pool, thread or directory on first call and keep it in a
 * field. onCreate records the single instance, sets up sharing, loads settings and the saved
 * account, and runs first_run.check. Storage paths hang off a ".shuidi/" folder on external
 * storage, mostly under a subfolder named by the account's user id, as do the per-user database
 * and preferences, so they reflect whatever user is loaded when first asked for. activate and
 * deactivate keep a reference count: activate rebuilds paths and starts logged-in services, and
 * the deactivate that drops the count to zero releases session state and prunes old cached files.
 * resetAll shuts down pools and threads and nulls the cached objects so the next getters rebuild
 * them.
 */
package cn.bridaren.shuidi.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import cn.cydevex.task.TaskPool;
import cn.cydevex.task.ThreadPool;
import cn.cydevex.util.AppUtils;
import cn.cydevex.util.DeviceUtils;
import cn.cydevex.util.LogUtil;
import cn.cydevex.util.file.CacheCleaner;
import cn.cydevex.util.image.ImageThread;
import cn.bridaren.share.ShareManager;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.api.AccountSession;
import cn.bridaren.shuidi.api.CommentDataSource;
import cn.bridaren.shuidi.api.ListenerSource;
import cn.bridaren.shuidi.api.SettingsSource;
import cn.bridaren.shuidi.api.ShuiDiContext;
import cn.bridaren.shuidi.api.content.MessageSource;
import cn.bridaren.shuidi.api.content.PhotoItem;
import cn.bridaren.shuidi.api.content.PhotoSource;
import cn.bridaren.shuidi.api.content.UserSource;
import cn.bridaren.shuidi.api.feed.FeedSource;
import cn.bridaren.shuidi.api.feed.MusicRepository;
import cn.bridaren.shuidi.api.friend.FriendSource;
import cn.bridaren.shuidi.db.DatabaseHelper;
import cn.bridaren.shuidi.logic.account.AccountHelper;
import cn.bridaren.shuidi.logic.account.AccountManager;
import cn.bridaren.shuidi.logic.account.LoginService;
import cn.bridaren.shuidi.logic.audio.AudioManager;
import cn.bridaren.shuidi.logic.audio.AudioSource;
import cn.bridaren.shuidi.logic.common.ServerConfig;
import cn.bridaren.shuidi.logic.image.ImageLoader;
import cn.bridaren.shuidi.logic.message.MessageSenderImpl;
import cn.bridaren.shuidi.logic.sender.MessageSender;
import cn.bridaren.shuidi.logic.sender.UserSender;
import cn.bridaren.shuidi.logic.sync.SyncManager;
import cn.bridaren.shuidi.logic.sync.SyncSource;
import cn.bridaren.shuidi.model.content.MessageModel;
import cn.bridaren.shuidi.model.content.PhotoItemModel;
import cn.bridaren.shuidi.model.content.PhotoModel;
import cn.bridaren.shuidi.model.content.UserModel;
import cn.bridaren.shuidi.model.family.FamilyManager;
import cn.bridaren.shuidi.model.family.FamilyModel;
import cn.bridaren.shuidi.model.feed.AlbumModel;
import cn.bridaren.shuidi.model.feed.FeedModel;
import cn.bridaren.shuidi.model.feed.PhotoTaskModel;
import cn.bridaren.shuidi.model.file.FileModel;
import cn.bridaren.shuidi.model.file.FileSource;
import cn.bridaren.shuidi.model.friend.FriendModel;
import cn.bridaren.shuidi.ui.ActivityShareEdit;
import cn.bridaren.shuidi.ui.account.prepare.ActivityGestureLock;

import java.io.File;

/**
 * Each ShuiDiContext getter forwards to a concrete getter here, so code that goes through the
 * interface and code that calls getApplication reach the same cached objects.
 */
public class ShuiDi extends Application implements ShuiDiContext {
    /**
     * Set in onCreate and never cleared here; getInstance and getApplication both return it, so
     * before onCreate they return null.
     */
    private static ShuiDi instance;


    /**
     * Path of the ".shuidi/" folder with a trailing slash, or null when external storage cannot be
     * used; every other directory path below is built by appending to it.
     */
    private String storageDir;
    private String cacheDir;
    private String thumbnailDir;
    private String mediaDir;
    private String commentDir;
    private String musicDir;
    private String tempDir;
    private String recordDir;
    private String themeAlbumDir;
    private String themeAlbumTemplateDir;
    /**
     * Shared by all users; files older than a week under it are removed by the deactivate that
     * brings refCount to zero.
     */
    private String autoClearDir;
    private String deviceId;
    private String channelName;

    private ImageLoader imageLoader;

    /**
     * Raised by each activate and lowered by deactivate; session resources are released only when
     * it goes from 1 to 0.
     */
    private int refCount;

    /**
     * Opened for the current user id on the first getUserDatabase call and closed only by
     * resetAll.
     */
    private SQLiteDatabase database;

    private PhotoModel photoModel;
    private AccountManager accountModel;
    private UserModel userModel;
    private FeedModel feedModel;
    private AlbumModel albumModel;
    private PhotoTaskModel photoTaskModel;
    private SubscribeManager subscribeManager;
    private SyncManager syncManager;
    private FriendModel friendModel;
    private FileModel fileModel;
    private SessionListener sessionListener;
    private AudioManager audioManager;
    private android.support.v4.c.c lruCache;
    /**
     * Both pools are created with argument 1 as separate instances; getThreadPool fills this field
     * and getUploadThreadPool the next one.
     */
    private ThreadPool taskPool;
    private ThreadPool uploadThreadPool;
    private ImageThread imageThread;
    private MessageModel messageModel;
    private BaseActivity accountSession;
    private SettingsModel settingsModel;

    private MessageSenderImpl messageSenderImpl;
    private MessageSender messageSender;
    private UserSender userSender;
    private SharedPreferences commonPrefs;
    private SharedPreferences userPrefs;
    private FamilyManager dataModel;
    private TaskPool taskPoolExecutor;
    /**
     * Final, so resetAll and deactivate empty or release it in place rather than replacing it; the
     * SessionListener is registered here when first created.
     */
    private final ListenerHolder listeners = new ListenerHolder();

    public static ShuiDiContext getInstance() {
        return instance;
    }

    /**
     * Nulling the paths makes each directory getter rebuild its path on next call, picking up the
     * user id current at that moment. activate and resetAll both rely on this.
     */
    private void clearPaths() {
        storageDir = null;
        cacheDir = null;
        thumbnailDir = null;
        mediaDir = null;
        commentDir = null;
        musicDir = null;
        tempDir = null;
        recordDir = null;
        themeAlbumDir = null;
        themeAlbumTemplateDir = null;
        autoClearDir = null;
    }

    /**
     * Removes files older than 1000*60*60*24*7 = 604,800,000 ms, one week, which still fits in an
     * int. getAutoClearDir fills autoClearDir as a side effect, which the next line reads; when
     * storage is unavailable it returns null and nothing is cleaned.
     */
    private void cleanAutoClearCache() {
        if (getAutoClearDir() != null) {
            LogUtil.info("clean cache: " + autoClearDir);
            CacheCleaner task = new CacheCleaner(autoClearDir, 1000 * 60 * 60 * 24 * 7);
            task.clean();
        }
    }


    /**
     * Nulling after close lets the next getUserDatabase open a fresh handle rather than return a
     * closed one.
     */
    private void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private void releaseLruCache() {
        if (lruCache != null) {
            lruCache.a();
            lruCache = null;
        }
    }


    /**
     * Builds the root folder path, e.g. "/storage/emulated/0" becomes
     * "/storage/emulated/0/.shuidi/". If the folder is absent and cannot be created, the path is
     * set to null, a long toast is shown, and false is returned.
     */
    private boolean prepareStorageDir() {
        File sdDir = Environment.getExternalStorageDirectory();
        if (sdDir != null) {
            storageDir = sdDir.getPath();
            // Adds a separator only when it is missing, so ".shuidi/" is never joined directly
            // onto the last folder name.
            if (!storageDir.endsWith("/")) {
                storageDir += "/";
            }

            storageDir += ".shuidi/";
            File file = new File(storageDir);
            // Checks exists first because mkdirs returns false for a folder that is already there,
            // which would otherwise be treated as a failure.
            if (!file.exists() && !file.mkdirs()) {
                storageDir = null;
            }
        } else {
            storageDir = null;
        }

        LogUtil.info("m_storage_dir: " + storageDir);
        if (storageDir == null) {
            showToast("SD卡不可用，请检查！", Toast.LENGTH_LONG);
        }

        return storageDir != null;
    }

    /**
     * A root path set earlier is reused as is; only a null value leads to another attempt, with
     * another toast if that attempt fails too.
     */
    private boolean ensureStorageDir() {
        return storageDir == null ? prepareStorageDir() : true;
    }

    /**
     * Each release helper shuts down or quits its worker and nulls the field, so the matching
     * getter builds and returns a new one.
     */
    private void releaseTaskPool() {
        if (taskPoolExecutor != null) {
            taskPoolExecutor.shutdown();
            taskPoolExecutor = null;
        }
    }

    private void releaseThreadPool() {
        if (taskPool != null) {
            taskPool.shutdown();
            taskPool = null;
        }
    }

    private void releaseUploadThreadPool() {
        if (uploadThreadPool != null) {
            uploadThreadPool.shutdown();
            uploadThreadPool = null;
        }
    }

    /**
     * After quit the field is nulled, so getImageThread creates and starts a new thread on its
     * next call.
     */
    private void releaseImageThreadPool() {
        if (imageThread != null) {
            imageThread.quit();
            imageThread = null;
        }
    }

    public static ShuiDi getApplication() {
        return instance;
    }

    /**
     * Returns null while the user id is 0 or below; for user 42 it opens the private file
     * "user_42". Once created it stays bound to that user until resetAll nulls it.
     */
    public SharedPreferences getUserPrefs() {
        if (userPrefs == null) {
            if (getAccount().getUserId() > 0) {
                userPrefs = getSharedPreferences("user_" + getAccount().getUserId(), MODE_PRIVATE);
            }
        }

        return userPrefs;
    }

    /**
     * For user 42 this opens the database named "u42" through DatabaseHelper; with no user id
     * above 0 it returns null and tries again on the next call.
     */
    public SQLiteDatabase getUserDatabase() {
        if (database == null) {
            long id = getAccount().getUserId();
            if (id > 0) {
                database = new DatabaseHelper(this, "u" + id).getReadableDatabase();
            }
        }

        return database;
    }


    public FamilyManager getDataModel() {
        if (dataModel == null) {
            dataModel = new FamilyManager();
        }
        return dataModel;
    }

    public PhotoModel getPhotoModel() {
        if (photoModel == null) {
            photoModel = new PhotoModel();
        }
        return photoModel;
    }

    public android.support.v4.c.c getLruCache() {
        if (lruCache == null) {
            lruCache = new android.support.v4.c.c(32);
        }

        return lruCache;
    }

    /**
     * Gives storageDir + userId + "/cache/", e.g. ".../.shuidi/42/cache/". A call made before
     * login stores the path with the id of that moment (0 gives ".../0/cache/") until clearPaths
     * runs. The mkdirs result is ignored; null is returned only when the root folder is
     * unavailable.
     */
    public String getUserCacheDir() {
        if (cacheDir == null && ensureStorageDir()) {
            cacheDir = storageDir + getAccount().getUserId() + "/cache/";
            new File(cacheDir).mkdirs();
        }

        return cacheDir;
    }

    public String getThumbnailDir() {
        if (thumbnailDir == null && ensureStorageDir()) {
            thumbnailDir = storageDir + getAccount().getUserId() + "/thumbnail/";
            new File(thumbnailDir).mkdirs();
        }

        return thumbnailDir;
    }

    public String getMediaDir() {
        if (mediaDir == null && ensureStorageDir()) {
            mediaDir = storageDir + getAccount().getUserId() + "/media/";
            new File(mediaDir).mkdirs();
        }

        return mediaDir;
    }

    public String getRecordDir() {
        if (recordDir == null && ensureStorageDir()) {
            recordDir = storageDir + getAccount().getUserId() + "/record/";
            new File(recordDir).mkdirs();
        }

        return recordDir;
    }

    public String getThemeAlbumDir() {
        if (themeAlbumDir == null && ensureStorageDir()) {
            themeAlbumDir = storageDir + getAccount().getUserId() + "/theme_album/";
            new File(themeAlbumDir).mkdirs();
        }

        return themeAlbumDir;
    }

    /**
     * Unlike the per-user folders, the template folder has no user id segment and is shared by all
     * accounts.
     */
    public String getThemeAlbumTemplateDir() {
        if (themeAlbumTemplateDir == null && ensureStorageDir()) {
            themeAlbumTemplateDir = storageDir + "theme_album_template/";
            new File(themeAlbumTemplateDir).mkdirs();
        }

        return themeAlbumTemplateDir;
    }

    public String getCommentDir() {
        if (commentDir == null && ensureStorageDir()) {
            commentDir = storageDir + getAccount().getUserId() + "/comment/";
            new File(commentDir).mkdirs();
        }

        return commentDir;
    }

    public String getMusicDir() {
        if (musicDir == null && ensureStorageDir()) {
            musicDir = storageDir + getAccount().getUserId() + "/music/";
            new File(musicDir).mkdirs();
        }

        return musicDir;
    }

    public String getAutoClearDir() {
        if (autoClearDir == null && ensureStorageDir()) {
            autoClearDir = storageDir + "autoClear/";
            new File(autoClearDir).mkdirs();
        }

        return autoClearDir;
    }

    /**
     * The value is taken from the field first, then from the "device_id" entry in the common
     * preferences. A missing, empty or shorter than 8 character value (e.g. a stored "abc123" of
     * 6) is replaced by DeviceUtils.createDeviceId and saved with commit, which writes before
     * returning.
     */
    public String getDeviceId() {
        if (AppUtils.isEmpty(deviceId) == false) {
            return deviceId;
        }

        SharedPreferences prefs = getCommonPrefs();
        deviceId = prefs.getString("device_id", null);
        if (AppUtils.isEmpty(deviceId) || deviceId.length() < 8) {
            deviceId = DeviceUtils.createDeviceId(this);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("device_id", deviceId);
            editor.commit();
        }

        return deviceId;
    }

    public TaskPool getTaskPool() {
        if (taskPoolExecutor == null) {
            taskPoolExecutor = new TaskPool();
        }

        return taskPoolExecutor;
    }

    public AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = new AudioManager();
        }
        return audioManager;
    }

    /**
     * Public so it can be used on its own; the next getAudioManager builds a new instance, and
     * activate calls init on the instance it gets.
     */
    public void releaseAudioManager() {
        if (audioManager != null) {
            audioManager.release();
            audioManager = null;
        }
    }

    public ThreadPool getThreadPool() {
        if (taskPool == null) {
            taskPool = new ThreadPool(1);
        }

        return taskPool;
    }

    public ThreadPool getUploadThreadPool() {
        if (uploadThreadPool == null) {
            uploadThreadPool = new ThreadPool(1);
        }

        return uploadThreadPool;
    }


    public MessageModel getMessageModel() {
        if (messageModel == null) {
            messageModel = new MessageModel();
        }
        return messageModel;
    }

    public UserModel getUserModel() {
        if (userModel == null) {
            userModel = new UserModel();
        }

        return userModel;
    }

    public SettingsModel getSettingsModel() {
        if (settingsModel == null) {
            settingsModel = new SettingsModel();
        }

        return settingsModel;
    }

    public FeedModel getFeedModel() {
        if (feedModel == null) {
            feedModel = new FeedModel();
        }

        return feedModel;
    }

    public AlbumModel getAlbumModel() {
        if (albumModel == null) {
            albumModel = new AlbumModel();
        }

        return albumModel;
    }

    /**
     * Builds a new object on each call; nothing is cached.
     */
    @Override
    public PhotoItem createPhotoItem(long id) {
        return new PhotoItemModel(id, ServerConfig.getInstance());
    }

    @Override
    public void showToast(CharSequence text, int duration) {
        LogUtil.info("toast: " + text);
        Toast.makeText(this, text, duration).show();
    }

    /**
     * Settings are loaded and refCount is raised before the storage check, so even a false return
     * leaves the count raised and is balanced by one deactivate.
     */
    @Override
    public boolean activate() {
        //load settings
        SettingsModel settings = getSettingsModel();
        settings.load();

        ++refCount;

        // Drops paths built for any earlier user so they are rebuilt under the current user id.
        clearPaths();

        if (!prepareStorageDir()) {
            return false;
        }

        // getAccount returns getAccountModel, which is always an AccountManager, so this cast
        // holds.
        AccountManager account = (AccountManager) getAccount();
        // Services tied to a signed-in user start only here; deactivate likewise stops the photo
        // model only when logged in.
        if (account.isLoggedIn())
        {
            account.refreshSession();
            AccountHelper.reset();
            account.setAutoLogin(true);
            getAudioManager().init();
            getPhotoModel().start();
            MessageModel messageModel = getMessageModel();
            if(messageModel.needsRefresh())
            {
                messageModel.refresh();
            }
        }

        // getAccountSession creates the session object when the field is null, so the field is set
        // before restore is called on it.
        if (getAccountSession().getSession() == null) {
            accountSession.restore();
        }

        first_run.check();

        return true;
    }

    public PhotoTaskModel getPhotoTaskModel() {
        if (photoTaskModel == null) {
            photoTaskModel = new PhotoTaskModel();
        }

        return photoTaskModel;
    }

    public SyncManager getSyncManager() {
        if (syncManager == null) {
            syncManager = new SyncManager();
        }

        return syncManager;
    }

    public SubscribeManager getSubscribeManager() {
        if (subscribeManager == null) {
            subscribeManager = new SubscribeManager();
        }

        return subscribeManager;
    }

    public FriendModel getFriendModel() {
        if (friendModel == null) {
            friendModel = new FriendModel();
        }

        return friendModel;
    }

    public MessageSender getMessageSender() {
        if (messageSender == null) {
            messageSender = new MessageSender();
        }

        return messageSender;
    }

    /**
     * Reads the "UMENG_CHANNEL" meta-data entry. If the manifest has no meta-data,
     * appInfo.metaData is null, the resulting exception is caught and logged, and "none" is used;
     * whichever value results is cached, so the package is queried at most once.
     */
    public String getChannelName() {
        if (channelName != null) {
            return channelName;
        }

        try {
            PackageManager pm = getPackageManager();

            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channelName = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            LogUtil.error(e.toString());
        }

        if (channelName == null) {
            channelName = "none";
        }

        LogUtil.info("_packageChannel: " + channelName);

        return channelName;
    }

    public FileModel getFileModel() {
        if (fileModel == null) {
            fileModel = new FileModel();
        }

        return fileModel;
    }

    /**
     * The listener is added to the holder only when this getter creates it, so a listener kept
     * across deactivate is not added again.
     */
    public SessionListener getSessionListener() {
        if (sessionListener == null) {
            sessionListener = new SessionListener();
            listeners.add(sessionListener);
        }

        return sessionListener;
    }

    public AccountManager getAccountModel() {
        if (accountModel == null) {
            accountModel = new AccountManager();
        }

        return accountModel;
    }

    /**
     * Example: two activate calls give a count of 2; the first deactivate lowers it to 1 and
     * returns, and the second reaches 0 and releases. A call at count 0 only logs, so the count
     * never goes negative.
     */
    @Override
    public void deactivate() {
        // only the last matching deactivate releases the session resources
        if (refCount == 0 || --refCount > 0) {
            LogUtil.debug("m_ref: " + refCount);
            return;
        }

        // Only the session object and the friend model are dropped here; the other models survive
        // until resetAll.
        accountSession = null;
        friendModel = null;

        listeners.release();

        releaseLruCache();
        if (userModel != null) {
            userModel.clear();
        }

        if (getAccount().isLoggedIn() == true) {
            getPhotoModel().stop();
        }

        // May call prepareStorageDir through getAutoClearDir if storageDir is null at this point.
        cleanAutoClearCache();

        System.gc();
    }

    @Override
    public ListenerSource getListenerHolder() {
        return listeners;
    }

    @Override
    public PhotoSource getPhotoSource() {
        return getPhotoModel();
    }

    @Override
    public LoginService getAccount() {
        return getAccountModel();
    }

    @Override
    public FileSource getFileSource() {
        return getFileModel();
    }

    @Override
    public FamilyModel getFamily() {
        return getDataModel();
    }

    @Override
    public AudioSource getAudioSource() {
        return getAudioManager();
    }

    @Override
    public UserSource getUserSource() {
        return getUserModel();
    }

    @Override
    public CommentDataSource getCommentDataSource() {
        return getSubscribeManager();
    }

    @Override
    public FeedSource getFeedSource() {
        return getFeedModel();
    }

    @Override
    public MusicRepository getMusicRepository() {
        return getAlbumModel();
    }

    /**
     * The thread is started once when created; while the field holds it, later calls return the
     * running thread.
     */
    @Override
    public ImageThread getImageThread() {
        if (imageThread == null) {
            imageThread = new ImageThread();
            imageThread.start();
        }

        return imageThread;
    }

    /**
     * The MessageSource is the shared MessageModel, the same object getMessageModel returns.
     */
    @Override
    public MessageSource getAlbumSource() {
        return getMessageModel();
    }

    @Override
    public AccountSession getAccountSession() {
        if (accountSession == null) {
            accountSession = new BaseActivity();
        }
        return accountSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.info("Application onCreate");
        // Assigned before the steps below so any code they reach through getInstance or
        // getApplication sees this object.
        instance = this;

        Resources resources = getResources();
        // Hands the localized share titles and texts plus the application context to ShareManager,
        // then sets the edit screen it should open.
        ShareManager.init(
                resources.getString(R.string.share_title_wechat),
                resources.getString(R.string.share_content_wechat),
                resources.getString(R.string.share_title_wechat_1),
                resources.getString(R.string.share_content_wechat_1),
                resources.getString(R.string.share_title_qq),
                resources.getString(R.string.share_content_qq),
                resources.getString(R.string.share_sdcard_local),
                resources.getString(R.string.share_content_sdcard),
                getApplicationContext());
        ShareManager.getInstance().setEditActivity(ActivityShareEdit.class);

        getSettingsModel().load();
        // Called for its side effect of creating accountModel, which the next two lines use
        // through the field directly; without it the field would still be null.
        getAccount();
        accountModel.setAutoLogin(true);
        accountModel.loadAccount();
        first_run.check();

    }

    /**
     * The "common" file holds data for all users, such as the device id, and resetAll does not
     * drop it.
     */
    @Override
    public SharedPreferences getCommonPrefs() {
        if (commonPrefs == null) {
            commonPrefs = getSharedPreferences("common", Context.MODE_PRIVATE);
        }

        return commonPrefs;
    }

    @Override
    public SettingsSource getSettingsSource() {
        return getSettingsModel();
    }

    @Override
    public SyncSource getSyncSource() {
        return getSyncManager();
    }

    @Override
    public FriendSource getFriendSource() {
        return getFriendModel();
    }

    @Override
    public UserSender getUserSenderImpl() {
        if (userSender == null) {
            userSender = new UserSender();
        }

        return userSender;
    }

    @Override
    public MessageSenderImpl getMessageSenderImpl() {
        if (messageSenderImpl == null) {
            messageSenderImpl = new MessageSenderImpl();
        }

        return messageSenderImpl;
    }

    /**
     * The next getSyncManager or getSyncSource call builds a new SyncManager.
     */
    @Override
    public void clearSyncManager() {
        syncManager = null;
    }

    @Override
    public String getTempDir() {
        if (tempDir == null && ensureStorageDir()) {
            tempDir = storageDir + "temp/";
            new File(tempDir).mkdirs();
        }

        return tempDir;
    }

    @Override
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }

        return imageLoader;
    }

    /**
     * Worker pools are shut down first, then the models and session objects are nulled so every
     * matching getter rebuilds them. refCount, deviceId, channelName, commonPrefs and instance are
     * kept.
     */
    public void resetAll() {
        releaseThreadPool();
        releaseUploadThreadPool();
        releaseTaskPool();

        photoModel = null;
        accountModel = null;
        userModel = null;
        feedModel = null;
        albumModel = null;
        photoTaskModel = null;
        subscribeManager = null;
        syncManager = null;
        messageSender = null;
        userSender = null;
        messageSenderImpl = null;
        fileModel = null;
        dataModel = null;
        friendModel = null;
        sessionListener = null;

        releaseAudioManager();
        releaseLruCache();
        releaseImageThreadPool();

        messageModel = null;
        accountSession = null;
        settingsModel = null;
        clearPaths();

        // Removes the gesture lock callback held by ActivityGestureLock.
        ActivityGestureLock.setCallback(null);
        listeners.clear();

        userPrefs = null;

        // Clears the loader's listener before dropping the loader, so the discarded loader keeps
        // no listener.
        if (imageLoader != null) {
            imageLoader.setListener(null);
            imageLoader = null;
        }

        // After this, getUserDatabase opens "u<id>" for whichever user id is current at its next
        // call.
        closeDatabase();
    }
}
