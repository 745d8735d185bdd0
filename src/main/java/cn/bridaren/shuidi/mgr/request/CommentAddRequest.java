/*
 * Posts a new comment, or a reply to one, to the endpoint the caller names, and turns the server's
 * answer into a CommentItem. send fills "type" 0, "text" and the target "id". When a reply is
 * given it also fills the replied comment's author and comment id. The answer JSON is mapped field
 * by field, and the callback gets either true with the item or false with the server's message.
 */
package cn.bridaren.shuidi.mgr.request;

import cn.bridaren.shuidi.bean.resource.CommentList.CommentItem;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论 (可回复另一条评论)，回调返回服务器记下的新评论
 */
public class CommentAddRequest {

    public interface CommentSendCallback {
        void onResult(boolean success, String errMsg, CommentItem commentItem);
    }

    /**
     * php is the endpoint path handed to HttpUtils, and srcId identifies what is being commented
     * on. reply may be null for a top-level comment.
     */
    public void send(String php, final String content, CommentItem reply, long srcId, final CommentSendCallback callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("type", 0);
            param.put("text", content);
            param.put("id", srcId);
            if (reply != null) {
                param.put("reply_mid", reply.getAuthorId());
                param.put("replied_comment_id", reply.getCommentId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson(php, param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            @Override
            public void onSuccess(String message, String data) {
                CommentItem item = null;
                try {
                    JSONObject jo = new JSONObject(data);
                    item = new CommentItem();
                    item.setCommentId(jo.optLong("cid"));
                    item.setAuthorId(jo.optLong("mid"));
                    item.setAuthorName(jo.optString("n"));
                    // "ct" arrives in seconds and is stored as milliseconds, e.g. 1,600,000,000
                    // becomes 1,600,000,000,000.
                    item.setTime(jo.optLong("ct") * 1000);
                    item.setReplyId(jo.optLong("reply_mid", 0));
                    // reply_mid defaults to 0 and reply_n to null when absent, which is how a
                    // non-reply looks; "c" falls back to the text just sent.
                    item.setReplyName(jo.optString("reply_n", null));
                    item.setContent(jo.optString("c", content));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If data is not valid JSON, the exception is printed before item is created, so
                // the callback gets success with a null item.
                callback.onResult(true, null, item);
            }

            @Override
            public void onFail(int code, String message) {
                callback.onResult(false, message, null);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
