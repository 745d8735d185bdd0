/*
 * Deletes sound records on the server by their server ids and reports the result to a listener
 * supplied by the caller. Either execute overload stores the listener and the id list in fields.
 * It then posts an "items" JSON array to delete_voices.php, with this object as the task listener.
 * onTaskFinish returns that stored list with either success or the engine's error message. Because
 * both values live in fields, a second execute on the same instance before the first finishes
 * changes what the earlier callback reports.
 */
package cn.bridaren.shuidi.background.data.sound_record;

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

public class SoundRecordRemoveUploader implements HttpTask.Listener {
    public interface SoundRecordsRemoveListener{
        void onSoundRecordsRemoveFinished(boolean isSuccess, String errorMessage, List<Long> srcIds);
    }
    private List<Long> srcIds;
    private SoundRecordsRemoveListener listener;
    public SoundRecordRemoveUploader() {

    }

    /**
     * Wraps one server id in a one-element list so that both overloads build the same request.
     */
    public void execute(SoundRecordsRemoveListener listener, long serverId) {
        List<Long> srcIds = new ArrayList<>();
        srcIds.add(serverId);
        execute(listener,srcIds);
    }

    public void execute(SoundRecordsRemoveListener listener, List<Long> srcIds) {
        this.listener = listener;
        this.srcIds = srcIds;
        JSONObject param = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // Ids are sent in list order, and an empty list sends an empty "items" array.
            for (int i=0;i!=srcIds.size();i++) {
                jsonArray.put(srcIds.get(i));
            }
            param.put("items", jsonArray);
        } catch (JSONException e) {

        }
        ServerConfig.fillHeaderInfo(param);
        String url = ServerConfig.urlWithSuffix("delete_voices.php");
        HttpEngine engine = ShuiDi.instance().getHttpEngine();
        new PostTask(url, engine, false, param, this).execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        HttpEngine.Result result = task.m_result;
        // The id list goes back on both branches, so the listener knows which records the outcome
        // applies to.
        if (result._succ) {
            listener.onSoundRecordsRemoveFinished(true, null, this.srcIds);
        }
        else {
            listener.onSoundRecordsRemoveFinished(false, result.errMsg(), this.srcIds);
        }
    }
}
