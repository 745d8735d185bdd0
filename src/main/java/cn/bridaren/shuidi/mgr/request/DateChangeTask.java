/*
 * Changes one media item's taken time through update_medias.php. The change is wrapped as a single
 * family holding a single media entry, and the server's outcome goes to the callback given in the
 * constructor.
 */
package cn.bridaren.shuidi.mgr.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改一个媒体的拍摄时间 (服务器收秒)，归到孩子名下
 */
public class DateChangeTask {

    public interface DateChangeCallback {
        void onDateChanged(boolean success, String errMsg);
    }

    private final DateChangeCallback callback;

    public DateChangeTask(DateChangeCallback callback) {
        this.callback = callback;
    }

    public void execute(long fid, long mediaId, long createTimeMs, long childId) {
        JSONObject param = new JSONObject();
        try {
            // Integer division cuts milliseconds to whole seconds, e.g. 1,234,567 ms gives 1234.
            // "m" lists the one child id.
            JSONObject media = new JSONObject().put("i", mediaId).put("ct", createTimeMs / 1000).put("m", new JSONArray().put(childId));
            param.put("familys", new JSONArray().put(new JSONObject().put("fid", fid).put("medias", new JSONArray().put(media))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaEditRequest.post("update_medias.php", param, new MediaEditRequest.Callback() {
            @Override
            public void onResult(boolean success, String errMsg) {
                callback.onDateChanged(success, errMsg);
            }
        });
    }
}
