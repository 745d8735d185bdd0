/*
 * Asks the server for the user's current credit. execute POSTs header info to the URL from getUrl
 * and keeps the listener. onTaskFinish passes the result's success flag, error message and JSON
 * body to that listener.
 */
package cn.bridaren.shuidi.background.data.credit;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONObject;

public class CreditUpdater implements HttpTask.Listener
{
	public interface  onCreditUpdateListener
	{
		public void onCreditUpdateFinished(boolean res, String tips, JSONObject object);
	}
	HttpTask task;
	protected onCreditUpdateListener listener;
	
	/**
	 * Protected, so a subclass can point the same request at another endpoint.
	 */
	protected String getUrl()
	{
		String url = ServerConfig.urlWithSuffix("query_credit.php");
		return url;
	}
	
	public void execute(onCreditUpdateListener l)
	{
		// Each call replaces the listener and the task, so a result from an earlier call goes to
		// the latest listener.
		listener = l;
		JSONObject object = new JSONObject();
		String url = getUrl();
		HttpEngine engine = ShuiDi.instance().getHttpEngine();
		ServerConfig.fillHeaderInfo(object);
		task = new PostTask(url, engine,false, object, this);
		task.execute();
	}

	@Override
	public void onTaskFinish(HttpTask task) {
		HttpEngine.Result result = task.m_result;
		// The listener must have been set by execute before any result arrives.
		listener.onCreditUpdateFinished(result._succ, result.errMsg(),result._obj);
	}
}
