/*
 * Posts a phone number to the server's get_verify_recv_number.php endpoint and hands the parsed
 * reply to one listener. execute stores the listener, builds a JSON body holding the phone plus
 * the header fields from ServerConfig, and starts a PostTask that calls back into this object.
 * onTaskFinish builds a VerifyMessage only when the request succeeded and passes it, or null,
 * together with the error text.
 */
package cn.bridaren.shuidi.background.account;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyRecvNumberPuller implements HttpTask.Listener {
    public static class VerifyMessage {
        public String rPhone;
        public String activeCode;
        public String id;
    }

    public interface VerifyRecvNumverPullListener {
        public void verifyRecvNumberPullFinished(boolean succ, String err, VerifyMessage msg);
    }

    private VerifyRecvNumverPullListener listener;

    public VerifyRecvNumberPuller() {
    }

    public void execute(String phoneNumber, VerifyRecvNumverPullListener listener) {
        // Kept in a field because onTaskFinish reads it later; calling execute again replaces it,
        // so an earlier pending reply goes to the newest listener.
        this.listener = listener;
        JSONObject jData = new JSONObject();
        try {
            jData.put("phone", phoneNumber);
        } catch (JSONException e) {
        }
        // Header fields are added next to the phone key in the same body.
        ServerConfig.fillHeaderInfo(jData);
        HttpEngine engine = ShuiDi.instance().getHttpEngine();
        String url = ServerConfig.urlWithSuffix("get_verify_recv_number.php");
        PostTask pt = new PostTask(url, engine, true, jData, this);
        pt.execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        HttpEngine.Result hr = task.m_result;
        VerifyMessage vm = null;
        if (hr._succ) {
            vm = new VerifyMessage();
            JSONObject jRet = hr._obj;
            // optString yields an empty string for a missing key, so absent fields never become
            // null.
            String rPhone = jRet.optString("rphone");
            String activeCode = jRet.optString("active_code");
            String id = jRet.optString("id");
            vm.rPhone = rPhone;
            vm.activeCode = activeCode;
            vm.id = id;
        }
        // On failure msg is null, so the listener must check succ before using it.
        this.listener.verifyRecvNumberPullFinished(hr._succ, hr.errMsg(), vm);
    }
}
