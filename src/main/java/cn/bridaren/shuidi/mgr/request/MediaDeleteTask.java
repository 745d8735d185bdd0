/*
 * Deletes a list of media ids from one family by posting them under "del" of a single "familys"
 * entry to delete_medias.php. MediaEditRequest delivers success or the server's message.
 */
package cn.bridaren.shuidi.mgr.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 删除一个家庭的媒体
 */
public class MediaDeleteTask {

    public interface DeleteCallback extends MediaEditRequest.Callback {
    }

    public void delete(long fid, List<Long> ids, DeleteCallback callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("familys", new JSONArray().put(new JSONObject().put("fid", fid).put("del", new JSONArray(ids))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaEditRequest.post("delete_medias.php", param, callback);
    }
}
