/*
 * Requests a family's height list from get_height_list.php. The request sends the family id and
 * the update time stored for that family under the key "height_1", which is the same name as the
 * local table. execute keeps the listener in a field, and onTaskFinish passes it the success flag,
 * the error message and the raw response JSON.
 */
package cn.bridaren.shuidi.background.data.height;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UpdateTPerference;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class MineHeightPuller implements HttpTask.Listener {
	public interface MineHeightPullListener {
		public void onMineHeightPullFinished(boolean succ, String errMsg,
				JSONObject json);
	}

	private MineHeightPullListener listener;

	public void execute(long familyId, MineHeightPullListener li) {
		listener = li;
		JSONObject json = new JSONObject();
		try {
			json.put("fid", familyId);
			// Stored value for this family and key, sent as "update_t".
			long ut = UpdateTPerference.getUpdateT(familyId,
					"height_1");
			json.put("update_t", ut);
		} catch (JSONException e) {
		}
		ServerConfig.fillHeaderInfo(json);
		HttpEngine hengin = ShuiDi.instance().getHttpEngine();
		String url = ServerConfig.urlWithSuffix("get_height_list.php");
		new PostTask(url, hengin, false, json, this).execute();
	}

	@Override
	public void onTaskFinish(HttpTask task) {
		HttpEngine.Result r = task.m_result;
		listener.onMineHeightPullFinished(r._succ, r.errMsg(), r._obj);
	}

}
