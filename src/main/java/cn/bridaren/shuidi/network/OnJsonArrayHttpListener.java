/*
 * Callbacks for a request whose result is a JSON array, with start, error and finish hooks.
 */
package cn.bridaren.shuidi.network;

import org.json.JSONArray;
import org.json.JSONObject;

public interface OnJsonArrayHttpListener {
    void onStart(String url, JSONObject param);
    void onError(String exception);
    void onSuccess(JSONArray jsonArray);
    void onFinish();
}
