/*
 * Stand-in for the Tencent QQ open SDK's HttpUtils (the SDK is not served): only its exceptions.
 */
package com.tencent.utils;

public class HttpUtils {

    public static class NetworkUnavailableException extends Exception {
        public NetworkUnavailableException(String message) {
            super(message);
        }
    }

    public static class HttpStatusException extends Exception {
        public HttpStatusException(String message) {
            super(message);
        }
    }
}
