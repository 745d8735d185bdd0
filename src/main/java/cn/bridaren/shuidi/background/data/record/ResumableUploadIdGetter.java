/*
 * Requests an upload id and block size for a file of a given size from create_resume_file.php and
 * hands them to a listener. Only one request runs at a time: execute refuses while a task is
 * pending, and the task is cleared when the reply arrives or on cancel.
 */
package cn.bridaren.shuidi.background.data.record;

import android.util.Log;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

class ResumableUploadIdGetter implements HttpTask.Listener {
    private static final String kTag = "ResumableUploadIdGetter";

    public interface OnGetUploadIdListener {
        void onGetUploadIded(String uploadId, int blockSize);
    }

    private OnGetUploadIdListener l;

    private HttpTask task;

    public void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Returns false without calling the listener if a request is in flight; the listener is
     * replaced only when a new request starts.
     */
    public boolean execute(int fileSize, OnGetUploadIdListener l) {
        if (task != null) {
            Log.v(kTag, "task not null");
            return false;
        }
        this.l = l;
        JSONObject object = new JSONObject();
        try {
            object.put("filesize", fileSize);
        } catch (JSONException e) {
        }
        Log.v(kTag, "try get upload Id, obj:" + object);
        ServerConfig.fillHeaderInfo(object);
        String url = ServerConfig.urlWithSuffix("create_resume_file.php");
        HttpEngine engine = ShuiDi.instance().getHttpEngine();
        task = new PostTask(url, engine, false, object, this);
        task.execute();
        return true;
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        // Cleared before the callback so the listener may start another request from inside it.
        this.task = null;
        if (task.m_result._succ) {
            Log.v(kTag, "get upload id succ");
            JSONObject object = task.m_result._obj;
            // optString gives an empty string, not null, when id is missing, so the listener then
            // sees success with an empty id.
            String uploadID = object.optString("id");
            int blockSize = object.optInt("blocksize");
            l.onGetUploadIded(uploadID, blockSize);
        } else {
            Log.e(kTag, "get upload id fail:" + task.m_result.errMsg());
            // Failure is signalled by a null id and a block size of 0.
            l.onGetUploadIded(null, 0);
        }
    }
}
