/*
 * Asks the server to delete a list of sticker server ids in a single POST and reports the result
 * to a listener, along with the same id list. execute stores the listener and the ids in fields,
 * and onTaskFinish reads them back when the request ends, so it reports to whatever the most
 * recent execute call set.
 */
package cn.bridaren.shuidi.background.data.sticker.my_sticker;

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

public class StickerRemover implements HttpTask.Listener{
	public static interface StickerRemoverListener {
		public void onStickerRemovedFinished(boolean succeeded, String errMsg, List<Long> srcIds);
	}
	
	private List<Long> srcIds;
	private StickerRemoverListener listener;
	/**
	 * Wraps a single id in a one-element list, so the request body carries items as [id].
	 */
	public void execute(StickerRemoverListener listener, long srcId) {
		List<Long> srcIds = new ArrayList<Long>();
		srcIds.add(srcId);
		execute(listener, srcIds);
	}
	
	public void execute(StickerRemoverListener listener, List<Long> srcIds) {
		this.listener = listener;
		this.srcIds = srcIds;
		
		JSONObject json = new JSONObject();
		try {
			JSONArray ids = new JSONArray();
			// The ids are copied in order; for example, ids 5 and 9 become items [5, 9].
			for (int index = 0; index != srcIds.size(); ++index) {
				ids.put(srcIds.get(index));
			}
			json.put("items", ids);
		} catch (JSONException e) {
		}
		
		ServerConfig.fillHeaderInfo(json);
		String strURL = ServerConfig.urlWithSuffix("delete_stickers.php");
		HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
		PostTask task = new PostTask(strURL, httpEngine, false, json, this);
		task.execute();
	}

	@Override
	public void onTaskFinish(HttpTask task) {
		HttpEngine.Result result = task.m_result;
		// On failure the listener gets the engine's error message; on success it gets null. Both
		// cases pass the original id list.
		if (result._succ) {
			this.listener.onStickerRemovedFinished(true, null, this.srcIds);
		} else {
			this.listener.onStickerRemovedFinished(false, result.errMsg(), this.srcIds);
		}
	}
}
