/*
 * Posts one new height measurement to the add_height.php endpoint and hands the result to a
 * listener. execute keeps the listener in a field, and onTaskFinish later passes it the response
 * object, the success flag and the error message. Starting a second request before the first
 * finishes replaces the listener that both callbacks will use.
 */
package cn.bridaren.shuidi.background.data.height;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class HeightPublisher implements HttpTask.Listener {
	private HeightPublisherListener listener;

	public HeightPublisher() {
	}

	public interface HeightPublisherListener {
		public void onHeightPublishFinished(JSONObject objPublished,
				boolean succ, String errMsg);
	}

	public void execute(long childId, long ct, float height, long age,
			HeightPublisherListener li) {
		listener = li;
		JSONObject json = new JSONObject();
		try {
			json.put("mid", childId);
			// The create time is sent under the "interval" key.
			json.put("interval", ct);
			json.put("height", height);
			json.put("age", age);
		} catch (JSONException e) {

		}
		// Header fields are added after the body fields, into the same JSON object.
		ServerConfig.fillHeaderInfo(json);
		String url = ServerConfig.urlWithSuffix("add_height.php");
		HttpEngine hengin = ShuiDi.instance().getHttpEngine();
		new PostTask(url, hengin, false, json, this).execute();
	}

	@Override
	public void onTaskFinish(HttpTask task) {
		HttpEngine.Result r = task.m_result;
		listener.onHeightPublishFinished(r._obj, r._succ, r.errMsg());
	}

}
