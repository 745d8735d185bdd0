/*
 * Callbacks from postJsonBase: start with URL and body, failure code and message, success, finish.
 */
package cn.bridaren.shuidi.network;

import org.json.JSONObject;

public interface OnHttpListener {
    void onStart(String url, JSONObject param);
    void onFail(int code, String msg);
    void onSuccess(String msg, String data);
    void onFinish();
}
