/*
 * Represents one avatar by its numeric ID, stored as a per-ID file in the temp directory and
 * downloaded from the server on request. download runs at most one DownloadTask at a time, writing
 * to path(). When that task finishes it clears itself and notifies every registered listener with
 * the result. getBitmap lazily decodes and rounds that file once and hands out retained
 * references, and subclasses reuse the protected _bitmap field.
 */
package cn.bridaren.shuidi.background.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.cydevex.netlib.DownloadTask;
import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class Avatar {
    public interface AvatarDownloadListener {
        public void onAvatarDownloadFinish(boolean succ, String errMsg);
    }

    protected SDBitmap _bitmap;
    /**
     * A set, so registering the same listener twice keeps a single entry.
     */
    private final HashSet<AvatarDownloadListener> _listeners = new HashSet<AvatarDownloadListener>();
    private final long _avatarID;
    private SDBitmap defaultAvatar;

    public static String tempPath() {
        return PathManager.instance().tempDir() + "avatar_temp";
    }

    public Avatar(long avatarID) {
        this._avatarID = avatarID;
    }

    public void registerAvatarDownloadListener(AvatarDownloadListener listener) {
        this._listeners.add(listener);
    }

    /**
     * Built lazily once and returned without retain, unlike getBitmap.
     */
    public SDBitmap getDefaultAvatar() {
        if (defaultAvatar == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(ShuiDi.instance().getResources(), R.drawable.default_avatar_common);
            defaultAvatar = new SDBitmap(Util.toRoundBitmap(bitmap, true));
        }
        return defaultAvatar;
    }

    public void unregisterAvatarDownloadListener(AvatarDownloadListener listener) {
        this._listeners.remove(listener);
    }

    public String path() {
        return PathManager.instance().tempDir() + "avatar_" + this._avatarID;
    }

    /**
     * Returns null while the file is absent, e.g. before the first download; otherwise each call
     * retains the shared cached bitmap again.
     */
    public SDBitmap getBitmap() {
        if (this._bitmap == null) {
            String path = path();
            if (!new File(path).exists())
                return null;
            Bitmap bmp = Util.loadImage(path, 200);
            this._bitmap = new SDBitmap(Util.toRoundBitmap(bmp, true));
        }
        return this._bitmap.retain();
    }

    /**
     * Dropping the cached bitmap makes the next getBitmap re-read the file, such as after a fresh
     * download.
     */
    public void reloadAvatar() {
        this._bitmap = null;

    }

    private HttpTask _downloadTask;

    /**
     * A call while a task is pending is ignored. For ID 42 the URL is the download_avatar.php
     * endpoint followed by ?id=42.
     */
    public void download() {
        if (this._downloadTask == null) {
            String path = path();
            String url = ServerConfig.urlWithSuffix("download_avatar.php");
            url += "?id=" + this._avatarID;
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            this._downloadTask = new DownloadTask(url, engine, path, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    // Cleared before notifying, so a listener can start another download from its
                    // callback.
                    _downloadTask = null;
                    // Iterates a copy, so listeners may unregister inside their callback without
                    // breaking the loop.
                    ArrayList<AvatarDownloadListener> listeners = new ArrayList<AvatarDownloadListener>(
                            _listeners);
                    for (AvatarDownloadListener it : listeners) {
                        it.onAvatarDownloadFinish(task.m_result._succ, task.m_result.errMsg());
                    }
                }
            });
            this._downloadTask.execute();
        }
    }
}
