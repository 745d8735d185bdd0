/*
 * Asks the server for the auto-play album template. It builds a JSON body carrying the last stored
 * auto-template update time, adds the shared header info, and posts it through the app's HTTP
 * engine with this object as the task's callback.
 */
package cn.bridaren.shuidi.background.data.album_template.autoplayer_template;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.album_template.template.downloader.DAlbumsTemplatePuller;

import org.json.JSONException;
import org.json.JSONObject;

public class AutDAlbumsTemplatePuller extends DAlbumsTemplatePuller {
	
	@Override
	public void execute(DAlbumsTemplatePullListener listener) {
		// The listener is stored before the task starts, so it is already in place when the
		// response arrives.
		this.listener = listener;
		JSONObject obj = new JSONObject();
		try {
			// This key matches AutoDAlbumsTemplateManager.kKeyForUpdateT, which that manager
			// writes after each successful pull. Before any pull has succeeded the default is 0,
			// so the server receives update_t 0.
			long t = UserPerferences.perference().getLong("dalbum_auto_template_update_t", 0);
			obj.put("update_t", t);
		} catch (JSONException e) {
		}
		String url = getUrl();
		HttpEngine engine = ShuiDi.instance().getHttpEngine();
		// Header info goes into the same object that already holds update_t.
		ServerConfig.fillHeaderInfo(obj);
		task = new PostTask(url,engine,false,obj,this);
		task.execute();
	}
	
	@Override
	protected String getUrl() {
		String url = ServerConfig.urlWithSuffix("get_auto_album_tpl.php");
		return url;
	}
}
