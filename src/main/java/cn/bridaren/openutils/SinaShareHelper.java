/*
 * Posts a Sina Weibo status through AsyncWeiboRunner, using statuses/upload.json when an image
 * path is given and statuses/update.json otherwise, and reports the outcome to
 * OpenUtils.instance().onShareResult. The class is its own RequestListener. doShare loads the
 * image and builds the request, and onComplete or onWeiboException later posts the result to the
 * activity's UI thread. doShare itself handles only the exceptions thrown while building or
 * starting the request.
 */
package cn.bridaren.openutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import cn.cydevex.util.image.Util;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import java.io.IOException;

class SinaShareHelper implements RequestListener {

    private static final String kTag = "shuidi";
    public static final String SERVER = "https://api.weibo.com/2/";
    public static final String HTTPMETHOD_POST = "POST";
    public static final String EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";
    public static final String EXTRA_TOKEN_SECRET = "com.weibo.android.token.secret";
    public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";
    public static final String EXTRA_PIC_URI = "com.weibo.android.pic.uri";

    private Activity activity;
    /**
     * Decoded image kept between doShare and the picture upload, which reads it from this field.
     */
    private Bitmap bitmap;
    private String text;
    private String picPath;
    private String appKey;
    private String accessToken;

    SinaShareHelper(Activity activity, String appKey, String accessToken) {
        this.activity = activity;
        this.appKey = appKey;
        this.accessToken = accessToken;
    }

    /**
     * A non-empty path selects the picture request, while null or "" selects text only. Longitude
     * and latitude are passed as "", so both are left out of the request.
     */
    void doShare(String message, String path) {
        text = message;
        picPath = path;
        if(!TextUtils.isEmpty(picPath)) {
            // Decodes the image with a 1024 argument to Util.loadImage before the request is
            // built. A null result leaves the request without a pic entry.
            bitmap = Util.loadImage(path, 1024);
        }
        try {
            if (!TextUtils.isEmpty(path)) {
                upload(appKey, path, message, "", "");
            } else {
                upload(appKey, message, "", "");
            }
        } catch (Exception e) {
            // Unlike the listener callbacks, this failure path calls onShareResult directly on the
            // calling thread. It then frees the decoded bitmap because no request will read it.
            e.printStackTrace();
            String error = e.getMessage();
            OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kResultUnknowError, error);
            if(bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 发送一条带图片的微博
     *
     * @param source AppKey
     * @param file 图片路径
     * @param status 要发布的微博文本内容
     * @param lon 经度
     * @param lat 纬度
     * @throws com.sina.weibo.sdk.exception.WeiboException
     * @throws java.io.IOException
     */
    private void upload(String source, String file, String status, String lon, String lat) throws WeiboException, IOException {
        WeiboParameters bundle = new WeiboParameters();
        bundle.put("source", source);
        // The pic entry is added only when decoding produced a bitmap.
        if (bitmap != null) {
            bundle.put("pic", bitmap);
        }
        bundle.put("status", status);
        bundle.put("access_token", accessToken);

        // Coordinates are added only when non-empty, and both calls in doShare pass "" for them.
        if (!TextUtils.isEmpty(lon)) {
            bundle.add("lon", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            bundle.add("lat", lat);
        }
        String url = SERVER + "statuses/upload.json";
        // Returns at once, and the response arrives through onComplete or onWeiboException on this
        // object.
        AsyncWeiboRunner.requestAsync(url, bundle, HTTPMETHOD_POST, this);
    }

    /**
     * 发送一条纯文字微博
     *
     * @param source
     *            AppKey
     * @param status
     *            要发布的微博文本内容
     * @param lon
     *            经度
     * @param lat
     *            纬度
     * @throws com.sina.weibo.sdk.exception.WeiboException
     * @throws java.io.IOException
     */
    private void upload(String source, String status, String lon, String lat) throws WeiboException, IOException {
        WeiboParameters bundle = new WeiboParameters();
        bundle.put("source", source);
        bundle.put("status", status);
        bundle.put("access_token", accessToken);

        if (!TextUtils.isEmpty(lon)) {
            bundle.add("lon", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            bundle.add("lat", lat);
        }
        String url = SERVER + "statuses/update.json";
        AsyncWeiboRunner.requestAsync(url, bundle, HTTPMETHOD_POST, this);
    }

    @Override
    public void onComplete(String response) {
        Log.e(kTag, "****************sina response:" + response);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kResultOk, null);
            }
        });
    }

    @Override
    public void onWeiboException(WeiboException e) {
        // Copied to a final local so the Runnable can capture it.
        final String desc = e.getMessage();
        Log.e(kTag, "*****************sina error:" + desc);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kResultUnknowError, desc);
            }
        });
    }

}
