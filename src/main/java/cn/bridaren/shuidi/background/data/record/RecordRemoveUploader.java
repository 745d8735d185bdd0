/*
 * Reports record deletions to the server and then removes them locally. execute posts the server
 * ids as an items array to delete_records.php. On success each id is removed from TableRecord in
 * the app database, and the listener is told whether the request succeeded. An empty list succeeds
 * at once with no request.
 */
package cn.bridaren.shuidi.background.data.record;

import android.util.Log;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecordRemoveUploader implements HttpTask.Listener {
    private static final String TAG = "RecordRemoveUploader";

    public interface OnRecordRemoveUploadListener {
        void onRecordRemoveUploaded(boolean succ);
    }
    private OnRecordRemoveUploadListener l;
    public RecordRemoveUploader(OnRecordRemoveUploadListener l){
        this.l = l;
    }
    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.m_result._succ) {
            Log.v(TAG, "upload remove finished succ");
            // Local rows are removed only after the server accepts the batch; a failed request
            // leaves them in place.
            for (Long serverID : _needDeleteServerIDs){
                TableRecord.remove(ShuiDi.instance().getDB(), serverID);
            }
            l.onRecordRemoveUploaded(true);
        } else {
            Log.v(TAG, "upload remove finished fail");
            l.onRecordRemoveUploaded(false);
        }
    }

    private HttpTask task;
    /**
     * Stored by reference, not copied; the removal loop reads it when the reply arrives.
     */
    private ArrayList<Long> _needDeleteServerIDs;
    public void execute(ArrayList<Long> needDeleteServerIDs){
        Log.v(TAG, "try upload remove");
        // In this case the callback runs synchronously, before execute returns.
        if (needDeleteServerIDs.isEmpty()){
            Log.v(TAG, "no removed record, finished");
            l.onRecordRemoveUploaded(true);
        } else {
            _needDeleteServerIDs = needDeleteServerIDs;
            JSONArray jsonServerIds = new JSONArray();
            // Each id becomes one numeric element, for example ids 12 and 40 give items [12,40].
            for (Long serverID: _needDeleteServerIDs){
                jsonServerIds.put(serverID);
            }
            Log.v(TAG, "has removed record, try upload");
            JSONObject object = new JSONObject();
            try {
                object.put("items", jsonServerIds);
            } catch (JSONException e) {
            }
            LogEx.i("object: " + object.toString());
            ServerConfig.fillHeaderInfo(object);
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("delete_records.php");
            task = new PostTask(url, engine, false, object, this);
            task.execute();
        }

    }
}
