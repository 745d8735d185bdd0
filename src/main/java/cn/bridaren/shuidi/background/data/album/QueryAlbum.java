/*
 * Album loaded from the server by id. query() posts the id to query_album_detail.php, and a
 * successful reply is parsed into the title, publish time, cover, template, music and frames.
 * Media server ids from every frame are gathered in order into one list. That list supplies the
 * fallback cover and feeds the AlbumDownloader, which fetches cached mid-size photos plus the
 * music for playback. Only one query runs at a time, and its outcome goes to the listener most
 * recently passed to query(). The album is not editable or shareable, and has no author, thumbnail
 * or cover URL.
 */
package cn.bridaren.shuidi.background.data.album;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.FileBuilder;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryAlbum extends IAlbum {
    public static final int errorCode = -1;

    private long serverId;
    private int _musicID;
    /**
     * 0 means no cover; getCoverId then falls back to the first media id.
     */
    private long _coverServerID = 0;
    private String title;
    private long publishTime;

    private AlbumDownloader _downloader;
    private final ArrayList<QueryAlbumFrame> albumFrames = new ArrayList<>();
    private final ArrayList<Long> _mediaServerIDs = new ArrayList<>();

    public QueryAlbum(long serverId) {
        this.serverId = serverId;
    }

    @Override
    protected boolean needCacheComment() {
        return false;
    }

    @Override
    protected long getCoverId() {
        // Example: cover 0 and media ids [51, 52] gives 51, which is then cached in the field.
        // With no media the result stays 0, and cover() returns null.
        if (_coverServerID == 0 && _mediaServerIDs.size() > 0) {
            _coverServerID = _mediaServerIDs.get(0);
        }
        return _coverServerID;
    }

    @Override
    protected long srcId() {
        return serverId;
    }

    public interface OnAlbumQueriedFinishedListener{
        void OnAlbumQueriedFinished(boolean succ, String path, int errCode);
    }

    /**
     * Replaced on every query() call and cleared by cancelQuery(); a null listener means the
     * result is dropped.
     */
    OnAlbumQueriedFinishedListener l;
    FriendSignalDynamicAlbumQuerierImp queryImp;

    /**
     * If a query is already running, only the listener is swapped, so the later caller gets the
     * result and the earlier one gets nothing.
     */
    public void query(OnAlbumQueriedFinishedListener l) {
        this.l = l;

        if (queryImp == null) {
            queryImp = new FriendSignalDynamicAlbumQuerierImp();
            queryImp.execute();
        }
    }

    public void cancelQuery() {
        // Cancels the request and drops both the querier and the listener, so no callback is
        // delivered afterwards.
        if (queryImp != null) {
            queryImp.cancel();
            queryImp = null;
            l = null;
        }
    }

    private class FriendSignalDynamicAlbumQuerierImp implements HttpTask.Listener {
        private HttpTask task;

        private void execute() {
            if (task != null) {
                task.cancel();
            }

            JSONObject postData = new JSONObject();
            try {
                postData.put("id", serverId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // ServerConfig adds its header info to the same JSON body before it is posted.
            ServerConfig.fillHeaderInfo(postData);
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("query_album_detail.php");
            // This object is the task listener, so the reply arrives in onTaskFinish.
            task = new PostTask(url, engine, false, postData, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            // queryImp is cleared before the listener runs, so a listener that calls query() again
            // starts a fresh request.
            queryImp = null;
            this.task = null;

            // Parsing happens before the callback so the listener sees updated fields; the path
            // argument is null on success and carries the error message on failure.
            if (task.m_result._succ) {
                JSONObject resObject = task.m_result._obj;
                parseInfo(resObject);
                if (l != null) {
                    l.OnAlbumQueriedFinished(task.m_result._succ
                            , null , task.m_result._errorCode);
                }
            } else if (l != null) {
                l.OnAlbumQueriedFinished(false, task.m_result.errMsg(),
                        task.m_result._errorCode);
            }
        }

        private void cancel() {
            if (task != null) {
                task.cancel();
            }
        }
    }

    public void parseInfo(JSONObject jsonObject) {
        // "ct" is scaled by 1000, e.g. 12 becomes 12000; it is 0 when missing.
        publishTime = jsonObject.optLong("ct", 0) * 1000;
        title = jsonObject.optString("title", null);
        // 0 when absent, which leaves getCoverId to pick the first media id.
        _coverServerID = jsonObject.optInt("cover", 0);

        _templateId = jsonObject.optLong("tpl_id");
        long musicServerID = jsonObject.optLong("music");
        // The server music id is mapped to the local music id used by getMusicId and
        // getDownloader.
        _musicID = ShuiDi.instance().getAlbumMusicManager().musicIDWithServerID(musicServerID);

        // Both lists are cleared so that parsing again replaces the old content instead of
        // appending to it.
        _mediaServerIDs.clear();
        albumFrames.clear();
        JSONArray frames = jsonObject.optJSONArray("frames");
        // Example: frames [{ids:[1,2]},{ids:[3]}] give media ids [1,2,3] and two frames; entries
        // that are not JSON objects are skipped.
        if (frames != null) {
            for (int i = 0; i < frames.length(); i++) {
                JSONObject frameObject = frames.optJSONObject(i);
                if (frameObject != null) {
                    JSONArray ids = frameObject.optJSONArray("ids");
                    // A frame without "ids" adds no media ids but still becomes a frame.
                    for (int j = 0; ids != null && j < ids.length(); j++) {
                        long id = ids.optLong(j);
                        _mediaServerIDs.add(id);
                    }

                    QueryAlbumFrame frame = new QueryAlbumFrame(frameObject);
                    albumFrames.add(frame);
                }
            }
        }
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public String getAuthor() {
        return null;
    }

    @Override
    public long getPublishTime() {
        return publishTime;
    }

    @Override
    public ArrayList<IAlbumFrame> frames() {
        // Returns a new list each call, so callers who change it do not change albumFrames.
        ArrayList<IAlbumFrame> frames = new ArrayList<>();
        for (QueryAlbumFrame frame : albumFrames) {
            frames.add(frame);
        }
        return frames;
    }

    @Override
    public boolean isReadyToPlay() {
        // The answer comes from a fresh downloader; any running download is kept and stays the
        // current downloader.
        AlbumDownloader running = _downloader;
        // With the field nulled, getDownloader builds a fresh downloader from the current media
        // ids and music.
        _downloader = null;
        boolean ready = getDownloader().isDownloadFinish();
        // When no download was running, the fresh downloader stays cached and a later preparePlay
        // reuses it.
        if (running != null) {
            _downloader = running;
        }
        return ready;
    }

    /**
     * Built lazily from the media ids in order and the looked-up music, then kept until
     * cancelPreparePlay clears it.
     */
    private AlbumDownloader getDownloader() {
        if (_downloader == null) {
            ArrayList<IFile> images = new ArrayList<>();
            for (Long mediaServerID : _mediaServerIDs) {
                IFile image = createImageWithMediaServerID(mediaServerID);
                images.add(image);
            }
            AlbumMusic music = ShuiDi.instance().getAlbumMusicManager().musicWithID(_musicID);
            _downloader = new AlbumDownloader(images, music);
        }
        return _downloader;
    }

    private IFile createImageWithMediaServerID(long mediaServerID) {
        return FileBuilder.buildCacheMidPhotoFile(mediaServerID);
    }

    @Override
    public void preparePlay(AlbumPreparePlayListener l) {
        // Repeated calls drive the same cached downloader rather than starting a new one.
        getDownloader().download(l);
    }

    @Override
    public void cancelPreparePlay() {
        if (_downloader != null) {
            // The downloader is cancelled and dropped, so the next preparePlay rebuilds it from
            // the current data.
            _downloader.cancel();
            _downloader = null;
        }
    }

    @Override
    public IThumbnail thumbnail() {
        return null;
    }

    @Override
    public IFile cover() {
        long mediaServerID = getCoverId();
        // An id of 0 or less gives no cover file.
        return mediaServerID > 0 ? createImageWithMediaServerID(mediaServerID) : null;
    }

    @Override
    public String coverUrl() {
        return null;
    }

    @Override
    public int getMusicId() {
        return _musicID;
    }

    @Override
    public long getTemplateId() {
        return _templateId;
    }

    @Override
    public DAlbumTemplate getTemplate() {
        // The template is looked up by id on each call, not cached.
        return ShuiDi.instance().getDAlbumsTemplateManager().getDATemplateById(_templateId);
    }

    @Override
    public boolean canShare() {
        return false;
    }

    /**
     * Does nothing and never calls the listener, consistent with canShare() returning false.
     */
    @Override
    public void prepareShare(AlbumPrepareShareListener l) {
    }

    @Override
    public void cancelPrepareShare() {
    }
}
