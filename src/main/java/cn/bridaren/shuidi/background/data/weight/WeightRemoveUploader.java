/*
 * Asks the server to delete one or more weight records by server id and reports back with the same
 * id list. Both execute overloads end in one POST whose body holds the ids as an "items" JSON
 * array. When the PostTask finishes, onTaskFinish passes the success flag, the error message and
 * the ids it was given to the listener.
 */
package cn.bridaren.shuidi.background.data.weight;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightRemoveUploader implements HttpTask.Listener {
    public interface WeightRemoveUploaderListener {
        void onWeightRemoveUploadFinished(boolean succ, String errMsg, List<Long> srcIds);
    }

    private WeightRemoveUploaderListener listener;
    private List<Long> srcIds;

    /**
     * Wraps a single id in a one-element list and reuses the list overload.
     */
    public void execute(WeightRemoveUploaderListener listener, long srcId) {
        List<Long> srcIds = new ArrayList<>();
        srcIds.add(srcId);
        execute(listener, srcIds);
    }

    public void execute(WeightRemoveUploaderListener listener, List<Long> srcIds) {
        this.listener = listener;
        // Kept so the callback can hand back exactly the ids this request carried; a later execute
        // on the same instance replaces it.
        this.srcIds = srcIds;

        String url = ServerConfig.urlWithSuffix("delete_weight.php");
        JSONObject postData = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // An empty list still posts, with an empty items array.
            for (int i = 0; i != srcIds.size(); ++i) {
                array.put(srcIds.get(i));
            }
            postData.put("items", array);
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
        listener.onWeightRemoveUploadFinished(result._succ, result.errMsg(), srcIds);
    }
}
