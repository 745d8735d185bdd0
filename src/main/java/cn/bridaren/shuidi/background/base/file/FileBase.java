/*
 * Tracks one server-stored file with two possible local copies: a save path checked first and a
 * cache path that downloads write into. download starts at most one DownloadTask. Thumbnails are
 * queued on the app's thumbnail task manager, while other types run at once. onTaskFinish clears
 * the task, triggers a token refresh on HTTP 401, and notifies a snapshot of the registered
 * listeners. Removing the last listener cancels a download that has not begun yet.
 */
package cn.bridaren.shuidi.background.base.file;

import android.text.TextUtils;

import cn.cydevex.netlib.DownloadTask;
import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class FileBase implements IFile, HttpTask.Listener{
    /**
     * Kept so it can be attached to a task created later in download.
     */
    protected DownloadTask.ProgressListener _downloadProgressListener;
    protected final IFile.FileType _type;
    /**
     * Zero means no server copy; hasDownloaded and download then both return false.
     */
    protected long _serverID;
    protected String _savePath;
    protected String _cachePath;
    protected DownloadTask _downloadTask;
    protected ArrayList<FileDownloadListener> _downloadListeners = new ArrayList<FileDownloadListener>();

    public FileBase(IFile.FileType type, long serverID, String savePath, String cachePath) {
        _type = type;
        _serverID = serverID;
        _savePath = savePath;
        _cachePath = cachePath;
    }

    public void setInfo(long serverID, String savePath, String cachePath) {
        _serverID = serverID;
        _savePath = savePath;
        _cachePath = cachePath;
    }

    public String cachePath() {
        return _cachePath;
    }

    /**
     * If both files exist the save path wins; null when neither exists.
     */
    public String path() {
        if (!TextUtils.isEmpty(_savePath) && new File(_savePath).exists()) {
            return _savePath;
        } else if (!TextUtils.isEmpty(_cachePath) && new File(_cachePath).exists()) {
            return _cachePath;
        }
        return null;
    }

    /**
     * Unlike path(), this also needs a nonzero server ID, even if a local file is present.
     */
    public boolean hasDownloaded() {
        if (0 == _serverID) {
            return false;
        }
        if (!TextUtils.isEmpty(_savePath) && new File(_savePath).exists()) {
            return true;
        } else if (!TextUtils.isEmpty(_cachePath) && new File(_cachePath).exists()) {
            return true;
        }
        return false;
    }

    public boolean download() {
        // A cache path is required because every download writes into it.
        if (0 == _serverID || TextUtils.isEmpty(_cachePath)) {
            return false;
        }

        if (null == this._downloadTask) {
            JSONObject para = new JSONObject();
            ServerConfig.fillHeaderInfo(para);
            String url = getDownloadFileUrl(_serverID,_type);
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            // Thumbnails are handed to the shared thumbnail task manager instead of being executed
            // directly.
            if (IFile.FileType.kFileThumbnail == this._type) {
                _downloadTask = new DownloadTask(url, engine, _cachePath, para, false, true, this);
                ShuiDi.instance().thumbnailTaskManager().addTask(_downloadTask);
            } else {
                _downloadTask = new DownloadTask(url, engine, _cachePath, para, true, true, this);
                _downloadTask.execute();
            }
            // Applies any progress listener set before the task existed; it may be null.
            _downloadTask.setProgressListener(_downloadProgressListener);
            return true;
        }
        // An already running task also counts as started, as the IFile contract describes.
        return true;
    }

    /**
     * Protected so subclasses can supply a different URL for the same ID and type.
     */
    protected String getDownloadFileUrl(long serverID,IFile.FileType type) {
        return ServerConfig.downloadFileUrl(serverID,type);
    }

    public void registerDownloadListener(FileDownloadListener listener) {
        this._downloadListeners.add(listener);
    }

    public void unregisterDownloadListener(FileDownloadListener listener) {
        this._downloadListeners.remove(listener);
        // Only a task still waiting is cancelled; one that already started keeps running.
        if (_downloadListeners.isEmpty()) {
            cancelWaittingDownload();
        }
    }

    @Override public void setDownloadProgressListener(DownloadTask.ProgressListener listener){
        _downloadProgressListener = listener;
        if(_downloadTask != null){
            _downloadTask.setProgressListener(_downloadProgressListener);
        }
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        // Cleared first so a listener may call download again. A 401 still reports the result to
        // listeners after the token refresh is requested.
        this._downloadTask = null;
        if (401 == task.m_result._status) {// 后台无法验证客户端Token
            ShuiDi.instance().getAccountImp().refreshTokenAndInfo();
        }
        notifyDownloadedRes(task.m_result._succ);
    }

    protected void notifyDownloadedRes(boolean res) {
        // Notifies a copy, so listeners may unregister during the callback.
        ArrayList<FileDownloadListener> listeners = new ArrayList<FileDownloadListener>(
                this._downloadListeners);
        for (FileDownloadListener it : listeners) {
            it.onFileDownloadFinish(this._type, res);
        }
    }

    public void cancelDownload() {
        if (null != this._downloadTask) {
            this._downloadTask.cancel();
            // Dropping the reference lets a later download() create a new task.
            this._downloadTask = null;
        }
    }

    public void cancelWaittingDownload() {
        if (this._downloadTask != null) {
            // When cancelIfWaitting returns false the task has begun, so the reference is kept and
            // onTaskFinish will clear it.
            if (this._downloadTask.cancelIfWaitting()) {
                this._downloadTask = null;
            }
        }
    }

    public long getServerID() {
        return this._serverID;
    }
}
