/*
 * Sends JSON reports to the server with a PostTask after ServerConfig.fillHeaderInfo adds header
 * fields. The install report is sent until one request finishes, which is tracked by a boolean in
 * the common preferences.
 */
package cn.bridaren.shuidi.background;

import android.content.SharedPreferences;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONObject;

public class SDReport {
    private final static String kHasReportSucc = "InstallReporter.succ";
    public static void report(String url, JSONObject data, HttpTask.Listener listener) {
        ServerConfig.fillHeaderInfo(data);
        HttpEngine engine = ShuiDi.instance().getHttpEngine();
        // The third argument is true when the account is not logged in.
        HttpTask task = new PostTask(url, engine, !ShuiDi.instance().getAccount().isLogined(), data, listener);
        task.execute();
    }

    public static void reportInstall(){
        // Skipped once the flag is set, which onTaskFinish does below.
        if(!ShuiDi.instance().getCommonPreference().getBoolean(kHasReportSucc, false)) {
            JSONObject data = new JSONObject();
            ServerConfig.fillHeaderInfo(data);
            String url = ServerConfig.urlWithSuffix("report_install.php");
            report(url, data, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    SharedPreferences.Editor editor = ShuiDi.instance().getCommonPreference().edit();
                    editor.putBoolean(kHasReportSucc, true);
                    // commit writes synchronously, so the flag is stored before this callback
                    // returns.
                    editor.commit();
                }
            });
        }
    }
}
