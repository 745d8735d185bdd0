/*
 * Keeps the album music list: every track loaded from the album_music table, plus the selectable
 * subset the UI reaches by index, sorted by music id at startup. update fetches the server's
 * default music list and replaces the default entries in the selectable list. Local tracks are
 * copied, saved and then uploaded one at a time through a chain of three network steps: upload id,
 * block upload, add file. Each step's task is held in a field and routed back through the shared
 * onTaskFinish. When a track gets its server id, the album manager is asked to submit albums and
 * the next track without a server id is uploaded.
 */
package cn.bridaren.shuidi.background.data.album;

import android.database.Cursor;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.netlib.ResumableUploader;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumMusicManager implements IAlbumMusicManager, HttpTask.Listener, ResumableUploader.ProgressListener {

    private static final int kVersion = 0;

    /**
     * Non-null while a list request is in flight; update checks it so that a second request is
     * never started.
     */
    private GetAlbumMusicListImpl getAlbumMusicListImpl;

    private class GetAlbumMusicListImpl implements HttpTask.Listener {
        private HttpTask task;

        public void execute() {
            JSONObject obj = new JSONObject();
            ServerConfig.fillHeaderInfo(obj);
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("get_album_music_list.php");
            task = new PostTask(url, engine, false, obj, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            // Cleared first so that a later update call can start a new request.
            AlbumMusicManager.this.getAlbumMusicListImpl = null;
            if (task.m_result._succ) {
                JSONArray array = task.m_result._obj.optJSONArray("musics");
                // Default musics are removed only when the request succeeds and are then re-added
                // from the response, so a failed request keeps the previous list.
                clearDefaultMusics();
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject o = array.optJSONObject(i);
                    if (o == null)
                        return;

                    long id = o.optLong("id");
                    String title = o.optString("title");
                    addServerMusic(id, title);
                }
            }

            // The listener gets the success flag and error message on both success and failure.
            if (AlbumMusicManager.this.listener != null) {
                AlbumMusicManager.this.listener.onUpdateMusicListFinished(task.m_result._succ, task.m_result.errMsg());
            }
        }

        private void clearDefaultMusics() {
            ArrayList<AlbumMusic> defaultMusics = new ArrayList<AlbumMusic>();
            for(AlbumMusic m : _selectableMusics){
                if(m._isDefault)
                    defaultMusics.add(m);
            }
            _selectableMusics.removeAll(defaultMusics);
        }

    }

    /**
     * newUserMusicID pre-increments from this floor, so the first id issued on an empty table is
     * 10001.
     */
    private static final int kMinUserMusicID = 10000;
    private int _maxUserMusicID = kMinUserMusicID;
    /**
     * _allMusics holds every known track, including server-only tracks made by musicIDWithServerID
     * that are not selectable. _selectableMusics is the subset that the index-based accessors
     * read.
     */
    private final ArrayList<AlbumMusic> _allMusics = new ArrayList<AlbumMusic>();
    private final ArrayList<AlbumMusic> _selectableMusics = new ArrayList<AlbumMusic>();

    public AlbumMusicManager(){
        loadFromDB();
        selectableUserMusics();
    }

    private void loadFromDB(){
        final String[] columns = {"_id", "info"};
        Cursor c = ShuiDi.instance().getDB().query("album_music", columns, null, null, null, null, null);
        while (c.moveToNext()) {
            int id = c.getInt(0);
            String info = c.getString(1);

            // Raising the counter to the largest stored id keeps newly issued ids from colliding
            // with existing rows.
            _maxUserMusicID = Math.max(_maxUserMusicID, id);

            AlbumMusic m = new AlbumMusic(id, info);
            _allMusics.add(m);
            if(m._selectable)
                _selectableMusics.add(m);
        }
        c.close();
    }


    /**
     * Only sorts, ascending by music id. Entries appended later by addLocalMusic or addServerMusic
     * are not re-sorted.
     */
    private void selectableUserMusics(){
        Collections.sort(_selectableMusics, new Comparator<AlbumMusic>() {
            @Override
            public int compare(AlbumMusic lhs, AlbumMusic rhs) {
                return lhs._musicID == rhs._musicID ? 0 : (lhs._musicID < rhs._musicID ? -1 : 1);
            }
        });
    }

    private UpdateMusicListListener listener;

    @Override
    public void setUpdateMusicListListener(UpdateMusicListListener listener) {
        this.listener = listener;
    }

    @Override
    public void update() {
        if(getAlbumMusicListImpl == null){
            getAlbumMusicListImpl = new GetAlbumMusicListImpl();
            getAlbumMusicListImpl.execute();
        }
    }

    @Override
    public int musicCount() {
        return _selectableMusics.size();
    }

    /**
     * An out-of-range index yields null, which the two public accessors turn into 0 and null.
     */
    private AlbumMusic musicAtIndex(int index){
        return (index >= 0 && index < _selectableMusics.size()) ? _selectableMusics.get(index) : null;
    }

    @Override
    public int musicIDAtIndex(int index) {
        AlbumMusic m = musicAtIndex(index);
        return m == null ? 0 : m._musicID;
    }

    @Override
    public String musicTitleAtIndex(int index) {
        AlbumMusic m = musicAtIndex(index);
        return m == null ? null : m._title;
    }

    /**
     * Searches all tracks, not only selectable ones. An id of 0 means no music and returns null.
     */
    @Override
    public AlbumMusic musicWithID(int musicId) {
        AlbumMusic ret = null;
        if(0 != musicId){
            for(AlbumMusic m : _allMusics){
                if(m._musicID == musicId){
                    ret = m;
                    break;
                }
            }
        }
        return ret;
    }

    public File musicFileWithID(int musicID){
        AlbumMusic m = musicWithID(musicID);
        return m == null ? null : m.musicFile();
    }

    /**
     * Pre-increment makes each returned id larger than any id loaded or issued before it.
     */
    int newUserMusicID(){
        return ++_maxUserMusicID;
    }

    /**
     * Returns 0 for null arguments. A selectable track with the same title and the same file size
     * counts as a duplicate, and its id is returned. Otherwise the file is copied, the new track
     * is saved and added to both lists, and an upload is attempted.
     */
    @Override
    public int addLocalMusic(final String title, final String path) {

        if(title == null || path == null)
            return 0;

        for(AlbumMusic m : _selectableMusics){
           // server musics have no local path to compare against
           if( title.equals(m._title) && m._path != null){
               File file = new File(path);
               File targetFile = new File(m._path);
               if(file.length() == targetFile.length())
                   return m._musicID;
           }
        }

        int musicID = newUserMusicID();

        AlbumMusic m = new AlbumMusic(musicID, true);
        m._title = title;
        m.copyMusicFromPath(path);

        m.saveToDB();
        _allMusics.add(m);
        _selectableMusics.add(m);

        tryUpload();

        return musicID;
    }

    /**
     * Returns the local track for a server id, or creates and saves a non-selectable server-only
     * track. Each server id therefore maps to one stable local id for later lookups and downloads.
     */
    public int musicIDWithServerID(long serverID) {
        for (AlbumMusic m : _allMusics) {
            if (m._serverID == serverID)
                return m._musicID;
        }

        int musicID = newUserMusicID();
        AlbumMusic m = new AlbumMusic(musicID, serverID);
        m.saveToDB();
        _allMusics.add(m);
        return musicID;
    }

    /**
     * Upload state: _uploadingMusic is the track in progress. Each step's task field is cleared in
     * onTaskFinish before the next step starts, and isUploading reads all three fields.
     */
    AlbumMusic _uploadingMusic;
    HttpTask _uploadIDTask;
    ResumableUploader _resumableUploader;
    HttpTask _addFileTask;

    private boolean isUploading() {
        return _uploadIDTask != null || _resumableUploader != null || _addFileTask != null;
    }

    /**
     * Picks the first selectable track that has no server id and whose local file exists. It does
     * nothing while any step is running, so uploads run one at a time.
     */
    public void tryUpload() {
        if (!isUploading()) {
            for (AlbumMusic m : _selectableMusics) {
                if (0 == m._serverID && m.localFileExists()) {
                    _uploadingMusic = m;
                    doUpload();
                    break;
                }
            }
        }
    }

    /**
     * Counts upload-id retries for the current track; doUpload resets it.
     */
    int _requestUploadIDRetryTimes;

    private void doUpload() {
        _requestUploadIDRetryTimes = 0;
        requestUploadID();
    }

    /**
     * A null task means the saved upload id is still valid, so the chain resumes directly at block
     * upload.
     */
    private void requestUploadID() {
        _uploadIDTask = _uploadingMusic.resumableUploadIDTaskWithListener(this);
        if (_uploadIDTask != null)
            _uploadIDTask.execute();
        else
            resumableUpload();
    }

    /**
     * Allows one retry per doUpload. The counter reaches 1 on the first retry and 2 on the second;
     * the second is refused, and the chain stays stopped until the next tryUpload.
     */
    private void retryRequestUploadID() {
        _requestUploadIDRetryTimes += 1;
        if (_requestUploadIDRetryTimes <= 1)
            requestUploadID();
    }

    /**
     * A null uploader means the offset already equals the total size, so the chain skips to
     * registering the file.
     */
    private void resumableUpload() {
        _resumableUploader = _uploadingMusic.resumableUploaderWithListener(this);
        if (_resumableUploader != null) {
            _resumableUploader.setBlockSize(_uploadingMusic.uploadBlockSize());
            _resumableUploader.setProgressListener(this);
            _resumableUploader.execute();
        }
        else
            addFileToServer();
    }


    private void addFileToServer() {
        _addFileTask = _uploadingMusic.addFileRequestWithListener(this);
        _addFileTask.execute();
    }

    /**
     * Matches the finished task by identity against the three step fields. Each field is cleared
     * before its handler runs, so isUploading turns false unless the handler starts the next step.
     */
    @Override
    public void onTaskFinish(HttpTask task) {
        if (_uploadIDTask == task) {
            _uploadIDTask = null;
            handleUploadIDTaskFinish(task.m_result);
        } else if(_resumableUploader == task){
            _resumableUploader = null;
            handleResumableUploadFinish(task.m_result);
        }
        else if(_addFileTask == task){
            _addFileTask  = null;
            handleAddFileTaskFinish(task.m_result);
        }
    }

    /**
     * On success the id, lifetime and block size are saved on the track and block upload starts.
     * On failure the chain ends without a retry.
     */
    private void handleUploadIDTaskFinish(HttpEngine.Result result) {
        if (result._succ) {
            JSONObject obj = result._obj;
            String uploadID = obj.optString("id");
            int expireSeconds = obj.optInt("expire");
            int blockSize = obj.optInt("blocksize");
            _uploadingMusic.setUploadInfo(uploadID, expireSeconds, blockSize);
            resumableUpload();
        }
    }

    /**
     * Only error code -4 discards the upload id and requests a new one; any other failure ends the
     * chain.
     */
    private void handleResumableUploadFinish(HttpEngine.Result result) {
        if (result._succ)
            addFileToServer();
        else if (-4 == result._errorCode) {
            _uploadingMusic.clearUploadInfo();
            retryRequestUploadID();
        }
    }

    /**
     * A failure with a nonzero error code restarts from a new upload id, while error code 0 ends
     * the chain. On success, a nonzero server id is stored, albums are submitted and the next
     * pending track is uploaded. A zero id ends the chain.
     */
    private void handleAddFileTaskFinish(HttpEngine.Result result) {
        if (!result._succ) {
            if(result._errorCode != 0){
                _uploadingMusic.clearUploadInfo();
                retryRequestUploadID();
            }
        } else {
            JSONObject obj = result._obj;
            long serverID = obj.optLong("id");
            if (0 != serverID) {
                _uploadingMusic.setServerID(serverID);
                ShuiDi.instance().getAlbumManager().trySubmitAlbumToServer();
                tryUpload();
            }
        }
    }

    /**
     * Saves each new offset to the database, so a later run resumes from the last reported offset.
     */
    @Override
    public void onUploadOffsetChanged(ResumableUploader uploader) {
        if (_resumableUploader == uploader) {
            _uploadingMusic.setUploadOffset(uploader.offset());
        }
    }

    /**
     * Finds a track by server id or creates one with a fresh local id. It then marks the track
     * selectable and default, which lets clearDefaultMusics remove it on the next list refresh.
     */
    @Override
    public void addServerMusic(long musicId, String musicTitle) {
        AlbumMusic am = null;
        int id = 0;
        for(AlbumMusic amm : _allMusics){
            if(amm._serverID == musicId) {
                am = amm;
                break;
            }
        }
        id = newUserMusicID();
        if(am == null) {
            am = new AlbumMusic(id, musicId);
            _allMusics.add(am);
        }

        am._title = musicTitle;
        am._selectable = true;
        am._isDefault = true;

        am.saveToDB();
        _selectableMusics.add(am);
    }
}
