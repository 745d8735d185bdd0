/*
 * Sends one edit of a stored weight record to the server as a POST and reports the outcome to a
 * listener. execute builds the JSON body, adds the header fields and starts a PostTask that calls
 * back onTaskFinish. onTaskFinish then passes the success flag and error message on to the
 * listener.
 */
package cn.bridaren.shuidi.background.data.weight;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightModifier implements HttpTask.Listener{

    public interface WeightModifierListener {
        void onWeightModifierFinished(boolean succ, String errMsg);
    }

    private WeightModifierListener listener;

    public void execute(long weightServerID, long childServerID, float weight, long time,
                        WeightModifierListener listener) {
        // Held in a field for the callback, so an instance serves one request at a time; a second
        // execute replaces the listener of the first.
        this.listener = listener;

        String url = ServerConfig.urlWithSuffix("modify_weight.php");
        JSONObject postData = new JSONObject();
        // A JSONException here is swallowed, and the request still goes out with whatever keys
        // were already added.
        try {
            postData.put("id", weightServerID);
            postData.put("mid", childServerID);
            postData.put("weight", weight);
            // The time argument is sent under the "age" key.
            postData.put("age", time);
        } catch (JSONException e) {
        }
        ServerConfig.fillHeaderInfo(postData);
        HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
        PostTask task = new PostTask(url, httpEngine, false, postData, this);
        task.execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        HttpEngine.Result result = task.m_result;
        listener.onWeightModifierFinished(result._succ, result.errMsg());
    }
}
