/*
 * Creates new theme albums on the server, one album per request. execute takes the first album in
 * kNew status and posts its family id, name, type, the id of the family's first child and an
 * optional template id. On success it stores the returned server id, marks the album kNormal,
 * reports sharing when that is enabled, copies the server id onto the album's pages, and runs
 * execute again. The loop ends with true when no new album remains, or with false on the first
 * failure.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class NewThemeAlbumPush implements HttpTask.Listener{
    public interface OnNewThemeAlbumPushedListener {
        void onNewThemeAlbumPushed(boolean res);
    }
    OnNewThemeAlbumPushedListener listener;
    NewThemeAlbumPush(OnNewThemeAlbumPushedListener l) {
        listener = l;
    }
    private HttpTask task;
    public void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
    /**
     * This is the album in the request that is in flight; onTaskFinish updates it with the
     * server's answer.
     */
    private ThemeAlbumDataImp albumData;
    void execute() {
        if (!tryPushOneAlbum()) {
            listener.onNewThemeAlbumPushed(true);
        }
    }

    boolean tryPushOneAlbum() {
        boolean pushed = false;
        ArrayList<ThemeAlbumDataImp> newAlbums = TableThemeAlbum.queryByStatus(ShuiDi.instance().getDB(), Status.kNew.toInt());
        if (newAlbums == null || newAlbums.isEmpty()) {
            LogEx.v("not find new theme album, return");
        }
        else {
            LogEx.v("find new theme album");
            albumData = newAlbums.get(0);
            JSONObject object = new JSONObject();
            try {
                object.put("fid",albumData.familyId);
                object.put("name", albumData.getName());
                object.put("type", albumData.getType());
                List<ChildInfo> childs = ShuiDi.instance().getChildManagerImp().childForFamily(albumData.familyId);
                // Only the first child of the family is sent, as mid.
                object.put("mid", childs.get(0).childId());

                // A templateId of -1 means the album has no template, so tpl_id is left out.
                if (albumData.templateId != -1) {
                    object.put("tpl_id", albumData.templateId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ServerConfig.fillHeaderInfo(object);
            HttpEngine ht = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("create_theme_album.php");
            task = new PostTask(url, ht, false, object, this);
            task.execute();
            pushed = true;
        }
        return pushed;
    }
    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.m_result._succ) {
            long albumServerId = task.m_result._obj.optLong("id");
            albumData.setServerId(albumServerId);
            albumData.setStatus(Status.kNormal);
            albumData.saveToDb();
            if (albumData.sharedToShow()) {
                albumData.reportShareToBabyShow();
            }

            // Pages that were stored before the album had a server id are found by the album's db
            // id and given the new server id, which NewPagePushImp later sends as tid.
            TableThemeAlbumPage.setAlbumServerIdByAlbumDbId(ShuiDi.instance().getDB(), albumData.getDbId(), albumServerId);
            // The album is now kNormal, so the re-query moves on to the next new album.
            execute();
        }
        else {
            listener.onNewThemeAlbumPushed(false);
        }
    }
}
