/*
 * Represents a record known only by its server id, whose contents are fetched on demand from
 * get_record_detail.php and parsed into this object. query hands the listener to the inner HTTP
 * helper, which posts the id and then either marks the record deleted or fills the fields through
 * IRecord.parseRecordFromServerInfo before calling back. Once a deletion has been seen, later
 * queries fail at once without a request.
 */
package cn.bridaren.shuidi.background.data.record;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordNeedQuery extends IRecord {
    private FriendSignalRecordQuerierListener listener;

    private long recordServerId;
    private FriendSignalRecordQuerierImp signalRecordQuerierImp;
    /**
     * Set when the server flags the record as deleted, and never cleared afterwards.
     */
    private boolean hasDelete = false;
    /**
     * Error code reported whenever the record is known to be deleted.
     */
    public static final int errorCode = -1;

    public interface FriendSignalRecordQuerierListener{
        public void onFriendSignalRecordQuerierFinish(boolean succ, String errMsg, int errcode);
    }
    public RecordNeedQuery(long recordServerId) {
        super(null);
        this.recordServerId = recordServerId;
        signalRecordQuerierImp = new FriendSignalRecordQuerierImp();
    }
    /**
     * Returns null, so a queried record offers no editor.
     */
    @Override
    public RecordEditor editor() {
        return null;
    }

    @Override
    protected boolean needCacheComment() {
        return false;
    }

    /**
     * The listener is stored only on the network path; in the deleted case it is called
     * synchronously and is not kept.
     */
    public void query(FriendSignalRecordQuerierListener l){
        if (hasDelete){
            l.onFriendSignalRecordQuerierFinish(false, "该成长记已经被删除", errorCode);
        }else {
            this.listener = l;
            signalRecordQuerierImp.execute();
        }
    }

    private class FriendSignalRecordQuerierImp implements HttpTask.Listener{

        @Override
        public void onTaskFinish(HttpTask task) {
            // Clearing the finished task first means a query started from inside the callback does
            // not cancel it in execute.
            FriendSignalRecordQuerierImp.this.task = null;
            if (task.m_result._succ){
                // parse the record
                JSONObject resObject = task.m_result._obj;
                // A successful response with del set to 1 means deleted; a missing del counts as
                // 0.
                if (resObject.optInt("del", 0) == 1){
                    hasDelete = true;
                    listener.onFriendSignalRecordQuerierFinish(false, "该成长记已经被删除", errorCode);
                }else {
                    IRecord.parseRecordFromServerInfo(RecordNeedQuery.this, resObject);
                    listener.onFriendSignalRecordQuerierFinish(true, null, task.m_result._errorCode);
                }
            }else {
                listener.onFriendSignalRecordQuerierFinish(false, task.m_result.errMsg(), task.m_result._errorCode);
            }
        }

        private HttpTask task;
        private void execute(){
            // A request still in flight is cancelled before the new one starts.
            if (task != null){
                task.cancel();
            }
            JSONObject postData = new JSONObject();
            try {
                postData.put("id", recordServerId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ServerConfig.fillHeaderInfo(postData);
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("get_record_detail.php");
            task = new PostTask(url, engine, false, postData, this);
            task.execute();
        }
    }
}
