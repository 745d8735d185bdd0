package cn.bridaren.shuidi.mgr.request;

import cn.bridaren.shuidi.bean.resource.CommentList.CommentItem;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除一条评论
 */
public class CommentDeleter {

    public interface CommentDeleteCallback {
        void onResult(boolean success, String errMsg);
    }

    public void delete(String php, CommentItem item, long srcId, final CommentDeleteCallback callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", srcId);
            param.put("dels", new JSONArray().put(item.getCommentId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
