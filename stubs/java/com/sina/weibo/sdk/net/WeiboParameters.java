/*
 * Stand-in for the legacy Sina Weibo SDK's WeiboParameters (that API is not served): the named
 * values of a request, texts and a picture.
 */
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

public class WeiboParameters {
    private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, android.graphics.Bitmap value) {
        params.put(key, value);
    }

    public void add(String key, String value) {
        params.put(key, value);
    }
}
