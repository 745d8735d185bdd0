package cn.bridaren.shuidi.mgr.request.delete;

import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 按服务器 id 删除一批条目 (身高、日记、声音...)，删除接口由调用者给出
 */
public class HeightDeleteTask {

    public interface HeightDeleteListener {
        void onResult(boolean success, String errMsg);
    }

    public void execute(String php, ArrayList<Long> ids, final HeightDeleteListener listener) {
        JSONObject param = new JSONObject();
        try {
            param.put("items", new JSONArray(ids));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson(php, param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            @Override
            public void onSuccess(String message, String data) {
                listener.onResult(true, null);
            }

            @Override
            public void onFail(int code, String message) {
                listener.onResult(false, message);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
