package cn.bridaren.shuidi.mgr.request;

import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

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
            JSONObject media = new JSONObject().put("i", mediaId).put("ct", createTimeMs / 1000).put("m", new JSONArray().put(childId));
            param.put("familys", new JSONArray().put(new JSONObject().put("fid", fid).put("medias", new JSONArray().put(media))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("update_medias.php", param, callback);
    }

    private static void post(String php, JSONObject param, final DateChangeCallback callback) {
        HttpUtils.postJson(php, param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            @Override
            public void onSuccess(String message, String data) {
                callback.onDateChanged(true, null);
            }

            @Override
            public void onFail(int code, String message) {
                callback.onDateChanged(false, message);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
