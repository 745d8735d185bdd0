package cn.bridaren.shuidi.mgr.request;

import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 删除一个家庭的媒体
 */
public class MediaDeleteTask {

    public interface DeleteCallback {
        void onResult(boolean success, String errMsg);
    }

    public void delete(long fid, List<Long> ids, DeleteCallback callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("familys", new JSONArray().put(new JSONObject().put("fid", fid).put("del", new JSONArray(ids))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("delete_medias.php", param, callback);
    }

    private static void post(String php, JSONObject param, final DeleteCallback callback) {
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
