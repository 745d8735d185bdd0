/*
 * Requests a share URL for an album from the server and passes it to an AlbumPrepareShareListener.
 * Only one request is active at a time: prepareShare cancels the previous one first, and
 * onTaskFinish ignores any task other than the current one.
 */
package cn.bridaren.shuidi.background.data.album;

import android.text.TextUtils;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumShareHelper implements HttpTask.Listener {

    private IAlbum.AlbumPrepareShareListener _prepareShareListener;
    private HttpTask _prepareShareTask;
    private JSONObject _album;

    /**
     * An album whose tpl_id is missing or 0 goes to share_album.php, and any other value goes to
     * share_album_tpl.php. The album JSON and the server id are sent along with the shared header
     * fields.
     */
    public void prepareShare(JSONObject album, IAlbum.AlbumPrepareShareListener prepareShareListener, long serverID) {
        cancel();

        _album = album;
        _prepareShareListener = prepareShareListener;

        JSONObject obj = new JSONObject();
        try {
            obj.put("album", album);
            obj.put("id", serverID);
        } catch (JSONException e) {
        }

        ServerConfig.fillHeaderInfo(obj);

        String url;
        if(album.optInt("tpl_id") == 0)
            url = ServerConfig.urlWithSuffix("share_album.php");
        else
            url = ServerConfig.urlWithSuffix("share_album_tpl.php");

        HttpEngine engine = ShuiDi.instance().getHttpEngine();
        _prepareShareTask = new PostTask(url, engine, false, obj, this);
        _prepareShareTask.execute();
    }

    /**
     * Clearing the listener means a cancelled request never reaches its caller.
     */
    public void cancel() {
        _prepareShareListener = null;
        if (_prepareShareTask != null) {
            _prepareShareTask.cancel();
            _prepareShareTask = null;
        }
    }


    @Override
    public void onTaskFinish(HttpTask task) {
        if (_prepareShareTask == task) {
            _prepareShareTask = null;
            JSONObject obj = task.m_result._obj;
            String shareUrl = obj.optString("url");
            LogEx.i("shareUrl: " + shareUrl);
            notifyAlbumPrepareShareFinish(shareUrl);
        }
    }

    /**
     * Success is judged only by a non-empty URL, so a response without a "url" key reports failure
     * with an empty string.
     */
    private void notifyAlbumPrepareShareFinish(String shareUrl) {
        if (_prepareShareListener != null)
            _prepareShareListener.albumPrepareShareFinish(!TextUtils.isEmpty(shareUrl), shareUrl);
    }
}
