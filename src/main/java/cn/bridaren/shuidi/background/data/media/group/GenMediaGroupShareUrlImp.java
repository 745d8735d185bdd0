/*
 * Asks the server for a share URL for one media group and hands the outcome to a caller-supplied
 * listener. execute builds a JSON body from the two ids, adds the common header fields, and queues
 * a POST task on the shared background task manager with this object as its listener. When the
 * task ends, onTaskFinish turns the result into a single onGenUrlFinished call, whether it
 * succeeded or failed.
 */
package cn.bridaren.shuidi.background.data.media.group;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GenMediaGroupShareUrlImp implements HttpTask.Listener {
    public interface MediaGroupShareUrlListener {
        public void onGenUrlFinished(String shareUrl, boolean succ, String errMsg);
    }

    private MediaGroupShareUrlListener listener;
    private long fid;
    private long srcId;

    public GenMediaGroupShareUrlImp(long fid, long srcId, MediaGroupShareUrlListener l) {
        this.listener = l;
        this.fid = fid;
        this.srcId = srcId;
    }

    public void execute() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The group id goes out under the "gno" key alongside "fid"; both values are fixed at
            // construction, so every execute call sends the same request.
            jsonObject.put("fid", fid);
            jsonObject.put("gno", srcId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerConfig.fillHeaderInfo(jsonObject);
        HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
        String strUrl = ServerConfig.urlWithSuffix("get_media_group_share_url.php");
        HttpTask httpTask = new PostTask(strUrl, httpEngine, false, jsonObject, this);
        ShuiDi.instance().backgroundTaskManager().addTask(httpTask);
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        // On success the URL is read with optString, so a reply without a "url" field reports an
        // empty string, not null. On failure the URL passed on is always null and the message
        // comes from the task result.
        if (task.m_result._succ) {
            JSONObject jsonObject = task.m_result._obj;
            String shareUrl = jsonObject.optString("url");
            listener.onGenUrlFinished(shareUrl, true, null);
        }
        else {
            listener.onGenUrlFinished(null, false, task.m_result.errMsg());
        }
    }
}
