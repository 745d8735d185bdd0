/*
 * Requests the album template list from the server: execute posts the last stored template update
 * time, and when the HTTP task finishes onTaskFinish hands the success flag, error message and
 * response JSON to the listener given to execute.
 */
package cn.bridaren.shuidi.background.data.album_template.template.downloader;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class DAlbumsTemplatePuller implements HttpTask.Listener {


	public interface DAlbumsTemplatePullListener {
		void onDAlbumsTemplatePullFinished(boolean succ,
				String errorMsg, JSONObject jobj);
	}

	public void execute(DAlbumsTemplatePullListener listener) {
		this.listener = listener;

		JSONObject jObj = new JSONObject();
		try {
			// With no stored value, update_t is sent as 0.
			long templateUpdateTime = UserPerferences.perference().getLong(
					"dalbum_template_update_t", 0);
			jObj.put("update_t", templateUpdateTime);
		} catch (JSONException e) {
		}

		String url = getUrl();
		HttpEngine engine = ShuiDi.instance().getHttpEngine();
		ServerConfig.fillHeaderInfo(jObj);
		task = new PostTask(url, engine, false, jObj, this);
		task.execute();
	}

	/**
	 * Protected so subclasses can post the same request body to a different endpoint.
	 */
	protected String getUrl() {
		return ServerConfig.urlWithSuffix("get_album_tpl_list.php");
	}

	@Override
	public void onTaskFinish(HttpTask task) {
		// The listener from the most recent execute call receives the result.
		HttpEngine.Result ret = task.m_result;
		this.listener.onDAlbumsTemplatePullFinished(ret._succ, ret.errMsg(),
				ret._obj);
	}

	protected HttpTask task;
	protected DAlbumsTemplatePullListener listener;

}
