/*
 * Stand-in for the GDT ad SDK's SplashAD. No ad server is reachable here, so the request reports
 * that there is no ad, on the main thread after the call returns.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    public SplashAD(Activity activity, View skipContainer, String appId, String posId, final SplashADListener listener, int fetchDelay) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(5004, "no ad"));
            }
        });
    }

    public void fetchAndShowIn(ViewGroup container) {
    }
}
