/*
 * Uploads one local voice file to the server as a multipart request. On success it copies the file
 * into the id-based voice path and then reports the server id to its listener. Only one upload
 * runs per instance: task is non-null while a request is pending and is cleared by cancel or
 * onTaskFinish.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.UploadTask;
import cn.cydevex.util.LogEx;
import cn.cydevex.util.file.FileEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class VoicePushImp implements HttpTask.Listener {
    public interface OnVoicePushFinishedListener {
        void onVoicePushFinished(boolean res, long voiceIdOnServer);
    }

    private HttpTask task;
    private String voicePath;
    private OnVoicePushFinishedListener l;

    public void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Returns false without sending when an upload is already pending. The request body carries
     * type 1 and the duration, and the file goes under the form field voice.
     */
    public boolean execute(String voicePath, int voiceDuration, OnVoicePushFinishedListener l) {
        this.l = l;
        boolean res = false;
        this.voicePath = voicePath;
        if (task == null) {
            JSONObject req = new JSONObject();
            try {
                req.put("type", 1);
                req.put("time", voiceDuration);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogEx.v("try upload voice");
            ServerConfig.fillHeaderInfo(req);

            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("upload_voice.php");
            ArrayList<HttpEngine.UploadFile> files = new ArrayList<>();
            HttpEngine.UploadFile file = new HttpEngine.UploadFile(new File(voicePath), "voice");
            files.add(file);

            task = new UploadTask(url, engine, false, files, req, this);
            task.execute();

            res = true;
        }
        return res;
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        // Cleared first so the listener may start another upload from its callback.
        this.task = null;

        LogEx.v("upload voice finished res:" + task.m_result._succ);
        if (task.m_result._succ) {
            // A missing id reads as 0. The copy puts the file where a ThemeAlbumVoiceData built
            // from this id looks for it, and the source is only scheduled for deletion when the
            // JVM exits.
            long voiceId = task.m_result._obj.optLong("id");
            // copy
            File src = new File(voicePath);
            File dest = new File(ThemeAlbum.buildVoicePath(voiceId));
            FileEx.CopyFile(src, dest);
            src.deleteOnExit();
            l.onVoicePushFinished(true, voiceId);
        } else {
            // 0 is the id that ThemeAlbumVoiceData treats as not yet uploaded.
            l.onVoicePushFinished(false, 0);
        }
    }
}
