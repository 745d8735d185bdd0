/*
 * Sends one request to get_weight_list.php for a family's weight changes since the update time
 * stored under the key weight_1. The raw result goes to the listener, and the caller handles
 * paging and saving the new update time.
 */
package cn.bridaren.shuidi.background.data.weight;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UpdateTPerference;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class MineWeightPuller implements HttpTask.Listener {
	public interface MineWeightPullListener {
		void onMineWeightPullFinished(boolean succ, String msg, JSONObject obj);
	}
	private MineWeightPullListener listener;
	
	public void execute(long familyId, MineWeightPullListener listener) { 
		this.listener = listener;
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("fid", familyId);
			obj.put("update_t",
					UpdateTPerference.getUpdateT(familyId,
							"weight_1"));
		} catch (JSONException e) {}
		ServerConfig.fillHeaderInfo(obj);
		
		HttpEngine engine = ShuiDi.instance().getHttpEngine();
		String url = ServerConfig.urlWithSuffix("get_weight_list.php");
		new PostTask(url, engine, false, obj, this).execute();
	}
	
	@Override
	public void onTaskFinish(HttpTask task) {
		HttpEngine.Result result = task.m_result;
		// The result object is passed on as is; the listener must check succ before reading it.
		listener.onMineWeightPullFinished(result._succ, result.errMsg(), result._obj);
	}
}
