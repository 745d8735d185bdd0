/*
 * Represents a media item known only by its server id and fetches its type and taken time from the
 * server in one POST request. query() creates a fresh request helper whose callback writes those
 * fields back into this object and then reports to the caller's listener. cancelQuery() cancels
 * only the latest helper's request.
 */
package cn.bridaren.shuidi.background.data.media;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.friend.FriendMedia;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaNeedQuery extends FriendMedia {

    public static final int errorCode = -1;

    public interface MediaQueryListener {
        public void onMediaQueryFinished(boolean succ, String errMsg, int errorCode);
    }

    /**
     * Zeros go to the other two constructor arguments; query() later sets _type and _takeTime.
     */
    public MediaNeedQuery(long mediaServerId) {
        super(mediaServerId, 0, 0);
    }

    private class QueryImp implements HttpTask.Listener {
        private MediaQueryListener l;

        QueryImp(MediaQueryListener l) {
            this.l = l;
        }

        private HttpTask task;

        private void cancel() {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }

        /**
         * Sends this item's server id plus the header fields added by ServerConfig; a
         * JSONException on put is only printed.
         */
        private void execute() {
            JSONObject posData = new JSONObject();
            try {
                posData.put("id", _serverId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ServerConfig.fillHeaderInfo(posData);

            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            task = new PostTask(ServerConfig.urlWithSuffix("query_media_info.php"), engine, false, posData, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            // Ignores callbacks from a task this helper no longer tracks, such as one cleared by
            // cancel().
            if (task == this.task) {
                if (task.m_result._succ) {
                    JSONObject obj = task.m_result._obj;
                    obj.optLong("i");
                    int type = obj.optInt("ty");
                    // ct is read as seconds and turned into milliseconds, so 1700 becomes 1700000.
                    long takenTime = obj.optLong("ct") * 1000;
                    MediaNeedQuery.this._type = type;
                    MediaNeedQuery.this._takeTime = takenTime;
                    l.onMediaQueryFinished(true, null, task.m_result._errorCode);
                } else {
                    l.onMediaQueryFinished(false, task.m_result.errMsg(), task.m_result._errorCode);

                }
            }
        }
    }

    private QueryImp queryImp;

    public void query(MediaQueryListener l) {
        queryImp = new QueryImp(l);
        queryImp.execute();
    }

    public void cancelQuery() {
        if (queryImp != null) {
            queryImp.cancel();
            queryImp = null;
        }
    }
}
