/*
 * Deletes items by server id through an endpoint the caller chooses, sending the ids as the
 * "items" array. The result is relayed through MediaEditRequest, so the listener only learns
 * success or the failure message.
 */
package cn.bridaren.shuidi.mgr.request.delete;

import cn.bridaren.shuidi.mgr.request.MediaEditRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 按服务器 id 删除一批条目 (身高、日记、声音...)，删除接口由调用者给出
 */
public class HeightDeleteTask {

    public interface HeightDeleteListener extends MediaEditRequest.Callback {
    }

    public void execute(String php, ArrayList<Long> ids, HeightDeleteListener listener) {
        JSONObject param = new JSONObject();
        try {
            // An empty list is still posted, with "items" as an empty array.
            param.put("items", new JSONArray(ids));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaEditRequest.post(php, param, listener);
    }
}
