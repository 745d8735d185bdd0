/*
 * Stand-in for okgo's StringCallback: the body as a string.
 */
package com.lzy.okgo.callback;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        if (!response.isSuccessful()) {
            throw new java.io.IOException("HTTP " + response.code());
        }
        return response.body().string();
    }
}
