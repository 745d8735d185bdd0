/*
 * Removes media ids from one group by posting a single "groups" entry, with the group number gno
 * and the ids, to remove_pics_from_gno.php. The outcome reaches the callback through
 * MediaEditRequest.
 */
package cn.bridaren.shuidi.mgr.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 把媒体移出一个分组
 */
public class GroupDeleteTask {

    public interface GroupDeleteCallback extends MediaEditRequest.Callback {
    }

    public void delete(long gno, List<Long> ids, GroupDeleteCallback callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("groups", new JSONArray().put(new JSONObject().put("gno", gno).put("ids", new JSONArray(ids))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaEditRequest.post("remove_pics_from_gno.php", param, callback);
    }
}
