/*
 * Sends the new names of all albums in kModified status to the server in one POST. On success it
 * sets each of those albums back to kNormal in the database and then tells the listener. When no
 * such album exists, it reports success without sending a request. A failed request reports false
 * and leaves the statuses unchanged, so a later run sends the same albums again.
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

class ModifyAlbumPushImp implements HttpTask.Listener{

    /**
     * These are the albums in the request that is in flight; onTaskFinish updates exactly this
     * list, so execute must fill it before the response arrives.
     */
    ArrayList<ThemeAlbumDataImp> albums;
    ModifyAlbumPushImp(OnModifyAlbumFinishedListener l) {
        listener = l;
    }
    HttpTask task;
    public void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    OnModifyAlbumFinishedListener listener;
    public interface OnModifyAlbumFinishedListener {
        void onModifyAlbumFinished(boolean succ);
    }
    void execute() {
        albums = TableThemeAlbum.queryByStatus(ShuiDi.instance().getDB(), Status.kModified.toInt());
        if (albums == null || albums.isEmpty()) {
            LogEx.v("not find modify album");
            listener.onModifyAlbumFinished(true);
            return;
        }
        LogEx.v("find modify album");
        JSONObject object = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            for (ThemeAlbumDataImp album : albums) {
                // Each item pairs the album's server id with its current name.
                JSONObject item = new JSONObject();
                item.put("id", album.getId());
                item.put("name", album.getName());
                items.put(item);
            }
            object.put("items", items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Header info is added to the body only after the items have been built.
        ServerConfig.fillHeaderInfo(object);
        HttpEngine ht = ShuiDi.instance().getHttpEngine();
        String url = ServerConfig.urlWithSuffix("modify_theme_albums.php");
        task = new PostTask(url, ht, false, object, this);
        task.execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.m_result._succ) {
            for (ThemeAlbumDataImp album : albums) {
                TableThemeAlbum.udateStatusByDbId(ShuiDi.instance().getDB(), album.getDbId(), Status.kNormal.toInt());
            }
            listener.onModifyAlbumFinished(true);
        }
        else {
            listener.onModifyAlbumFinished(false);
        }
    }
}
