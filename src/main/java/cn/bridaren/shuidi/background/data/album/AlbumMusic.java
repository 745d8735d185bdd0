/*
 * Holds one album background music track: its title, local file path, server id and the state of a
 * resumable upload, stored as a JSON string in the album_music table under the music id.
 * generateInfo and parseInfo turn that state into JSON and back. Every setter for upload or server
 * state calls saveToDB, so the stored row follows each step. Upload is driven from outside by
 * three request builders used in order: upload id, block uploader, then the add-file request.
 * Downloads use a single DownloadTask at a time, and its finish and progress callbacks are passed
 * on to each registered DownloadListener.
 */
package cn.bridaren.shuidi.background.data.album;

import android.text.TextUtils;

import cn.cydevex.netlib.DownloadTask;
import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.netlib.ResumableUploader;
import cn.cydevex.util.LogEx;
import cn.cydevex.util.StrUtil;
import cn.cydevex.util.file.FileEx;
import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.db.TableAlbumMusic;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumMusic implements HttpTask.Listener, DownloadTask.ProgressListener {
    /**
     * Local id, used both as the database key and as the file name of copied music.
     */
    public final int _musicID;
    String _title;
    /**
     * Zero means the track is not on the server yet; a nonzero value selects the server branch in
     * generateInfo, musicFile and needDownload.
     */
    long _serverID;
    String _path;
    boolean _selectable;
    boolean _isDefault;

    private DownloadTask _downloadTask;

    /**
     * Resumable upload session: the id, its expiry as absolute milliseconds, the bytes already
     * sent, the block size and the file size, all stored under the "up" JSON key.
     */
    private String _uploadID;
    private long _uploadExpireTime;
    private int _uploadOffset;
    private int _uploadBlockSize;
    private int _uploadTotalSize;

    private static final String kKeyTitle = "title";
    private static final String kKeyPath = "path";
    private static final String kKeyServerID = "sid";
    private static final String kKeySelectable = "sl";
    private static final String kKeyIsDefault = "isd";

    private static final String kUploadKey = "up";
    private static final String kUploadID = "i";
    private static final String kUploadExpireTime = "et";
    private static final String kUploadTotalSize = "ts";
    private static final String kUploadOffset = "o";
    private static final String kUploadBlockSize = "b";

    /**
     * Constructor for a new local track; the caller fills in the title and path.
     */
    public AlbumMusic(int id, boolean selectable) {
        _musicID = id;
        _selectable = selectable;
    }

    /**
     * Restores a track from its stored JSON row; a malformed string leaves every field at its
     * default.
     */
    public AlbumMusic(int id, String info) {
        _musicID = id;
        parseInfo(info);
    }

    /**
     * Constructor for a track known only by its server id; it has no path, so musicFile resolves
     * to the cache file.
     */
    public AlbumMusic(int musicID, long serverID) {
        _musicID = musicID;
        _serverID = serverID;
    }

    public String getTitle(){
        return _title;
    }

    /**
     * The upload block is written only while the server id is 0 and an upload id exists, so once a
     * server id is set the upload state drops out of the stored row. A null title or path is left
     * out by JSONObject.put. JSONException is swallowed, so the result may lack keys but is never
     * null.
     */
    public String generateInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(kKeyTitle, _title);
            obj.put(kKeyPath, _path);
            obj.put(kKeySelectable, _selectable);
            obj.put(kKeyIsDefault, _isDefault);
            if (0 != _serverID)
                obj.put(kKeyServerID, _serverID);
            else {
                if (_uploadID != null) {
                    JSONObject upload = new JSONObject();
                    upload.put(kUploadID, _uploadID);
                    upload.put(kUploadExpireTime, _uploadExpireTime);
                    upload.put(kUploadOffset, _uploadOffset);
                    upload.put(kUploadBlockSize, _uploadBlockSize);
                    upload.put(kUploadTotalSize, _uploadTotalSize);
                    obj.put(kUploadKey, upload);
                }
            }
        } catch (JSONException ignored) {
        }
        return obj.toString();
    }

    /**
     * Missing keys fall back to null strings, 0 and false. The upload fields are overwritten only
     * when an "up" object is present.
     */
    public void parseInfo(String info) {
        JSONObject obj;
        try {
            obj = new JSONObject(info);
        } catch (JSONException e) {
            return;
        }

        _title = obj.optString(kKeyTitle, null);
        _path = obj.optString(kKeyPath, null);
        _serverID = obj.optInt(kKeyServerID);
        _selectable = obj.optBoolean(kKeySelectable);
        _isDefault = obj.optBoolean(kKeyIsDefault);

        JSONObject upload = obj.optJSONObject(kUploadKey);
        if (upload != null) {
            _uploadID = upload.optString(kUploadID);
            _uploadExpireTime = upload.optLong(kUploadExpireTime);
            _uploadOffset = upload.optInt(kUploadOffset);
            _uploadBlockSize = upload.optInt(kUploadBlockSize);
            _uploadTotalSize = upload.optInt(kUploadTotalSize);
        }
    }

    /**
     * Copies the source into the music directory as "<musicID>.<extension>"; for example, id 10001
     * and "song.mp3" give "10001.mp3". If the copy fails, the original path is kept so the track
     * still points at its source file.
     */
    public void copyMusicFromPath(String path) {
        String extension = StrUtil.getExtensionName(path);
        String toPath = PathManager.instance().musicDir() + _musicID + '.' + extension;
        boolean succ = FileEx.CopyFile(new File(path), new File(toPath));
        if (succ)
            _path = toPath;
        else
            _path = path;
    }

    public void saveToDB() {
        TableAlbumMusic.replace(ShuiDi.instance().getDB(), _musicID, generateInfo());
    }

    /**
     * Prefers the local path. Without one, a server track resolves to the cache file and a track
     * with neither returns null. The returned file may not exist yet; needDownload reports whether
     * it does.
     */
    public File musicFile() {
        if (!TextUtils.isEmpty(_path)) {
            return new File(_path);
        } else {
            if(0 == _serverID)
                return null;
            else
                return musicCacheFile();
        }
    }

    /**
     * The cache name depends only on the server id and always uses the m4a extension; for example,
     * server id 42 gives "cache_42.m4a".
     */
    public File musicCacheFile(){
        return new File(PathManager.instance().musicDir() + "cache_" + _serverID + '.' + "m4a");
    }

    public boolean localFileExists() {
        return !TextUtils.isEmpty(_path) && new File(_path).exists();
    }

    public int uploadBlockSize(){
        return _uploadBlockSize;
    }

    /**
     * Returns null while a stored upload id has not expired, which tells the caller to go straight
     * to block upload. Otherwise it records the current file length as the total size and builds,
     * without executing, a POST that asks the server for a new upload id.
     */
    public HttpTask resumableUploadIDTaskWithListener(HttpTask.Listener listener) {
        HttpTask ret;
        if (_uploadID != null && _uploadExpireTime > System.currentTimeMillis())
            ret = null;
        else {
            _uploadTotalSize = (int) new File(_path).length();
            LogEx.i("_uploadTotalSize: " + _uploadTotalSize);
            JSONObject obj = new JSONObject();
            try {
                obj.put("filesize", _uploadTotalSize);
            } catch (JSONException ignored) {
            }
            ServerConfig.fillHeaderInfo(obj);
            String url = ServerConfig.urlWithSuffix("create_resume_file.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            ret = new PostTask(url, engine, false, obj, listener);
        }
        return ret;
    }

    /**
     * Returns null once the offset equals the total size, meaning every byte has been sent and the
     * caller moves on to addFileRequestWithListener. Otherwise it builds an uploader that resumes
     * from the saved offset; the caller sets the block size and progress listener before executing
     * it.
     */
    public ResumableUploader resumableUploaderWithListener(HttpTask.Listener listener) {
        ResumableUploader ret;
        if (_uploadOffset == _uploadTotalSize)
            ret = null;
        else {
            String url = ServerConfig.uploadBlockUrl();
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            ret= new ResumableUploader(url, engine, _uploadID, _path, _uploadOffset, listener);
        }
        return ret;
    }

    /**
     * Asks the server to register the uploaded data under the track's title. The file extension is
     * sent as the type, and the upload id links the request to the blocks already sent.
     */
    public HttpTask addFileRequestWithListener(HttpTask.Listener listener) {
        JSONObject obj = new JSONObject();
        LogEx.i("_path: " + _path);
        try {
            obj.put("type", StrUtil.getExtensionName(_path));
            obj.put("title", _title);
            obj.put("upload_id", _uploadID);
        } catch (JSONException e) {
        }
        ServerConfig.fillHeaderInfo(obj);
        String url = ServerConfig.urlWithSuffix("add_music.php");
        HttpEngine engine = ShuiDi.instance().getHttpEngine();
        return new PostTask(url, engine, false, obj, listener);
    }

    /**
     * Converts the relative lifetime to an absolute time; for example, 3600 seconds becomes now
     * plus 3,600,000 ms. The offset restarts at 0 because a new id begins an empty upload, and the
     * total size was already set when the id was requested.
     */
    public void setUploadInfo(String uploadID, int expireSeconds, int blockSize) {
        _uploadID = uploadID;
        _uploadExpireTime = System.currentTimeMillis() + expireSeconds * 1000L;
        _uploadOffset = 0;
        _uploadBlockSize = blockSize;
        LogEx.i("_uploadID: " + _uploadID + ", _uploadBlockSize: " + _uploadBlockSize);
        saveToDB();
    }

    /**
     * Only the id is cleared. The next resumableUploadIDTaskWithListener call then finds no id and
     * requests a fresh one, and setUploadInfo resets the offset.
     */
    public void clearUploadInfo() {
        _uploadID = null;
        saveToDB();
    }

    public void setUploadOffset(int offset){
        _uploadOffset = offset;
        LogEx.i("_uploadOffset: " + _uploadOffset);
        saveToDB();
    }

    public void setServerID(long serverID){
        _serverID = serverID;
        saveToDB();
    }

    /**
     * Only server tracks can need a download. The result is true when the file a download would
     * write to is missing: the path, or the cache file when there is no path.
     */
    public boolean needDownload() {
        boolean ret = false;
        if (0 != _serverID) {
            if (TextUtils.isEmpty(_path))
                ret = !musicCacheFile().exists();
            else
                ret = !(new File(_path).exists());
        }
        return ret;
    }

    public static interface DownloadListener {
        public void onAlbumMusicDownloadFinish(boolean succ);
        public void onAlbumMusicDownloadProgressUpdate(int fileSize, int currentSize);
    }

    /**
     * Kept in a set, so registering the same listener twice still yields one callback.
     */
    private final HashSet<DownloadListener> _downloadListeners = new HashSet<DownloadListener>();

    public void registerDownloadListener(DownloadListener listener) {
        _downloadListeners.add(listener);
    }

    public void unregisterDownloadListener(DownloadListener listener) {
        _downloadListeners.remove(listener);
    }

    public boolean isDownloading() {
        return _downloadTask != null;
    }

    /**
     * Does nothing while a download runs, so repeated calls share one task. It writes to the local
     * path if one is set and to the cache file otherwise, matching what needDownload checks. This
     * object is both the finish listener and the progress listener of the task.
     */
    public void download() {
        if (_downloadTask == null) {
            JSONObject obj = new JSONObject();
            ServerConfig.fillHeaderInfo(obj);
            String url = ServerConfig.downloadFileUrl(_serverID, IFile.FileType.kFileMusic);
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            String downloadTo = TextUtils.isEmpty(_path) ? musicCacheFile().getPath() : _path;
            _downloadTask = new DownloadTask(url, engine, downloadTo, obj, true, true, this);
            _downloadTask.setProgressListener(this);
            _downloadTask.execute();
        }
    }

    /**
     * The task is cleared before notifying, so listeners already see isDownloading as false and
     * may start another download. Iterating a copy lets listeners unregister inside the callback.
     */
    public void onTaskFinish(HttpTask task) {
        _downloadTask = null;

        ArrayList<DownloadListener> downloadListeners = new ArrayList<DownloadListener>(_downloadListeners);
        for (DownloadListener listener : downloadListeners)
            listener.onAlbumMusicDownloadFinish(task.m_result._succ);
    }

    public void onDownloadProgressUpdate(int fileSize, int currentSize) {
        for (DownloadListener listener : _downloadListeners)
            listener.onAlbumMusicDownloadProgressUpdate(fileSize, currentSize);
    }

    /**
     * After cancelling, isDownloading is false and a later download call starts a fresh task.
     */
    public void cancelDownload() {
        if (_downloadTask != null) {
            _downloadTask.cancel();
            _downloadTask = null;
        }
    }
}
