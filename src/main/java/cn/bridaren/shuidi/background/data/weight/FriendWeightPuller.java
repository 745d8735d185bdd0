/*
 * Pulls weight records from get_friend_weight_list.php and keeps them only in an in-memory list,
 * with no local table. Each request sends the family id and the last update time; pages are merged
 * into the list, and the listener is called once the last page arrives or a request fails.
 */
package cn.bridaren.shuidi.background.data.weight;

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

public class FriendWeightPuller implements HttpTask.Listener {
	public interface FriendWeightPullerListener {
		void onFriendWeightPullFinished(boolean succ, String msg);
	}
	
	private FriendWeightPullerListener  listener;
	
	private List<IWeight> friendWeights = new ArrayList<IWeight>();
	/**
	 * Sent as update_t; after each successful page it is set to the server's value, so later pulls
	 * ask only for newer changes.
	 */
	public long updateTime = 0;
	private long familyId;
	
	/**
	 * Resetting to 0 makes the next execute pull everything again into an empty list.
	 */
	public void clear() {
		updateTime = 0;
		friendWeights.clear();
	}
	
	/**
	 * Returns the live internal list, so later pulls change what callers hold.
	 */
	public List<IWeight> getFriendWeights() {
		return friendWeights;
	}
	
	/**
	 * Listener and family id are stored so that onTaskFinish can request the next page with the
	 * same values.
	 */
	public void execute(FriendWeightPullerListener listener, long familyId) {
		this.listener = listener;
		this.familyId = familyId;
		
		long updateT = updateTime;
		JSONObject obj = new JSONObject();
		try {
			obj.put("fid", familyId);
			obj.put("update_t",updateT);
		} catch (JSONException e) {}
		ServerConfig.fillHeaderInfo(obj);
		HttpEngine engine = ShuiDi.instance().getHttpEngine();
		String url = ServerConfig.urlWithSuffix("get_friend_weight_list.php");
		new PostTask(url, engine, false, obj, this).execute();		
	}
	
	@Override
	public void onTaskFinish(HttpTask task) {
		HttpEngine.Result result = task.m_result;
		if (result._succ) {
			JSONObject obj = result._obj;
			long newUpdateT = obj.optLong("update_t", 0);
			boolean hasMore = obj.optInt("has_more", 0) == 1;
			JSONArray array = obj.optJSONArray("items");
			boolean weightChanged = array != null && array.length() != 0;
			// Items are merged into friendWeights by id: an earlier copy is replaced, and a deleted
			// item removes it.
			boolean advanced = newUpdateT > updateTime;
			updateTime = newUpdateT;
			if (weightChanged) {
				genFriendWeights(array);
			}
			if (hasMore && advanced) {
				execute(listener, familyId);
				return;
			}
		}
		// On failure updateTime and the list stay unchanged.
		listener.onFriendWeightPullFinished(result._succ, result.errMsg());
	}
	
	private void genFriendWeights(JSONArray array) {
		if (array == null) {
			return;
		}
		int len = array.length();
		for (int i = 0; i != len; ++i){
			try {
				JSONObject obj = array.getJSONObject(i);
				int sid = obj.optInt("id");
				// The loop walks backwards so that removing an entry does not shift the indices
				// still to be checked.
				for (int j = friendWeights.size() - 1; j >= 0; --j) {
					if (friendWeights.get(j).sourceId() == sid) {
						friendWeights.remove(j);
					}
				}
				if (obj.has("del")) {
					continue;
				}
				
				// Seconds from the server become milliseconds; an age of 60 becomes 60000.
				long ct = obj.optLong("ct") * 1000;
				long childId = obj.optLong("mid");
				
				long createrId = obj.optLong("cid");
				String creator = obj.optString("cn");
				
				float weight = (float)obj.optDouble("weight");
				long age = obj.optLong("age") * 1000;
				
				friendWeights.add(new WeightOfFriend(sid, childId, ct, createrId, creator, weight, age));
			}
			catch (Exception e) {
			}		
	    }	
	}	
}
