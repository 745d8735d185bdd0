/*
 * Deletes one comment by posting the target's id and a one-element "dels" array holding the
 * comment's id to the endpoint the caller gives. MediaEditRequest relays the outcome, so the
 * callback is just that class's Callback.
 */
package cn.bridaren.shuidi.mgr.request;

import cn.bridaren.shuidi.bean.resource.CommentList.CommentItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除一条评论
 */
public class CommentDeleter {

    public interface CommentDeleteCallback extends MediaEditRequest.Callback {
    }

    public void delete(String php, CommentItem item, long srcId, CommentDeleteCallback callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", srcId);
            param.put("dels", new JSONArray().put(item.getCommentId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaEditRequest.post(php, param, callback);
    }
}
