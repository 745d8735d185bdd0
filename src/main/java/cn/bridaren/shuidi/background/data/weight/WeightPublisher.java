/*
 * Uploads a new weight record for a child as a POST and passes the server's reply to a listener.
 * execute builds the JSON body and starts a PostTask whose completion calls onTaskFinish.
 * onTaskFinish then forwards the reply object, the success flag and the error message.
 */
package cn.bridaren.shuidi.background.data.weight;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightPublisher implements HttpTask.Listener {

    public interface WeightPublisherListener {
        void onWeightPublishFinished(JSONObject result, boolean succ, String errMsg);
    }

    private WeightPublisherListener listener;

    public void execute(long childServerID, long time, float weight, long age, WeightPublisherListener listener) {
        // One request per instance: a second execute replaces the listener that the pending
        // callback will use.
        this.listener = listener;

        String url = ServerConfig.urlWithSuffix("add_weight.php");
        JSONObject postData = new JSONObject();
        // A JSONException while filling the body is swallowed, and the POST is still sent.
        try {
            postData.put("mid", childServerID);
            // The time argument goes under "interval", while age goes under "age".
            postData.put("interval", time);
            postData.put("weight", weight);
            postData.put("age", age);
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
        listener.onWeightPublishFinished(result._obj, result._succ, result.errMsg());
    }
}
