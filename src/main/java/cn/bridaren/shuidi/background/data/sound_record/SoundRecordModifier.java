/*
 * Sends an edited own sound record to the server and reports the outcome. execute turns the
 * record's id, child, description, cover and audio ids, creation time and linked child ids into a
 * POST body. onTaskFinish forwards either success or the engine's error message to the listener.
 * The response does not update the record.
 */
package cn.bridaren.shuidi.background.data.sound_record;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundRecordModifier implements HttpTask.Listener{
    public interface SoundRecordModifyListener {
        public void onSoundRecordModifyFinished(boolean succ, String errMsg);
    }
    private SoundRecordModifyListener listener;
    /**
     * Kept for the duration of the request, but the response handler does not read it.
     */
    private SoundRecordOfMine soundRecord;
    /**
     * Replaces the stored listener and record, so one instance handles one request at a time.
     */
    public void execute(SoundRecordModifyListener l, SoundRecordOfMine sr) {
        listener = l;
        soundRecord = sr;

        JSONObject postObj = new JSONObject();
        try {
            postObj.put("id", sr.srcId());
            postObj.put("mid", sr.childId());
            postObj.put("text", sr.getDescribe());
            postObj.put("cover_id", sr.picId());
            postObj.put("audio_id", sr.soundId());
            // Milliseconds back to whole seconds, the reverse of the friend parsing, e.g. 1700999
            // becomes 1700.
            postObj.put("ct", sr.createTime() / 1000);
            postObj.put("cids", sr.childsArray());
        } catch (JSONException e) {

        }
        ServerConfig.fillHeaderInfo(postObj);
        String url = ServerConfig.urlWithSuffix("modify_voice.php");
        HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
        // The task isn't stored; it holds this object as its listener until it finishes.
        new PostTask(url, httpEngine, false, postObj, this).execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        HttpEngine.Result res = task.m_result;
        if (res._succ) {
            listener.onSoundRecordModifyFinished(true, null);
        } else {
            listener.onSoundRecordModifyFinished(false, res.errMsg());
        }
    }
}
