/*
 * Posts a sex and a birthday to the server to fetch average height and weight data, then hands the
 * success flag, error message and response JSON to a caller-supplied listener.
 */
package cn.bridaren.shuidi.background.relationship.child;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class HeightWeightAvgPuller implements HttpTask.Listener {

    public interface HeightWeightAvgPullerListener {
        public void onHeightWeightAvgPullerFinished(boolean succ, String errMsg, JSONObject obj);
    }

    private HeightWeightAvgPullerListener listener;

    /**
     * Each call replaces the stored listener, so one instance should serve one request at a time.
     */
    public void execute(int sex, long birthday, HeightWeightAvgPullerListener listener) {
        this.listener = listener;

        JSONObject object = new JSONObject();
        try {
            object.put("s", sex);
            object.put("b", birthday);
        } catch (JSONException e) {
        }

        ServerConfig.fillHeaderInfo(object);
        HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
        String url = ServerConfig.urlWithSuffix("get_avg_height_weight_list.php");
        new PostTask(url, httpEngine, false, object, this).execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        HttpEngine.Result result = task.m_result;
        // The listener stored by execute must be non-null here; the result values pass through
        // unchanged.
        listener.onHeightWeightAvgPullerFinished(result._succ, result.errMsg(), result._obj);
    }
}
