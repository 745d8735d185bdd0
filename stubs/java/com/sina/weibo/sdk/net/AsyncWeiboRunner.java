/*
 * Stand-in for the legacy Sina Weibo SDK's AsyncWeiboRunner (that API and its service are not
 * available): a request is answered on a worker thread with a WeiboException.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {

    public static void requestAsync(final String url, WeiboParameters params, String httpMethod,
            final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("Sina Weibo is not available: " + url));
            }
        }).start();
    }
}
