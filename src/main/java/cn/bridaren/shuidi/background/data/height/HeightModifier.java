/*
 * Sends one edit of an already uploaded height to the server and reports the outcome through a
 * callback. The request carries the server id, child id, height and age, and FamilyHeightManager
 * passes the age in seconds.
 */
package cn.bridaren.shuidi.background.data.height;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class HeightModifier implements HttpTask.Listener {
    public interface HeightModifierListener {
        public void onHeightModifierFinished(boolean succ, String tips);
    }

    /**
     * Kept from execute for the reply; each instance serves one request, and FamilyHeightManager
     * creates a new one per upload.
     */
    private HeightModifierListener listener;

    public void execute(long srcId, long childId, float height, long age,
                        HeightModifierListener listener) {
        this.listener = listener;
        JSONObject param = new JSONObject();
        try {
            param.put("id", srcId);
            param.put("mid", childId);
            param.put("height", height);
            param.put("age", age);
        } catch (JSONException e) {

        }
        ServerConfig.fillHeaderInfo(param);

        String url = ServerConfig.urlWithSuffix("modify_height.php");

        HttpEngine engine = ShuiDi.instance().getHttpEngine();
        PostTask task = new PostTask(url, engine, false, param, this);
        task.execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        HttpEngine.Result result = task.m_result;
        // Only the success flag and the error message are passed on; the reply body is not read.
        listener.onHeightModifierFinished(result._succ, result.errMsg());
    }

}
