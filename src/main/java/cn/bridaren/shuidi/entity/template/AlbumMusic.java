/*
 * Describes one piece of album music and stores its state as a compact JSON string. generateInfo
 * writes the title, path and flags, and then either the server id or, when there is none, a nested
 * object holding upload progress. parseInfo reads the same short keys back. musicFile and
 * needDownload choose between the local path and a cache file named from the server id in the
 * music directory.
 */
package cn.bridaren.shuidi.entity.template;

import android.text.TextUtils;

import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.entity.Entity;
import cn.bridaren.shuidi.file.PathManager;

import java.io.File;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumMusic extends Entity {

    /**
     * Short JSON keys shared by generateInfo and parseInfo. Renaming one means info strings stored
     * earlier no longer read back into that field.
     */
    private static final String kKeySelectable = "sl";
    private static final String kKeyPath = "path";
    private static final String kKeyTitle = "title";
    private static final String kKeyServerID = "sid";
    private static final String kKeyIsDefault = "isd";
    private static final String kUploadID = "i";
    private static final String kUploadExpireTime = "et";
    private static final String kUploadOffset = "o";
    private static final String kUploadBlockSize = "b";
    private static final String kUploadKey = "up";
    private static final String kUploadTotalSize = "ts";
    public final int _musicID;
    boolean _selectable;
    String _path;//local path
    String _title;
    long _serverID;//0 no server info.
    boolean _isDefault;
    private String _uploadID;
    private long _uploadExpireTime;
    private int _uploadOffset;
    private int _uploadBlockSize;
    private int _uploadTotalSize;

    /**
     * Because this is a HashSet, registering the same listener twice keeps one entry, and a single
     * unregister removes it.
     */
    private final HashSet<DownloadListener> _downloadListeners = new HashSet<>();

    public AlbumMusic(int albumTemplateID, boolean selectable) {
        _musicID = albumTemplateID;
        _selectable = selectable;
    }

    public AlbumMusic(int id, String info) {
        _musicID = id;
        // Fields absent from info keep their defaults. If info is not valid JSON, every field
        // except the id stays at its default.
        parseInfo(info);
    }

    public AlbumMusic(int id, long serverID) {
        _musicID = id;
        _serverID = serverID;
    }

    public String getTitle() {
        return _title;
    }

    public String generateInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(kKeyTitle, _title);
            obj.put(kKeyPath, _path);
            obj.put(kKeySelectable, _selectable);
            obj.put(kKeyIsDefault, _isDefault);
            // Server id and upload state are exclusive in the output. Once a server id is set,
            // upload progress is not written, and upload progress is written only when an upload
            // id is present.
            if (0 != _serverID) {
                obj.put(kKeyServerID, _serverID);
            } else if (null != _uploadID) {
                JSONObject uploadObj = new JSONObject();
                uploadObj.put(kUploadID, _uploadID);
                uploadObj.put(kUploadExpireTime, _uploadExpireTime);
                uploadObj.put(kUploadOffset, _uploadOffset);
                uploadObj.put(kUploadBlockSize, _uploadBlockSize);
                uploadObj.put(kUploadTotalSize, _uploadTotalSize);
                obj.put(kUploadKey, uploadObj);
            }
        } catch (JSONException e) {
        }
        return obj.toString();
    }

    public void parseInfo(String info) {
        JSONObject obj;
        try {
            obj = new JSONObject(info);
        } catch (JSONException e) {
            return;
        }
        // The null fallback keeps a missing title or path as null instead of an empty string,
        // which is what musicFile and localFileExists test with TextUtils.isEmpty.
        _title = obj.optString(kKeyTitle, null);
        _path = obj.optString(kKeyPath, null);
        _serverID = obj.optInt(kKeyServerID);
        _selectable = obj.optBoolean(kKeySelectable);
        _isDefault = obj.optBoolean(kKeyIsDefault);
        JSONObject uploadObj = obj.optJSONObject(kUploadKey);
        // Without an upload object, the upload fields already on this instance are left as they
        // were.
        if (null != uploadObj) {
            _uploadID = uploadObj.optString(kUploadID);
            _uploadExpireTime = uploadObj.optLong(kUploadExpireTime);
            _uploadOffset = uploadObj.optInt(kUploadOffset);
            _uploadBlockSize = uploadObj.optInt(kUploadBlockSize);
            _uploadTotalSize = uploadObj.optInt(kUploadTotalSize);
        }
    }

    /**
     * Priority order: the local path if set, otherwise null when there is no server id, otherwise
     * the cache file. The returned file may not exist yet.
     */
    public File musicFile() {
        if (!TextUtils.isEmpty(_path)) {
            return new File(_path);
        } else if (0 == _serverID) {
            return null;
        }
        return musicCacheFile();
    }

    public File musicCacheFile() {
        // Server id 42 gives the music dir plus "cache_42.m4a". No separator is inserted between
        // the directory string and the file name.
        return new File(PathManager.instance().musicDir(BaseApplication.getInstances()) + "cache_" + _serverID + ".m4a");
    }

    public boolean localFileExists() {
        return !TextUtils.isEmpty(_path) && new File(_path).exists();
    }

    public int uploadBlockSize() {
        return _uploadBlockSize;
    }

    public boolean needDownload() {
        if (0 != _serverID) {// 有服务器信息时，本地文件或缓存文件不存在则需下载
            return TextUtils.isEmpty(_path) ? !musicCacheFile().exists() : !new File(_path).exists();
        } else {
            // With no server id there is nothing to fetch, so the result is false even when the
            // local file is missing.
            return false;
        }
    }

    public void registerDownloadListener(DownloadListener l) {
        _downloadListeners.add(l);
    }

    public void unregisterDownloadListener(DownloadListener l) {
        _downloadListeners.remove(l);
    }

    public interface DownloadListener {
        void onAlbumMusicDownloadProgressUpdate(int blockSize, int totalSize);

        void onAlbumMusicDownloadFinish(boolean succ);
    }
}
