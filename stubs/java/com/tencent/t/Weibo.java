/*
 * Stand-in for the Tencent QQ open SDK's Tencent Weibo API (the SDK and the service are not
 * available): every post answers through the listener with an error.
 */
package com.tencent.t;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class Weibo {

    public Weibo(Context context, QQToken token) {
    }

    public void sendText(String text, IUiListener listener) {
        unavailable(listener);
    }

    public void sendPicText(String text, String picPath, IUiListener listener) {
        unavailable(listener);
    }

    private static void unavailable(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "Tencent Weibo is not available", null));
            }
        });
    }
}
