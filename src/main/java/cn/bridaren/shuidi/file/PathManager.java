/*
 * Works out, creates and caches the app's folders under a hidden ".shuidi/" directory on external
 * storage, with the system root as a fallback. One instance, created on first use, holds the
 * storage root and one cached path per folder. Each getter first makes sure the root exists
 * through checkStorageDir, then adds a subfolder, usually under the logged-in user's id, and
 * creates it on disk. resetPath clears every cached path so the next calls rebuild them with the
 * user id current at that time. Cache cleanup hands the shared autoClear folder to ClearFileTask.
 */
package cn.bridaren.shuidi.file;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateUtils;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.utils.AppLogUtils;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.cydevex.util.file.ClearFileTask;

import java.io.File;

public class PathManager {
    private static PathManager pathManager;

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * all cached paths live in one place.
     */
    public static PathManager instance() {
        if (pathManager == null)
            pathManager = new PathManager();
        return pathManager;
    }

    /**
     * Only the in-memory strings are cleared, including the root, and no folders are removed from
     * disk. The next getter call runs initStorageDir again and reads the user id afresh.
     */
    void resetPath() {
        m_storage_dir = null;
        m_cache_dir = null;
        m_thumbnail_cache_dir = null;
        m_media_dir = null;
        m_music_dir = null;
        m_temp_dir = null;
        m_record_media_dir = null;
        m_theme_album_dir = null;
        m_theme_album_template_dir = null;
        m_auto_clear_dir = null;
        m_sound_record_dir = null;
        m_sticker_template_dir = null;
        m_dalbum_template_dir = null;
        m_sticker_head_frame_dir = null;
        m_sticker_my_sticker_dir = null;
        m_friend_sound_record_dir = null;
    }

    /**
     * One week in milliseconds (604,800,000), which clearCacheFile hands to ClearFileTask.
     * removeCacheFiles passes 0 instead.
     */
    private static final long kFileCacheMillis = DateUtils.WEEK_IN_MILLIS;

    void clearCacheFile(Context ctx) {
        // autoClearDir fills m_auto_clear_dir as a side effect, which is why the field can be read
        // directly below. If storage setup fails it returns null and nothing is scheduled.
        if (autoClearDir(ctx) != null) {
            AppLogUtils.i("clean cache: " + m_auto_clear_dir);
            new ClearFileTask(m_auto_clear_dir, kFileCacheMillis).execute();
        }
    }

    public void removeCacheFiles(Context ctx) {
        if (autoClearDir(ctx) != null) {
            AppLogUtils.i("clean cache: " + m_auto_clear_dir);
            new ClearFileTask(m_auto_clear_dir, 0).execute();
        }
    }

    /**
     * For example, an external storage path of "/storage/emulated/0" gets a "/" added and becomes
     * "/storage/emulated/0/.shuidi/". On failure the root stays null, a toast is shown and false
     * is returned. The result is logged either way.
     */
    boolean initStorageDir(Context ap) {
        File root = Environment.getExternalStorageDirectory();
        if (root == null) {
            root = Environment.getRootDirectory();
        }
        if (root != null) {
            m_storage_dir = root.getPath();
            if (!m_storage_dir.endsWith("/")) {
                m_storage_dir = m_storage_dir + "/";
            }
            m_storage_dir = m_storage_dir + ".shuidi/";
            File f = new File(m_storage_dir);
            // The exists check comes first because mkdirs returns false for a folder that already
            // exists, and that case must not count as a failure.
            if (!f.exists() && !f.mkdirs()) {
                m_storage_dir = null;
            }
        } else {
            m_storage_dir = null;
        }
        AppLogUtils.e("m_storage_dir: " + m_storage_dir);
        if (m_storage_dir == null) {
            ToastUtils.showToast(ap, R.string.init_dir_failed);
        }
        return m_storage_dir != null;
    }

    private boolean checkStorageDir(Context ap) {
        // The short-circuit runs initStorageDir only while the root is null, so after a failure
        // each later getter call tries again.
        return m_storage_dir != null || initStorageDir(ap);
    }

