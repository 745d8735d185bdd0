/*
 * Sends the app's network requests through OkGo. postShopJson and postJson pick a base URL from
 * ServerConfig and pass it to postJsonBase. postJsonBase posts the JSON body with the logged-in
 * user's token, parses the reply into a ResponseBo and routes it to an OnHttpListener; an
 * unauthorised reply also logs the user out. uploadFile PUTs a local file signed by
 * getTokenAuthorization, and downloadFile GETs a file to disk, relaying progress to an
 * OnHttpDownloadListener. Each request first checks connectivity, and when offline it only shows a
 * toast.
 */
package cn.bridaren.shuidi.network;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.db.GreenDaoHelper;
import cn.bridaren.shuidi.entity.ResponseBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.utils.AppLogUtils;
import cn.bridaren.shuidi.utils.AppNetworkUtils;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.ucloud.ufilesdk.UFileRequest;
import cn.ucloud.ufilesdk.task.HmacSHA1;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 此类为网络操作
 */

public class HttpUtils {

    /**
     * 水滴院商城地址
     */
    public static void postShopJson(String url, final JSONObject param, final OnHttpListener listener) {
        // Only the base URL differs from postJson; the sending and reply handling are shared
        // through postJsonBase.
        String serverUrl =  ServerConfig.ShopUrl( url);
        postJsonBase(serverUrl, param, listener);
    }

    /**
     * The path is resolved against the default server base, except for two suffixes that are sent
     * to other bases.
     */
    public static void postJson(String url, final JSONObject param, final OnHttpListener listener) {
        String serverUrl = ServerConfig.Url(url);
        // endsWith includes the slash, so a path "a/get_banner" goes to ServerConfig.M1Url, while
        // "get_banner" alone stays on the default base.
        if(url != null && url.endsWith("/get_banner")){
            serverUrl =  ServerConfig.M1Url( url);
        }
        if(url != null && url.endsWith("transfer_medias.php")){
            serverUrl =  ServerConfig.MUrl( url);
        }
        postJsonBase(serverUrl, param, listener);
    }

