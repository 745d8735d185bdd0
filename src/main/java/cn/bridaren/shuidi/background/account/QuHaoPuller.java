/*
 * Fetches a list of country entries from the server with one POST and hands it to a listener.
 * execute stores the listener and sends a request with only the standard header fields. On
 * success, onTaskFinish parses the "items" array into CountryItem objects; in every case it then
 * calls the listener with the success flag and the error text from the result.
 */
package cn.bridaren.shuidi.background.account;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.ui.widget.CountryListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuHaoPuller implements HttpTask.Listener {
    private QuHaoPullerListener listener;

    public void execute(QuHaoPullerListener listener) {
        this.listener = listener;
        JSONObject jsonReq = new JSONObject();
        ServerConfig.fillHeaderInfo(jsonReq);
        HttpEngine engine = ShuiDi.instance().getHttpEngine();
        String url = ServerConfig.urlWithSuffix("get_country_code_list.php");
        // This object is the task's listener, so the reply reaches onTaskFinish below.
        PostTask task = new PostTask(url, engine, true, jsonReq, this);
        task.execute();
    }

    /**
     * Stays null if the first request fails, and keeps the last parsed list through later
     * failures, since only genItems replaces it.
     */
    private List<CountryListView.CountryItem> items;

    @Override
    public void onTaskFinish(HttpTask t) {
        HttpEngine.Result result = t.m_result;
        if (result._succ) {
            genItems(result._obj);
        }

        // Runs on both success and failure, so callers should check success before using items.
        listener.onQuHaoPullFinished(result._succ, result.errMsg(), items);
    }

    private void genItems(final JSONObject obj) {
        JSONArray array = obj.optJSONArray("items");
        // Each parse builds a new list; if an entry is not an object, the exception ends the loop
        // and the entries read so far are kept.
        items = new ArrayList<CountryListView.CountryItem>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // optString gives an empty string for a missing field, so an entry with missing
                // fields still becomes an item.
                String cname = object.optString("cname");
                String ename = object.optString("ename");
                String quhao = object.optString("code");
                CountryListView.CountryItem item = new CountryListView.CountryItem(cname, ename, quhao);
                items.add(item);
            }
        } catch (JSONException e) {
        }
    }

    public interface QuHaoPullerListener {
        void onQuHaoPullFinished(boolean success, String errorMsg, List<CountryListView.CountryItem> items);
    }
}
