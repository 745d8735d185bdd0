/*
 * Stand-in for okgo's PutRequest: a file body (upFile) sent with PUT.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PutRequest<T> extends Request<T, PutRequest<T>> {

    private RequestBody body = RequestBody.create(null, new byte[0]);

    public PutRequest(String url) {
        super(url);
    }

    public PutRequest<T> upFile(File file) {
        body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        return this;
    }

    @Override
    protected okhttp3.Request.Builder generateRequest() {
        return new okhttp3.Request.Builder().put(body);
    }
}
