/*
 * A group that is known at first only by its server id, with its info and media fetched on demand.
 * query cancels any earlier request and posts the id as "gno". A response from the current task
 * replaces info and rebuilds _medias as FriendMedia built from the "medias" array, then calls the
 * listener. Comments are not cached for this kind of group.
 */
package cn.bridaren.shuidi.background.data.media.group;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.friend.FriendMedia;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaGroupNeedQuery extends MediaGroup{
    public interface MediaGroupQueryListener{
        public void onMediaGroupQueryFinished(boolean succ, String errMsg);
    }
    private QueryImp queryImp;

    /**
     * info starts with only the server id, which execute reads to build the request.
     */
    public MediaGroupNeedQuery(long serverId) {
        super(new MediaGroupInfo(serverId));
    }

    @Override
    protected boolean needCacheComment() {
        return false;
    }
    /**
     * Starting a new query cancels and replaces the earlier one, so the older task's result is
     * ignored by the task check.
     */
    public void query(MediaGroupQueryListener l) {
        cancelQuery();
        queryImp = new QueryImp(l);
        queryImp.execute();
    }
    /**
     * Does nothing when idle. Otherwise it cancels the task and drops the QueryImp, so that
     * query's listener is never called.
     */
    public void cancelQuery() {
        if (queryImp != null) {
            queryImp.cancel();
            queryImp = null;
        }
    }
    private class QueryImp implements HttpTask.Listener{
        private HttpTask task;
        MediaGroupQueryListener l;
        QueryImp(MediaGroupQueryListener l) {
            this.l = l;
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            // cancel sets this.task to null, so a callback from a cancelled or replaced task fails
            // this check and is ignored.
            if (task == this.task) {
                if (task.m_result._succ) {
                    JSONObject resData = task.m_result._obj;
                    // info is replaced only on success, and _medias is cleared only on that path,
                    // so a failed query leaves the earlier data in place.
                    info = new MediaGroupInfo(resData);
                    JSONArray jsonMedias = resData.optJSONArray("medias");
                    int size = jsonMedias.length();
                    _medias.clear();
                    for (int i = 0; i != size; ++i) {
                        JSONObject mediaInfo = jsonMedias.optJSONObject(i);
                        _medias.add(FriendMedia.buildFromServerInfo(mediaInfo));
                    }
                    l.onMediaGroupQueryFinished(true, null);
                }else {
                    l.onMediaGroupQueryFinished(false, task.m_result.errMsg());
                }
            }
        }

        private void execute() {
            JSONObject postData = new JSONObject();
            try {
                postData.put("gno", info.serverId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ServerConfig.fillHeaderInfo(postData);
            String url = ServerConfig.urlWithSuffix("query_gno_info_medias.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            task = new PostTask(url,engine,false,postData,this);
            task.execute();
        }
        private void cancel() {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }
    }
}
