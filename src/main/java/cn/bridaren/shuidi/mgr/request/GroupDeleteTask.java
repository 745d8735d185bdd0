package cn.bridaren.shuidi.mgr.request;

import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 把媒体移出一个分组
 */
public class GroupDeleteTask {

    public interface GroupDeleteCallback {
        void onResult(boolean success, String errMsg);
    }

    public void delete(long gno, List<Long> ids, GroupDeleteCallback callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("groups", new JSONArray().put(new JSONObject().put("gno", gno).put("ids", new JSONArray(ids))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("remove_pics_from_gno.php", param, callback);
    }

    private static void post(String php, JSONObject param, final GroupDeleteCallback callback) {
        HttpUtils.postJson(php, param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            @Override
            public void onSuccess(String message, String data) {
                callback.onResult(true, null);
            }

            @Override
            public void onFail(int code, String message) {
                callback.onResult(false, message);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
