/*
 * WebSocket client that waits for server messages carrying a verification code and forwards each
 * one to a Handler. It connects with the Draft_17 handshake. Only onMessage does any work: it
 * parses the JSON and posts the error code and the code text.
 */
package cn.bridaren.shuidi.background.account;

import android.os.Handler;
import android.os.Message;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSWebSocket extends WebSocketClient {
    private Handler handler = null;

    public SMSWebSocket(URI serverUri, Handler handler) {
        super(serverUri, new Draft_17());
        this.handler = handler;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
    }

    // {"sd_error": 0, "verify_code":""}
    @Override
    public void onMessage(String message) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(message);
        } catch (JSONException e) {
            // Text that is not JSON is ignored, so the handler gets no message for it.
            return;
        }
        // A missing sd_error reads as -1 and a missing verify_code as an empty string;
        // {"sd_error":0} posts arg1 0 and obj "".
        int sd_error = jo.optInt("sd_error", -1);
        String yanzhengma = jo.optString("verify_code");
        Message ms = Message.obtain();
        ms.obj = yanzhengma;
        ms.arg1 = sd_error;
        // Sending through the handler moves the result off the socket's thread and onto the
        // handler's looper.
        handler.sendMessage(ms);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
