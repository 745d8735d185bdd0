/*
 * Pulls theme album changes from the server one family at a time. doPull copies the family ids
 * into a sorted set and walks them with an iterator. Each step posts fid and the stored update_t
 * for that family. onTaskFinish stores the returned update_t, writes every item through
 * ThemeAlbumDataImp.saveServerInfoToDb in one transaction, and then calls pull for the next
 * family. The listener hears true once the iterator is exhausted. A failed request only skips that
 * family.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import android.database.sqlite.SQLiteDatabase;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UpdateTPerference;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 绘本相关数据pull */
class ThemeAlbumPull {

    private OnThemeAlbumPullFinishedListener l;
    private SortedSet<Long> familyIds;
    private Iterator<Long> iterator;
    private PullOnFamilyThemeAlbumImp pullOnFamilyThemeAlbumImp;

    ThemeAlbumPull(OnThemeAlbumPullFinishedListener l) {
        this.l = l;
        this.pullOnFamilyThemeAlbumImp = new PullOnFamilyThemeAlbumImp();
    }

    public void cancel() {
        pullOnFamilyThemeAlbumImp.cancel();
    }

    /** 从服务器拉取各家庭绘本相关数据 */
    public boolean doPull() {

        // The TreeSet visits families in ascending id order and holds each id once.
        familyIds = new TreeSet<Long>(ShuiDi.instance().
                getChildManager().allFamily());
        this.iterator = familyIds.iterator();
        pull();
        return true;
    }

    private void pull() {

        // With no families left, or none at all, the listener is called at once, inside the same
        // call chain.
        if (!iterator.hasNext()) {
            l.onThemeAlbumPullFinished(true);
        } else {
            Long familyId = iterator.next();
            pullOnFamilyThemeAlbumImp.execute(familyId.longValue());
        }
    }

    private class PullOnFamilyThemeAlbumImp implements HttpTask.Listener {

        private long familyId;
        private HttpTask task;

        /**
         * Drops the request in flight.
         */
        public void cancel() {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }

        public void execute(long familyId) {
            this.familyId = familyId;
            // The stored time is kept per family under the "theme_album" key, and saved again
            // after each successful response.
            long updateT = UpdateTPerference.getUpdateT(familyId, "theme_album");
            JSONObject object = new JSONObject();
            try {
                object.put("fid", familyId);
                object.put("update_t", updateT);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(object);
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("update_theme_albums.php");
            task = new PostTask(url, engine, false, object, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            this.task = null;
            if (task.m_result._succ) {
                JSONObject resData = task.m_result._obj;

                // update_t defaults to 0 when missing, and is saved even when the response has no
                // items.
                long update_t = resData.optLong("update_t", 0l);
                UpdateTPerference.saveUpdateT(familyId, "theme_album", update_t);

                if (resData.has("items")) {
                    JSONArray jsonItems = resData.optJSONArray("items");

                    int size = jsonItems.length();
                    SQLiteDatabase db = ShuiDi.instance().getDB();
                    // All items for one family are written in a single transaction.
                    db.beginTransaction();
                    for (int i = 0; i != size; ++i) {
                        JSONObject item = jsonItems.optJSONObject(i);
                        ThemeAlbumDataImp.saveServerInfoToDb(item, familyId);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            }
            // Moves to the next family whether or not this request succeeded.
            pull();
        }
    }

    /** 绘本数据拉取完成回调接口 */
    public interface OnThemeAlbumPullFinishedListener {

        /** 完成 */
        void onThemeAlbumPullFinished(boolean succeed);
    }
}
