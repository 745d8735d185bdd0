/*
 * Builds, creates and caches the app's directory paths on external storage, all under a ".shuidi/"
 * folder at the storage root. Each getter computes its path on first use, creates the directory
 * with mkdirs and keeps the string until resetPath clears it. Most paths also contain the current
 * account's Shuidi number, read from ShuiDi.instance().getAccount(). Every getter goes through
 * checkStorageDir, so it returns null when the storage root cannot be set up. The autoClear folder
 * is purged by ClearFileTask, either keeping files newer than a week or keeping nothing.
 */
package cn.bridaren.shuidi.background;

import android.os.Environment;
import android.widget.Toast;

import cn.cydevex.util.LogEx;
import cn.cydevex.util.file.ClearFileTask;

import java.io.File;

public class PathManager {
    /**
     * Seven days in milliseconds: 1000 × 60 × 60 × 24 × 7 = 604,800,000.
     */
    private static final long kFileCacheMillis = 1000L * 60 * 60 * 24 * 7;

    private String m_auto_clear_dir;
    private String m_storage_dir;
    private String m_cache_dir;
    private String m_friend_sound_record_dir;
    private String m_thumbnail_cache_dir;
    private String m_media_dir;
    private String m_sound_record_dir;
    private String m_sticker_template_dir;
    private String m_dalbum_template_dir;
    private String m_sticker_head_frame_dir;
    private String m_sticker_my_sticker_dir;
    private String m_temp_dir;
    private String m_record_media_dir;
    private String m_theme_album_dir;
    private String m_theme_album_template_dir;
    private String m_music_dir;

    /**
     * Returns the PathManager held by the ShuiDi singleton instead of creating one here.
     */
    public static PathManager instance() {
        return ShuiDi.instance().pathManager;
    }

    /**
     * Clears every cached path, the root included, so the next getter call rebuilds it and picks
     * up the current account number.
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
        m_friend_sound_record_dir = null;
        m_sticker_template_dir = null;
        m_dalbum_template_dir = null;
        m_sticker_head_frame_dir = null;
        m_sticker_my_sticker_dir = null;
    }

    /**
     * Starts a ClearFileTask on autoClearDir with the seven-day age. Nothing runs when storage is
     * unavailable, because autoClearDir then returns null.
     */
    void clearCacheFile() {
        if (null != autoClearDir()) {
            LogEx.i("clean cache: " + m_auto_clear_dir);
            new ClearFileTask(m_auto_clear_dir, kFileCacheMillis).execute();
        }
    }

    public void removeCacheFiles() {
        //清除全部缓存文件，不保留近期文件
        if (null != autoClearDir()) {
            LogEx.i("clean cache: " + m_auto_clear_dir);
            new ClearFileTask(m_auto_clear_dir, 0).execute();
        }
    }

    /**
     * Resolves the root from Environment.getExternalStorageDirectory and creates it if missing;
     * for example, "/storage/emulated/0" becomes "/storage/emulated/0/.shuidi/". On failure the
     * root stays null, a toast warns the user and false is returned.
     */
    boolean initStorageDir() {
        File sdFile = Environment.getExternalStorageDirectory();    //获取跟目录
        if(sdFile != null) {
            m_storage_dir = sdFile.getPath();
            // Adds the separator only when it is missing, so the folder name is joined correctly.
            if(!m_storage_dir.endsWith("/")) {
                m_storage_dir += "/";
            }

            m_storage_dir += ".shuidi/";
            File dir = new File(m_storage_dir);
            if (!dir.exists()) {
                // mkdirs is not called when the folder already exists, so only a failed creation
                // leaves the root null.
                if (!dir.mkdirs()) {
                    m_storage_dir = null;
                }
            }
        } else {
            m_storage_dir = null;
        }

        LogEx.i("m_storage_dir: " + m_storage_dir);
        if(null == m_storage_dir) {
            ShuiDi.instance().showToast("SD卡不可用，请检查！", Toast.LENGTH_LONG);
        }

        return null != m_storage_dir;
    }

    /**
     * Short-circuits when the root is set and otherwise retries initStorageDir. Each call made
     * while storage is missing therefore shows the toast again.
     */
    private boolean checkStorageDir() {
        return m_storage_dir != null || initStorageDir();
    }

    public String cacheDir() {
        // Example: root "/x/.shuidi/" with account number 12345 gives "/x/.shuidi/12345/cache/".
        // mkdirs also creates the account folder if needed.
        if(m_cache_dir == null && checkStorageDir()) {
            m_cache_dir = m_storage_dir;
            m_cache_dir += ShuiDi.instance().getAccount().getShuidiNum();
            m_cache_dir += "/cache/";

            new File(m_cache_dir).mkdirs();
        }
        return m_cache_dir;
    }

    public String thumbnailCacheDir() {
        if(m_thumbnail_cache_dir == null && checkStorageDir()) {
            m_thumbnail_cache_dir = m_storage_dir;
            m_thumbnail_cache_dir += ShuiDi.instance().getAccount().getShuidiNum();
            m_thumbnail_cache_dir += "/thumbnail_cache/";

            new File(m_thumbnail_cache_dir).mkdirs();
        }
        return m_thumbnail_cache_dir;
    }

    public String mediaSaveDir() {
        if(m_media_dir == null && checkStorageDir()) {
            m_media_dir = m_storage_dir;
            m_media_dir += ShuiDi.instance().getAccount().getShuidiNum();
            m_media_dir += "/media/";

            new File(m_media_dir).mkdirs();
        }
        return m_media_dir;
    }

