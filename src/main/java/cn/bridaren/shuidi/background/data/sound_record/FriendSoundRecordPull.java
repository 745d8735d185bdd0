/*
 * Fetches a family's friend sound records from the server, one incremental page per call. execute
 * posts the family id with the stored updateTime cursor. onTaskFinish saves the cursor the server
 * returns, appends each non-deleted item as a SoundRecordOfFriend, then reports success, whether
 * items came back and whether more remain. The cursor and the list persist across calls until
 * clear() resets both, so successive calls keep appending to the same list.
 */
package cn.bridaren.shuidi.background.data.sound_record;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendSoundRecordPull implements HttpTask.Listener {
    public interface FriendSoundRecordPullListener {
        public void onFriendSoundRecordPullFinished(boolean succ, boolean hasItems, boolean hasMore, String errMsg);
    }
    /**
     * Cursor sent as update_t; it is 0 at first or after clear(), and each successful response
     * replaces it.
     */
    public long updateTime = 0;
    /**
     * Accumulated records; getFriendSoundRecords hands out this live list itself.
     */
    private List<ISoundRecord> friendSoundRecords = new ArrayList<ISoundRecord>();
    public void clear() {
        updateTime = 0;
        friendSoundRecords.clear();
    }
    public List<ISoundRecord> getFriendSoundRecords() {
        return friendSoundRecords;
    }

    /**
     * Overwrites any earlier listener, so one instance serves one pending request at a time.
     */
    public void execute(FriendSoundRecordPullListener l, long familyId) {
        listener = l;

        long updateT = updateTime;
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("fid", familyId);
            postObj.put("update_t", updateT);
        } catch (JSONException e) {

        }
        // Header info is merged into the body after the request fields are set.
        ServerConfig.fillHeaderInfo(postObj);
        HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
        String url = ServerConfig.urlWithSuffix("get_friend_voice_list.php");
        task = new PostTask(url, httpEngine, false, postObj, this);
        task.execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        HttpEngine.Result res = task.m_result;
        if (res._succ) {
            JSONObject resObj = res._obj;


            // A response without update_t sets the cursor back to 0.
            long newUpdateT = resObj.optLong("update_t", 0);
            // Only a has_more value of exactly 1 counts as true; a missing key gives false.
            boolean hasMore = (resObj.optInt("has_more", 0) == 1);
            JSONArray itemsObj = resObj.optJSONArray("items");

            // True whenever the array is non-empty, even if every entry is a deletion marker and
            // nothing gets added.
            final boolean hasItems = (itemsObj != null && itemsObj.length() != 0);

            updateTime = newUpdateT;
            if (hasItems) {
                genFriendSoundRecord(itemsObj);
            }
            listener.onFriendSoundRecordPullFinished(true, hasItems, hasMore, null);
        } else {
            // On failure the cursor and list stay as they were, so retrying resends the same
            // cursor.
            listener.onFriendSoundRecordPullFinished(false, false, false, res.errMsg());
        }
    }

    private void genFriendSoundRecord(JSONArray array) {
        if (array != null) {
            int cnt = array.length();
            for (int i = 0; i != cnt; ++i) {
                try {
                    // An entry that is not an object throws here; the catch skips just that entry
                    // and the loop goes on.
                    JSONObject o = array.getJSONObject(i);
                    // A missing id yields 0; the int is widened to the long srcId.
                    int serverID = o.optInt("id");
                    // Entries with a del key are skipped and not removed from the list. Others are
                    // parsed, with ct in seconds scaled to milliseconds, e.g. ct 1700 becomes
                    // 1700000.
                    if (o.has("del")) {
                    } else {
                        //parse sound record
                        long createTime = 1000 * o.optLong("ct");
                        long childId = o.optLong("mid");
                        long cid = o.optLong("cid");
                        String creatorName = o.optString("cn");

                        String describe = o.optString("text");
                        int picId = o.optInt("cover_id");
                        int soundId = o.optInt("audio_id");
                        int voiceTime = o.optInt("audio_du");

                        friendSoundRecords.add(new SoundRecordOfFriend(serverID, childId, createTime, cid, creatorName, describe, picId, soundId, voiceTime));
                    }
                } catch (JSONException e) {

                }
            }
        }
    }
    private FriendSoundRecordPullListener listener;
    private HttpTask task;

}
