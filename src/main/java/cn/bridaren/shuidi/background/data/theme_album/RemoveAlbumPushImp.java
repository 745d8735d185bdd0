/*
 * Deletes albums marked kRemoved from the server with one POST carrying their ids, and on success
 * removes their rows from the local database. When there is nothing to remove, it reports true
 * without sending a request. A failed request reports false and keeps the rows, so they are sent
 * again on a later run.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RemoveAlbumPushImp implements HttpTask.Listener {

    /**
     * These are the albums in the request that is in flight; onTaskFinish deletes exactly these
     * rows.
     */
    ArrayList<ThemeAlbumDataImp> albums;

    public interface OnRemoveAlbumPushFinishedListener {
        void onRemoveAlbumPushFinished(boolean succ);
    }
    OnRemoveAlbumPushFinishedListener listener;
    RemoveAlbumPushImp(OnRemoveAlbumPushFinishedListener l) {
        listener = l;
    }
    HttpTask task;
    public void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
    void execute() {
        albums = TableThemeAlbum.queryByStatus(ShuiDi.instance().getDB(), Status.kRemoved.toInt());
        if (albums == null || albums.isEmpty()) {
            listener.onRemoveAlbumPushFinished(true);
        }
        else {
            LogEx.v("find removeed album try push");
            JSONObject object = new JSONObject();
            try {
                JSONArray ids = new JSONArray();
                for (ThemeAlbumDataImp album : albums) {
                    // The body lists server ids, for example ids [12,15].
                    ids.put(album.getId());
                }
                object.put("ids", ids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ServerConfig.fillHeaderInfo(object);
            HttpEngine ht = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("delete_theme_albums.php");
            task = new PostTask(url, ht, false, object, this);
            task.execute();
        }
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.m_result._succ) {
            // Local rows are deleted only after the server has confirmed the deletion.
            for (ThemeAlbumDataImp album : albums) {
                TableThemeAlbum.removeByDbId(ShuiDi.instance().getDB(), album.getDbId());
            }
            listener.onRemoveAlbumPushFinished(true);
        }
        else {
            listener.onRemoveAlbumPushFinished(false);
        }
    }
}