    /**
     * The listener must not be null, since every callback below calls it directly.
     */
    private static void postJsonBase(String serverUrl, final JSONObject param, final OnHttpListener listener){

        // When offline nothing is sent and no listener method runs, so a caller waiting for
        // onFinish gets no signal.
        if (!AppNetworkUtils.isNetworkConnected(BaseApplication.getInstances())) {
            ToastUtils.showToast(BaseApplication.getInstances(), R.string.no_network);
        }else {
            HttpHeaders headers = new HttpHeaders();
            // Every JSON request carries the stored login token in a Token header, and the
            // server's reply code tells whether it was accepted.
            headers.put("Token", UserInfoManager.getLoginedUserToken(BaseApplication.getInstances()));
            // Tagging with the URL lets pending requests to that URL be cancelled through OkGo's
            // tag-based cancel.
            OkGo.<String>post(serverUrl)//
                    .tag(serverUrl)//
                    .upJson(param)//
                    .headers(headers)//
                    .execute(new StringCallback() {
                        @Override
                        public void onStart(Request<String, ? extends Request> request) {
                            super.onStart(request);
                            AppLogUtils.e("HttpUtils", "onStart1:" + request.getUrl());
                            AppLogUtils.e("HttpUtils", "onStart2:" + param);
                            // The listener receives the resolved server URL, not the path the
                            // caller passed in.
                            listener.onStart(request.getUrl(),param);
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            AppLogUtils.e("HttpUtils", "onSuccess:" + response.body());

                            // ResponseBo parses the raw body; code 0 means success, and any other
                            // code is reported to onFail with the server's message.
                            ResponseBo responseBo = new ResponseBo(response.body());
                            if (responseBo != null) {
                                if (responseBo.getCode() == 0) {
                                    listener.onSuccess(responseBo.getMessage(),responseBo.getData());
                                } else {
                                    // An unauthorised reply clears the session, closes the local
                                    // database, opens the login screen and posts REQUEST_EXIT
                                    // before the listener's onFail runs.
                                    if(!responseBo.isAuthored()){
                                        // 未授权
                                        UserInfoManager.logout(BaseApplication.getInstances());
                                        GreenDaoHelper.getInstance().closeDaTaBase();
                                        ARouterConfig.Router("/account/login_activtiy");
                                        EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_EXIT));
                                    }
                                    listener.onFail(responseBo.getCode(),responseBo.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            AppLogUtils.e("HttpUtils", "onError:" + response.getException().toString());
                            String except = response.getException().toString();
                            // Transport errors have no server code, so 0 is passed with the
                            // exception text; only the callback chosen tells this 0 apart from a
                            // successful reply's 0.
                            listener.onFail(0,except);
                        }

                        @Override
                        public void onCacheSuccess(Response<String> response) {
                            AppLogUtils.e("HttpUtils", "onCacheSuccess:" + response.body().toString());
                            super.onCacheSuccess(response);
                            // Cached replies go through the same success path as fresh ones,
                            // including the logout on an unauthorised code.
                            onSuccess(response);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // This runs after both success and error, so listeners can end loading
                            // states here.
                            listener.onFinish();
                            AppLogUtils.e("HttpUtils", "onFinish");
                        }
                    });
        }
    }


    /**
     * The signed string has the form "PUT\n\n\n\n/<bucket>/<key>". Content-MD5, Content-Type and
     * Date are empty here. The upload headers must match these
     * values for the signature to verify.
     */
    public static String getTokenAuthorization(String key) {
        // These values are written into UFileRequest's static fields, so any later use of those
        // fields sees them.
        UFileRequest.bucket = ServerConfig.Bucket();
        UFileRequest.publicToken = "YOUR_UCLOUD_PUBLIC_TOKEN";
        UFileRequest.privateToken = "YOUR_UCLOUD_PRIVATE_TOKEN";
        String authorization;

        String verb = "PUT";
        String contentMd5 = "";
        String contentType = "";
        String date = "";
        // For bucket "b" and key "img/1.jpg" the resource is "/b/img/1.jpg", so the key must name
        // the same object as the upload URL.
        String canonicalizedResource = "/" + UFileRequest.bucket + "/" + key;

        String stringToSign = verb + "\n" + contentMd5 + "\n" + contentType + "\n" + date + "\n" + canonicalizedResource;
        // The signature is an HMAC-SHA1 over the string, computed by the UFile SDK and keyed with
        // the private token.
        String signature = new HmacSHA1().sign(UFileRequest.privateToken, stringToSign);
        authorization = "UCloud " + UFileRequest.publicToken + ":" + signature;
        return authorization;
    }

    /**
     * Results are only logged, and the caller gets no callback for success or failure.
     */
    public static void uploadFile(String url, String flePath, String key) {
        if (!AppNetworkUtils.isNetworkConnected(BaseApplication.getInstances())) {
            ToastUtils.showToast(BaseApplication.getInstances(), R.string.no_network);
        }else {
            HttpHeaders headers = new HttpHeaders();
            headers.put("UserAgent", "UFile Android/1.0.1");
            // The key passed here must be the object the URL targets, because it is what gets
            // signed.
            headers.put("Authorization", getTokenAuthorization(key));
            // Content-MD5 and Content-Type are sent empty to match the empty fields in the signed
            // string.
            headers.put("Content-MD5", "");
            headers.put("Content-Type", "");
            // Tagging with the upload URL allows cancelling it the same way as the JSON posts.
            OkGo.<String>put(url)//
                    .tag(url)//
                    .headers(headers)//
                    .upFile(new File(flePath))//
                    .execute(new StringCallback() {
                        @Override
                        public void onStart(Request<String, ? extends Request> request) {
                            super.onStart(request);
                            AppLogUtils.e("HttpUtils", "onStart1:" + request.getUrl());
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            AppLogUtils.e("HttpUtils", "onSuccess:" + response.body());

                        }

                        @Override
                        public void onError(Response<String> response) {
                            AppLogUtils.e("HttpUtils", "onError:" + response.getException().toString());
                        }

                        @Override
                        public void onCacheSuccess(Response<String> response) {
                            AppLogUtils.e("HttpUtils", "onCacheSuccess:" + response.body().toString());
                            super.onCacheSuccess(response);
                            // Cached replies are logged the same way as fresh ones.
                            onSuccess(response);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            AppLogUtils.e("HttpUtils", "onFinish");
                        }
                    });
        }
    }

    /**
     * FileCallback writes the response body to targetName inside targetPath, and the listener must
     * not be null.
     */
    public static void downloadFile(String url, String targetPath,String targetName,final OnHttpDownloadListener listener) {

        if (!AppNetworkUtils.isNetworkConnected(BaseApplication.getInstances())) {
            ToastUtils.showToast(BaseApplication.getInstances(), R.string.no_network);
        }else {
            HttpHeaders headers = new HttpHeaders();
            // The download sends the same Token header as the JSON posts.
            headers.put("Token", UserInfoManager.getLoginedUserToken(BaseApplication.getInstances()));
            OkGo.<File>get(url)//
                    .tag(url)//
                    .headers(headers)//
                    .execute(new FileCallback(targetPath, targetName) {  //文件下载时，需要指定下载的文件目录和文件名
                        @Override
                        public void onFinish() {
                            // This runs after both success and error.
                            listener.onFinish();
                        }

                        @Override
                        public void onStart(Request<File, ? extends Request> request) {
                            listener.onStart(request.getUrl());
                        }

                        @Override
                        public void onSuccess(Response<File> response) {
                            //该文件就是下载好的文件，不需要移动文件的。
                            File targetFile = response.body();
                            listener.onSuccess(targetFile);
                        }

                        @Override
                        public void onError(Response<File> response) {
                            // No failure detail is forwarded, so onError always receives an empty
                            // string.
                            listener.onError("");
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            // Each progress update from OkGo is passed straight to the listener,
                            // with its byte counts and completed fraction.
                            listener.onProgress(progress);
                        }
                    });
        }
    }

}
