/*
 * Stand-in for the umeng social SDK's UMImage: a thumbnail from a resource id or a URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private int resId;
    private String url;
    private android.graphics.Bitmap bitmap;

    public UMImage(Context context, android.graphics.Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
