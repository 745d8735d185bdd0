/*
 * Marks or unmarks one media item as a favourite through sync_favors.php. The constructor fixes
 * the family, the media and the direction. setCallback must be called before execute, because the
 * reply goes straight to the callback.
 */
package cn.bridaren.shuidi.mgr.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设为精选或取消精选 (同步收藏)
 */
public class FavorToggleRequest {

    public interface FavorToggleCallback {
        void onFavorToggled(boolean success);
    }

    private final long fid;
    private final long mediaId;
    private final boolean favor;
    private FavorToggleCallback callback;

    public FavorToggleRequest(long fid, long mediaId, boolean favor) {
        this.fid = fid;
        this.mediaId = mediaId;
        this.favor = favor;
    }

    public void setCallback(FavorToggleCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        JSONObject param = new JSONObject();
        try {
            JSONArray ids = new JSONArray().put(mediaId);
            // The same one-id array goes under "add" when favor is true and under "del" otherwise.
            // The other key gets an empty array, so both keys are always sent.
            JSONObject family = new JSONObject().put("fid", fid).put("add", favor ? ids : new JSONArray()).put("del", favor ? new JSONArray() : ids);
            param.put("familys", new JSONArray().put(family));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaEditRequest.post("sync_favors.php", param, new MediaEditRequest.Callback() {
            @Override
            public void onResult(boolean success, String errMsg) {
                // Only the success flag is passed on; the server's error text is not forwarded.
                callback.onFavorToggled(success);
            }
        });
    }
}