    public String cacheDir(Context ap) {
        // The user id is read only when the path is first built. With id 42 the path becomes
        // ".shuidi/42/cache/" and keeps that id until resetPath. The result of mkdirs is ignored,
        // so the path is cached even if creating the folder failed.
        if (m_cache_dir == null && checkStorageDir(ap)) {
            long mid = UserInfoManager.getLoginedUserId(ap);
            m_cache_dir = m_storage_dir + mid + "/cache/";
            new File(m_cache_dir).mkdirs();
        }
        return m_cache_dir;
    }

    /**
     * Same lazy pattern as cacheDir: a per-user "thumbnail_cache/" folder, and null while the
     * storage root is unavailable.
     */
    public String thumbnailCacheDir(Context ap) {
        if (m_thumbnail_cache_dir == null && checkStorageDir(ap)) {
            long mid = UserInfoManager.getLoginedUserId(ap);
            m_thumbnail_cache_dir = m_storage_dir + mid + "/thumbnail_cache/";
            new File(m_thumbnail_cache_dir).mkdirs();
        }
        return m_thumbnail_cache_dir;
    }

    /**
     * Per-user "media/" folder, built and created on the first call only.
     */
    public String mediaSaveDir(Context ap) {
        if (m_media_dir == null && checkStorageDir(ap)) {
            long mid = UserInfoManager.getLoginedUserId(ap);
            m_media_dir = m_storage_dir + mid + "/media/";
            new File(m_media_dir).mkdirs();
        }
        return m_media_dir;
    }

    public String soundRecordDir(Context ap) {
        if (m_sound_record_dir == null && checkStorageDir(ap)) {
            long mid = UserInfoManager.getLoginedUserId(ap);
            m_sound_record_dir = m_storage_dir + mid + "/sound_record/";
            new File(m_sound_record_dir).mkdirs();
        }
        return m_sound_record_dir;
    }

    /**
     * Per-user sticker template folder. Like the other getters, it returns null if the storage
     * root cannot be made.
     */
    public String stickerTemplateDir(Context ap) {
        if (m_sticker_template_dir == null && checkStorageDir(ap)) {
            long mid = UserInfoManager.getLoginedUserId(ap);
            m_sticker_template_dir = m_storage_dir + mid + "/sticker_template/";
            new File(m_sticker_template_dir).mkdirs();
        }
        return m_sticker_template_dir;
    }
    public String dAlbumTemplateDir(Context ap) {
        if (m_dalbum_template_dir == null && checkStorageDir(ap)) {
            long mid = UserInfoManager.getLoginedUserId(ap);
            m_dalbum_template_dir = m_storage_dir + mid + "/dalbum_template/";
            new File(m_dalbum_template_dir).mkdirs();
        }
        return m_dalbum_template_dir;
    }

    public String stickerHeadFrameDir(Context ap) {
        if (m_sticker_head_frame_dir == null && checkStorageDir(ap)) {
            long mid = UserInfoManager.getLoginedUserId(ap);
            m_sticker_head_frame_dir = m_storage_dir + mid + "/sticker_head_frame/";
            new File(m_sticker_head_frame_dir).mkdirs();
        }
        return m_sticker_head_frame_dir;
    }

    public String myStickerDir(Context ap) {
        if (m_sticker_my_sticker_dir == null && checkStorageDir(ap)) {
            long mid = UserInfoManager.getLoginedUserId(ap);
            m_sticker_my_sticker_dir = m_storage_dir + mid + "/my_sticker/";
            new File(m_sticker_my_sticker_dir).mkdirs();
        }
        return m_sticker_my_sticker_dir;
    }

    public String myStickerImgPath(Context ctx, long serverId) {
        // A serverId of zero or less gives null. Otherwise an id of 7 gives
        // "<myStickerDir>7.jpegl".
        return serverId <= 0 ? null : myStickerDir(ctx) + serverId + ".jpegl";
    }
    public String myStickerThumbnailPath(Context ctx, long serverId) {
        // Thumbnail counterpart of myStickerImgPath, with the same id rule and a ".jpegt"
        // extension.
        return serverId <= 0 ? null : myStickerDir(ctx) + serverId + ".jpegt";
    }

