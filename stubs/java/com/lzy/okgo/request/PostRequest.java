/*
 * Stand-in for okgo's PostRequest: a JSON body (upJson) or a file body (upFile).
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    private RequestBody body = RequestBody.create(null, new byte[0]);

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(JSONObject json) {
        body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json == null ? "{}" : json.toString());
        return this;
    }

    public PostRequest<T> upFile(File file) {
        body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        return this;
    }

    @Override
    protected okhttp3.Request.Builder generateRequest() {
        return new okhttp3.Request.Builder().post(body);
    }
}
