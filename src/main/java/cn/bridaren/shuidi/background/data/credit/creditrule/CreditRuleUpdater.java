/*
 * Fetches credit rules from the server by posting a request that carries only the standard header
 * fields to query_credit_rules.php. When the task finishes it forwards the success flag, error
 * message and response object to the listener passed to the latest execute() call.
 */
package cn.bridaren.shuidi.background.data.credit.creditrule;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONObject;

/*
 更新积分规则
 */

public class CreditRuleUpdater implements HttpTask.Listener {
    public interface onCreditRuleUpdateListener {
        void onCreditRuleUpdateFinished(boolean res, String tips, JSONObject object);
    }

    protected onCreditRuleUpdateListener listener;

    HttpTask task;

    public void execute(onCreditRuleUpdateListener listener) {
        // Each call replaces the stored listener and task, so only the last caller is notified.
        this.listener = listener;

        JSONObject postObject = new JSONObject();
        String url = getUrl();
        HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
        ServerConfig.fillHeaderInfo(postObject);
        task = new PostTask(url, httpEngine, false, postObject, this);
        task.execute();
    }

    protected String getUrl(){
        String url = ServerConfig.urlWithSuffix("query_credit_rules.php");
        return url;
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        HttpEngine.Result result = task.m_result;
        listener.onCreditRuleUpdateFinished(result._succ, result.errMsg(), result._obj);
    }
}
