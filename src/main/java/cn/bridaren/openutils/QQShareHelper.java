/*
 * Shares content through the Tencent SDK and reports each outcome to
 * OpenUtils.instance().onShareResult as an OpenUtils.ResultCode. Qzone shares go through
 * Tencent.shareToQzone, and Tencent Weibo posts go through a Weibo object built from the QQ token.
 * Two inner listener classes turn SDK callbacks into result codes, and every report is posted with
 * activity.runOnUiThread, so the result handler runs on the UI thread whatever thread the SDK
 * called back on. Error objects are staged in the outer fields uiError and exception, which the
 * posted Runnables read when they run. A Tencent instance and a live Activity must be supplied
 * through the constructor before any share call.
 */
package cn.bridaren.openutils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.t.Weibo;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.utils.HttpUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

class QQShareHelper {
    /**
     * Session whose QQ token also authorises the Tencent Weibo requests.
     */
    private Tencent mTencent;
    /**
     * Activity that hosts the Qzone share and whose UI thread receives every result.
     */
    private Activity activity;
    /**
     * Last UiError from ShareUiListener.onError, kept here so the posted Runnable can read its
     * message.
     */
    private UiError uiError;
    /**
     * Last exception from a RequestListener callback, read by the Runnable that callback posts.
     */
    private Exception exception;
    private static final String kTag = "share";
    /**
     * Replaced with a new Weibo on each sharePicToTencentWeibo call.
     */
    private Weibo weibo;

    QQShareHelper(Tencent tencent, Activity activity) {
        mTencent = tencent;
        this.activity = activity;
    }

    /**
     * Builds the Qzone share bundle: req_type 1, the site, title and summary text, targetUrl taken
     * from url, and imageUrl as a one-element list holding thumbnailUrl.
     */
    void addShareToQzone(final String title, final String url, final String summary,
                         final String site, final String siteUrl, final String thumbnailUrl) {
        final Bundle params = new Bundle();
        // The image key takes a list of URLs, so the single thumbnail is wrapped. A null
        // thumbnailUrl still becomes one list entry.
        ArrayList<String> imgUrls = new ArrayList<String>();
        imgUrls.add(thumbnailUrl);
        params.putInt("req_type", 1);
        params.putString("site", site);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        params.putStringArrayList("imageUrl", imgUrls);
        // The result arrives asynchronously in ShareUiListener, not through a return value.
        mTencent.shareToQzone(activity, params, new ShareUiListener());
    }

    /**
     * Sends a Tencent Weibo post with the current QQ token, and the outcome comes back through
     * ShareUiListener.
     */
    void sharePicToTencentWeibo(String text, String picPath) {
        weibo = new Weibo(OpenUtils.instance().appContext, mTencent.getQQToken());
        final Bundle params = new Bundle();
        params.putString("format", "json");
        params.putString("content", text);
        //无图片时发纯文字微博，否则发带图微博
        if(TextUtils.isEmpty(picPath)) {
            // TextUtils.isEmpty treats both null and "" as no picture.
            weibo.sendText(text, new ShareUiListener());
        } else {
            weibo.sendPicText(text, picPath, new ShareUiListener());
        }
    }

    private class ShareUiListener implements IUiListener {
        @Override
        public void  onComplete(final Object o) {
            // The cast assumes the SDK delivers a JSONObject. optInt returns 0 when "ret" is
            // absent, so a response without that key is reported as success.
            JSONObject json = (JSONObject) o;
            int ret = json.optInt("ret");
            Log.e(kTag, "ret:"+ret + "uilistener comple :"+ json.toString() );
            // ret 0 is success and 100030 means re-authorisation is needed. Any other ret value
            // is reported as kResultUnknowError with the raw response.
            if(ret == 0) {
                // Posting to the UI thread keeps onShareResult on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kResultOk, null);
                    }
                });
            } else if (100030 == ret) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kNeedReAuth, null);
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kResultUnknowError, o.toString());
                    }
                });
            }
        }
        @Override
        public void onError(UiError uiError) {

            Log.e(kTag, "uilistener error");
            // Stored on the outer instance because the Runnable runs later and reads
            // QQShareHelper.this.uiError at that point.
            QQShareHelper.this.uiError = uiError;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Errors from the UI share are reported as kResultTimeout with the SDK's
                    // errorMessage.
                    OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kResultTimeout, QQShareHelper.this.uiError.errorMessage);
                }
            });
        }
        @Override
        public void onCancel() {
            Log.e(kTag, "uilistener cancel");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kResultUserCancel, null);
                }
            });
        }
    }

    /**
     * Maps IRequestListener outcomes to result codes. Success becomes kResultOk and IO errors
     * become kIoError. Malformed URLs and no network become kResultNetError, connect and socket
     * timeouts become kResultTimeout, and JSON, HTTP status and unknown errors become
     * kResultUnknowError. Every failure passes on the exception message.
     */
    private class RequestListener implements IRequestListener {
        @Override
        public void onComplete(final JSONObject jsonObject) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kResultOk, null);
                }
            });
        }

        @Override
        public void onIOException(IOException e) {
            // Stored before posting so the Runnable, which reads the exception field, sees this
            // error.
            QQShareHelper.this.exception = e;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kIoError, exception.getMessage());
                }
            });
        }

        @Override
        public void onMalformedURLException(MalformedURLException e) {
            QQShareHelper.this.exception = e;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kResultNetError, exception.getMessage());
                }
            });
        }

        @Override
        public void onJSONException(JSONException e) {
            QQShareHelper.this.exception = e;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kResultUnknowError, exception.getMessage());
                }
            });
        }

        @Override
        public void onConnectTimeoutException(ConnectTimeoutException e) {
            QQShareHelper.this.exception = e;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kResultTimeout, exception.getMessage());
                }
            });
        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException e) {
            QQShareHelper.this.exception = e;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kResultTimeout, exception.getMessage());
                }
            });
        }

        @Override
        public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e) {
            QQShareHelper.this.exception = e;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kResultNetError, exception.getMessage());
                }
            });
        }

        @Override
        public void onHttpStatusException(HttpUtils.HttpStatusException e) {
            QQShareHelper.this.exception = e;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kResultUnknowError, exception.getMessage());
                }
            });
        }

        @Override
        public void onUnknowException(Exception e) {
            QQShareHelper.this.exception = e;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OpenUtils.instance().onShareResult(OpenUtils.ResultCode.kResultUnknowError, exception.getMessage());
                }
            });
        }
    }
}
