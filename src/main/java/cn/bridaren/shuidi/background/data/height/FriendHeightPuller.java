/*
 * Pulls the heights of children in friends' families from the server and keeps them only in
 * memory. Each request sends the family id and the stored update_t; the reply's update_t is kept
 * for the next request. Its items are merged into a list plus a map keyed by server id, so a later
 * version of an item replaces the earlier one. While the server reports more pages and the page
 * had items, the next page is requested at once, and the listener hears only when the sequence
 * ends. clear resets this state so the next pull starts from scratch.
 */
package cn.bridaren.shuidi.background.data.height;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendHeightPuller implements HttpTask.Listener {

    public interface FriendHeightPullerListener {
        public void onFriendHeightPullFinished(boolean res, String tips);
    }

    private List<IHeight> friendHeights = new ArrayList<IHeight>();
    /**
     * Keyed by the int form of the server id, which lets a re-sent or deleted item find its
     * earlier copy in friendHeights.
     */
    private Map<Integer, IHeight> heightsBySrcId = new HashMap<Integer, IHeight>();
    private FriendHeightPullerListener listener;
    private long familyId;

    /**
     * Sent as update_t with each request and replaced by the reply's value; it is 0 after
     * construction and after clear.
     */
    public long updateTime;

    public FriendHeightPuller() {
        updateTime = 0;
    }

    public void clear() {
        updateTime = 0;
        // This also empties the list already returned by getFriendHeights, since it is the same
        // list object.
        friendHeights.clear();
        heightsBySrcId.clear();
    }

    public List<IHeight> getFriendHeights() {
        return friendHeights;
    }


    /**
     * Each call replaces the listener and family id; the follow-up page request reuses them.
     */
    public void execute(FriendHeightPullerListener listener, long familyId) {
        this.listener = listener;
        this.familyId = familyId;

        long update_t = updateTime;
        JSONObject param = new JSONObject();
        try {
            param.put("fid", familyId);
            param.put("update_t", update_t);
        } catch (JSONException e) {

        }
        ServerConfig.fillHeaderInfo(param);
        HttpEngine engine = ShuiDi.instance().getHttpEngine();
        PostTask task = new PostTask(ServerConfig
                .urlWithSuffix("get_friend_height_list.php"), engine, false,
                param, this);
        task.execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        HttpEngine.Result result = task.m_result;
        if (result._succ) {
            JSONObject obj = result._obj;
            long newUpdateTime = obj.optLong("update_t", 0);
            boolean hasMore = obj.optInt("has_more", 0) == 1;
            JSONArray heightsJson = obj.optJSONArray("items");
            boolean hasItems = (heightsJson != null)
                    && (heightsJson.length() != 0);

            updateTime = newUpdateTime;
            if (hasItems) {
                genFriendHeights(heightsJson);
            }
            // Both conditions are needed, so a page with has_more set but no items ends the
            // sequence instead of looping.
            if (hasMore && hasItems) {
                execute(listener, familyId);
                return;
            }
        }
        // Reached on failure too, with _succ false and the error message as tips; items from pages
        // already merged are kept.
        listener.onFriendHeightPullFinished(result._succ, result.errMsg());
    }

    private void genFriendHeights(JSONArray heightsJSON) {
        if (null == heightsJSON)
            return;

        int size = heightsJSON.length();
        for (int i = 0; i != size; ++i) {
            // A malformed item is skipped and the loop goes on.
            try {
                JSONObject heightJSON = heightsJSON.getJSONObject(i);
                int srcID = heightJSON.optInt("id");

                // Earlier copies already in the list are replaced; deleted items are
                // removed.
                IHeight old = heightsBySrcId.remove(srcID);
                if (old != null) {
                    friendHeights.remove(old);
                }
                if (!heightJSON.has("del")) {
                    // Times and ages arrive in seconds and are kept in milliseconds, e.g. age 3600
                    // becomes 3,600,000.
                    long createTime = heightJSON.optLong("ct") * 1000;
                    long childId = heightJSON.optLong("mid");
                    long creatorId = heightJSON.optLong("cid");
                    String creator = heightJSON.optString("cn");
                    float height = (float) heightJSON.optDouble("height");
                    long age = heightJSON.optLong("age") * 1000;

                    HeightOfFriend friendHeight = new HeightOfFriend(srcID, childId,
                            createTime, creatorId,creator, height, age);
                    friendHeights.add(friendHeight);
                    heightsBySrcId.put(srcID, friendHeight);
                }

            } catch (Exception e) {

            }
        }
    }
}