    public String tempDir(Context ap) {
        if (m_temp_dir == null) {
            if (checkStorageDir(ap)) {
                // Unlike the per-user folders, temp sits directly under the root and is shared by
                // all users.
                m_temp_dir = m_storage_dir + "temp/";
                new File(m_temp_dir).mkdirs();
            }
        }
        return m_temp_dir;
    }

    public String friendSoundRecordDir(Context ap) {
        // Builds the same "<id>/sound_record/" path as soundRecordDir but caches it in its own
        // field.
        if (m_friend_sound_record_dir == null && checkStorageDir(ap)) {
            long mid = UserInfoManager.getLoginedUserId(ap);
            m_friend_sound_record_dir = m_storage_dir + mid + "/sound_record/";
            new File(m_friend_sound_record_dir).mkdirs();
        }
        return m_friend_sound_record_dir;
    }

    public String recordMediaDir(Context ap) {
        if (m_record_media_dir == null && checkStorageDir(ap)) {
            long mid = UserInfoManager.getLoginedUserId(ap);
            m_record_media_dir = m_storage_dir + mid + "/record/";
            new File(m_record_media_dir).mkdirs();
        }
        return m_record_media_dir;
    }

    public String themeAlbumDir(Context ap) {
        if (m_theme_album_dir == null && checkStorageDir(ap)) {
            long mid = UserInfoManager.getLoginedUserId(ap);
            m_theme_album_dir = m_storage_dir + mid + "/theme_album/";
            new File(m_theme_album_dir).mkdirs();
        }
        return m_theme_album_dir;
    }

    public String themeAlbumTemplateDir(Context ap) {
        if (m_theme_album_template_dir == null && checkStorageDir(ap)) {
            // No user id here, so theme album templates are shared across accounts.
            m_theme_album_template_dir = m_storage_dir + "theme_album_template/";
            new File(m_theme_album_template_dir).mkdirs();
        }
        return m_theme_album_template_dir;
    }

    public String musicDir(Context ap) {
        if (m_music_dir == null && checkStorageDir(ap)) {
            long mid = UserInfoManager.getLoginedUserId(ap);
            m_music_dir = m_storage_dir + mid + "/music/";
            new File(m_music_dir).mkdirs();
        }
        return m_music_dir;
    }

    public String autoClearDir(Context ap) {
        if (m_auto_clear_dir == null && checkStorageDir(ap)) {
            // Shared folder that clearCacheFile and removeCacheFiles sweep.
            m_auto_clear_dir = m_storage_dir + "autoClear/";
            new File(m_auto_clear_dir).mkdirs();
        }
        return m_auto_clear_dir;
    }

    /**
     * Never starts initialisation. It returns null until some getter or initStorageDir succeeds,
     * and again after resetPath.
     */
    public String rootPath() {
        return m_storage_dir;
    }
    /**
     * The root always ends in ".shuidi/" with a trailing slash when set, and every other path
     * field is built from it.
     */
    private String m_storage_dir;
    private String m_cache_dir;
    private String m_thumbnail_cache_dir;
    private String m_media_dir;
    private String m_music_dir;
    private String m_sound_record_dir;
    private String m_sticker_template_dir;
    private String m_dalbum_template_dir;
    private String m_sticker_head_frame_dir;
    private String m_sticker_my_sticker_dir;
    private String m_temp_dir;

    private String m_friend_sound_record_dir;
    private String m_record_media_dir;
    private String m_theme_album_dir;
    private String m_theme_album_template_dir;
    private String m_auto_clear_dir;

    public static String newStickerPath(Context ctx) {
        // The file name is the current time in milliseconds, so a value of 123456 gives
        // "<myStickerDir>123456.jpgtl". Two calls in the same millisecond return the same path.
        return instance().myStickerDir(ctx) + String.valueOf(System.currentTimeMillis()) + ".jpgtl";
    }
}