    public String soundRecordDir() {
        if(m_sound_record_dir == null && checkStorageDir()) {
            m_sound_record_dir = m_storage_dir;
            m_sound_record_dir += ShuiDi.instance().getAccount().getShuidiNum();
            m_sound_record_dir += "/sound_record/";

            new File(m_sound_record_dir).mkdirs();
        }
        return m_sound_record_dir;
    }

    public String stickerTemplateDir() {
        if(m_sticker_template_dir == null && checkStorageDir()) {
            m_sticker_template_dir = m_storage_dir;
            m_sticker_template_dir += ShuiDi.instance().getAccount().getShuidiNum();
            m_sticker_template_dir += "/sticker_template/";

            new File(m_sticker_template_dir).mkdirs();
        }
        return m_sticker_template_dir;
    }

    public String dAlbumTemplateDir() {
        if(m_dalbum_template_dir == null && checkStorageDir()) {
            m_dalbum_template_dir = m_storage_dir;
            m_dalbum_template_dir += ShuiDi.instance().getAccount().getShuidiNum();
            m_dalbum_template_dir += "/dalbum_template/";

            new File(m_dalbum_template_dir).mkdirs();
        }
        return m_dalbum_template_dir;
    }

    public String stickerHeadFrameDir() {
        if(m_sticker_head_frame_dir == null && checkStorageDir()) {
            m_sticker_head_frame_dir = m_storage_dir;
            m_sticker_head_frame_dir += ShuiDi.instance().getAccount().getShuidiNum();
            m_sticker_head_frame_dir += "/sticker_head_frame/";

            new File(m_sticker_head_frame_dir).mkdirs();
        }
        return m_sticker_head_frame_dir;
    }

    public String myStickerDir() {
        if(m_sticker_my_sticker_dir == null && checkStorageDir()) {
            m_sticker_my_sticker_dir = m_storage_dir;
            m_sticker_my_sticker_dir += ShuiDi.instance().getAccount().getShuidiNum();
            m_sticker_my_sticker_dir += "/my_sticker/";

            new File(m_sticker_my_sticker_dir).mkdirs();
        }
        return m_sticker_my_sticker_dir;
    }

    public String myStickerImgPath(long serverId) {
        // Ids of 0 or less give null, while id 42 gives myStickerDir() + "42.jpegl"; the thumbnail
        // path below uses ".jpegt".
        return serverId <= 0 ? null : myStickerDir() + String.valueOf(serverId) + ".jpegl";
    }

    public String myStickerThumbnailPath(long serverId) {
        return serverId <= 0 ? null : myStickerDir() + String.valueOf(serverId) + ".jpegt";
    }

    public String tempDir() {
        if(m_temp_dir == null && checkStorageDir()) {
            m_temp_dir = m_storage_dir;
            // Not per account: temp files sit directly under the root, like theme_album_template
            // and autoClear.
            m_temp_dir += "temp/";

            new File(m_temp_dir).mkdirs();
        }
        return m_temp_dir;
    }

    public String friendSoundRecordDir() {
        if(m_friend_sound_record_dir == null && checkStorageDir()) {
            m_friend_sound_record_dir = m_storage_dir;
            m_friend_sound_record_dir += ShuiDi.instance().getAccount().getShuidiNum();
            // Builds the same "/sound_record/" path as soundRecordDir, so both getters return the
            // same directory.
            m_friend_sound_record_dir += "/sound_record/";

            new File(m_friend_sound_record_dir).mkdirs();
        }
        return m_friend_sound_record_dir;
    }

    public String recordMediaDir() {
        if(m_record_media_dir == null && checkStorageDir()) {
            m_record_media_dir = m_storage_dir;
            m_record_media_dir += ShuiDi.instance().getAccount().getShuidiNum();
            m_record_media_dir += "/record/";

            new File(m_record_media_dir).mkdirs();
        }
        return m_record_media_dir;
    }

    public String themeAlbumDir() {
        if(m_theme_album_dir == null && checkStorageDir()) {
            m_theme_album_dir = m_storage_dir;
            m_theme_album_dir += ShuiDi.instance().getAccount().getShuidiNum();
            m_theme_album_dir += "/theme_album/";

            new File(m_theme_album_dir).mkdirs();
        }
        return m_theme_album_dir;
    }

    public String themeAlbumTemplateDir() {
        if(m_theme_album_template_dir == null && checkStorageDir()) {
            m_theme_album_template_dir = m_storage_dir;
            m_theme_album_template_dir += "theme_album_template/";

            new File(m_theme_album_template_dir).mkdirs();
        }
        return m_theme_album_template_dir;
    }

    public String musicDir() {
        if(m_music_dir == null && checkStorageDir()) {
            m_music_dir = m_storage_dir;
            m_music_dir += ShuiDi.instance().getAccount().getShuidiNum();
            m_music_dir += "/music/";

            new File(m_music_dir).mkdirs();
        }
        return m_music_dir;
    }

    public String autoClearDir() {
        if (null == m_auto_clear_dir && checkStorageDir()) {
            // Shared by all accounts, and the folder that clearCacheFile and removeCacheFiles
            // purge.
            m_auto_clear_dir = m_storage_dir + "autoClear/";
            new File(m_auto_clear_dir).mkdirs();
        }
        return m_auto_clear_dir;
    }

    public String rootPath() {
        // Returns the cached root without initialising it, so it is null until a storage call has
        // succeeded.
        return m_storage_dir;
    }
}
