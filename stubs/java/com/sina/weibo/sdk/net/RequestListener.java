/*
 * Stand-in for the legacy Sina Weibo SDK's RequestListener (that API is not served).
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
