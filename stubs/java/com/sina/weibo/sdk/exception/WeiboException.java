/*
 * Stand-in for the legacy Sina Weibo SDK's WeiboException (that API is not served).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
