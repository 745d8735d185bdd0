/*
 * Loads a theme album that is known only by its server id, fetching its detail from the server on
 * first request. query answers at once when data is already present. Otherwise it keeps the latest
 * listener and starts at most one request, whose result fills data and the page list before the
 * listener is told. cancelQuery detaches the request and the listener so that a late reply is
 * ignored.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeAlbumNeedQuery extends ThemeAlbum {
    public final static int errorCode = -1;

    private ThemeAlbumQueryImp queryImp;
    private long id;
    private OnThemeAlbumQueryFinishedListener listener;

    @Override
    protected boolean needCacheComment(){
        return false;
    }

    public interface OnThemeAlbumQueryFinishedListener {
        void onThemeAlbumQueryFinished(boolean succeeded, String errorMessage, int errCode);
    }

    /**
     * Starts with no data; the server id is what the request sends.
     */
    public ThemeAlbumNeedQuery(long serverId) {
        super(null);
        this.id = serverId;
    }

    /**
     * A second call while a request is in flight only replaces the listener.
     */
    public void query(OnThemeAlbumQueryFinishedListener l) {
        if (data != null) {
            l.onThemeAlbumQueryFinished(true, null, 0);
        } else {
            listener = l;
            if (queryImp == null) {
                queryImp = new ThemeAlbumQueryImp();
                queryImp.execute();
            }
        }
    }

    public void cancelQuery() {
        if (queryImp != null) {
            queryImp.cancel();
            queryImp = null;
            listener = null;
        }
    }

    private class ThemeAlbumQueryImp implements HttpTask.Listener {
        private HttpTask task;

        /**
         * Only clears the reference. onTaskFinish then sees a different task and drops the result.
         */
        void cancel() {
            task = null;
        }

        private void execute() {
            if (task != null) {
                task.cancel();
            }
            JSONObject postData = new JSONObject();
            try {
                postData.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(postData);
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("query_theme_detail.php");
            task = new PostTask(url, engine, false, postData, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            // Ignores replies from tasks that are no longer current. On success, id is replaced by
            // the id in the reply and each parsed page is wrapped in a ThemeAlbumPage. In both
            // cases the query object and the listener are cleared, so after a failure the next
            // query starts a new request.
            if (task == this.task) {
                this.task = null;
                if (task.m_result._succ) {
                    JSONObject jsonObject = task.m_result._obj;
                    pages = new ArrayList<>();
                    id = jsonObject.optLong("id");
                    data = ThemeAlbumDataOfServerInfo.createFromJSONObject(jsonObject);
                    int size = data.itemCount();
                    for(int i=0; i!=size; i++)
                        pages.add(new ThemeAlbumPage(data.itemAt(i)));
                    if (listener != null)
                        listener.onThemeAlbumQueryFinished(true, null, task.m_result._errorCode);
                } else {
                    if (listener != null)
                        listener.onThemeAlbumQueryFinished(false, task.m_result.errMsg(), task.m_result._errorCode);
                }
                queryImp = null;
                listener = null;
            }
        }
    }
}
