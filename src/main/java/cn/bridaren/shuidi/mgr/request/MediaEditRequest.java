package cn.bridaren.shuidi.mgr.request;

import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;

import org.json.JSONObject;

/**
 * 修改媒体的请求：把服务器的回答交给回调 (成功，或失败及原因)
 */
public class MediaEditRequest {

    public interface Callback {
        void onResult(boolean success, String errMsg);
    }

    static void post(String php, JSONObject param, final Callback callback) {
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
