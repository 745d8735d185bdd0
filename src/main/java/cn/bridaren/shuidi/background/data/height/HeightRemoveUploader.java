/*
 * Asks the server to delete height records by their server ids through delete_height.php. The
 * listener also gets back the same id list, so the caller can tell which records the result
 * covers. The single-id overload wraps the id in a list and calls the list overload. The listener
 * and the list are held in fields between execute and onTaskFinish, so one instance serves one
 * request at a time.
 */
package cn.bridaren.shuidi.background.data.height;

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

public class HeightRemoveUploader implements HttpTask.Listener {
	private HeightRemoveUploaderListener listener;
	private List<Long> srcIds;

	public interface HeightRemoveUploaderListener {
		public void onHeightRemoveUploadFinished(boolean succ, String errMsg,
				List<Long> srcIds);
	}

	public HeightRemoveUploader() {
	}

	public void execute(HeightRemoveUploaderListener li, long srcId) {
		List<Long> l = new ArrayList<Long>();
		l.add(srcId);
		execute(li, l);
	}

	public void execute(HeightRemoveUploaderListener li, List<Long> srcIds) {
		this.listener = li;
		// The list is kept as passed in, and the same object is handed back to the listener.
		this.srcIds = srcIds;
		JSONObject json = new JSONObject();
		try {
			JSONArray items = new JSONArray();
			// An empty list sends an empty "items" array.
			for (int i = 0; i != srcIds.size(); ++i) {
				items.put(srcIds.get(i));
			}
			json.put("items", items);
		} catch (JSONException e) {

		}
		ServerConfig.fillHeaderInfo(json);
		String url = ServerConfig.urlWithSuffix("delete_height.php");
		HttpEngine hengin = ShuiDi.instance().getHttpEngine();
		new PostTask(url, hengin, false, json, this).execute();
	}

	@Override
	public void onTaskFinish(HttpTask task) {
		HttpEngine.Result r = task.m_result;
		// The ids are returned whether the request succeeded or not.
		listener.onHeightRemoveUploadFinished(r._succ, r.errMsg(), srcIds);
	}

}
