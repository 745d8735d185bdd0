/*
 * Sends one news-feed request at a time as a POST and turns the reply into ServerEvent objects for
 * a listener. Starting a query cancels any pending one. Replies from any task other than the
 * current one are ignored, so only the latest caller hears back.
 */
package cn.bridaren.shuidi.background.data.news;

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

public class ServerEventQueryImp implements HttpTask.Listener {
	public interface OnQueryFinishedListner {
		void onQueryFinished(boolean res, List<ServerEvent> events, long maxT,
				long minT, String errorMsg, JSONArray gnos);
	}

	private HttpTask task;
	private OnQueryFinishedListner l;

	public void query(String url, JSONObject postData, long maxT, long minT,
			boolean directionUp, OnQueryFinishedListner l) {
		if (this.l != null)
			cancel();
		if (postData == null)
			postData = new JSONObject();
		try {
			// A maxT of 0 leaves out max_t, while a minT of 0 is still sent as min_t.
			if (maxT > 0)
				postData.put("max_t", maxT);
			if (minT >= 0)
				postData.put("min_t", minT);
			if (directionUp)
				postData.put("direction", 1);
			else
				postData.put("direction", -1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.l = l;
		ServerConfig.fillHeaderInfo(postData);
		HttpEngine engine = ShuiDi.instance().getHttpEngine();

		task = new PostTask(url, engine, false, postData, this);
		task.execute();
	}

	@Override
	public void onTaskFinish(HttpTask task) {
		// A reply from a cancelled or replaced task no longer matches and is dropped.
		if (task == this.task) {
			if (task.m_result._succ) {
				ArrayList<ServerEvent> events = new ArrayList<ServerEvent>();
				JSONObject jd = task.m_result._obj;
				long minT = jd.optLong("min_t");
				long maxT = jd.optLong("max_t");
				// Without an events key the listener still gets success with an empty list.
				if (jd.has("events")) {
					JSONArray jarray = jd.optJSONArray("events");
					int count = jarray.length();
					for (int i = 0; i != count; ++i) {
						events.add(new ServerEvent(jarray.optJSONObject(i)));
					}
				}
				// Null when the reply has no gno array.
				JSONArray jGno = jd.optJSONArray("gno");
				if (l != null) {
					l.onQueryFinished(true, events, maxT, minT, null, jGno);
				}

			} else {
				if (l != null)
					l.onQueryFinished(false, null, 0, 0,
							task.m_result.errMsg(), null);
			}
		}
	}

	/**
	 * Both the task and the listener are dropped, so a reply that still arrives matches neither
	 * and goes nowhere.
	 */
	public void cancel() {
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (l != null) {
			l = null;
		}
	}

}
