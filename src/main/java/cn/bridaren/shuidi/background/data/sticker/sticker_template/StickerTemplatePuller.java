/*
 * Sends one POST request for the sticker template list. The request carries the last stored
 * update_t (0 if none) plus the header fields added by ServerConfig. The result's success flag,
 * error message and JSON body go to the listener given to execute, which onTaskFinish reads, so
 * execute is the only entry point.
 */
package cn.bridaren.shuidi.background.data.sticker.sticker_template;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerTemplatePuller implements HttpTask.Listener {
    private StickerTemplatePullListener listener;
    public void execute(StickerTemplatePullListener less) {
        listener = less;
        JSONObject req = new JSONObject();
        try {
            long update_t = UserPerferences.perference().getLong(StickerTemplateManager.kKeyForUpdateT, 0);
            req.put("update_t", update_t);
        } catch (JSONException e) {}

        ServerConfig.fillHeaderInfo(req);
        HttpEngine engine = ShuiDi.instance().getHttpEngine();

        final String url = ServerConfig.urlWithSuffix("get_stickers_template_list.php");
        // This object is passed as the task's listener, so the finished task comes back to
        // onTaskFinish.
        PostTask task = new PostTask(url , engine , false , req, this);
        task.execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        HttpEngine.Result res = task.m_result;
        listener.onStickerTemplatePullFinished(res._succ , res.errMsg() , res._obj);
    }

    public interface StickerTemplatePullListener{
        public void onStickerTemplatePullFinished(boolean res, String tips , JSONObject obj);
    }
}
