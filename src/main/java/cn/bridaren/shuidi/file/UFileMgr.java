/*
 * Uploads one local file to the file server with a single signed PUT on a new background thread
 * and reports the outcome to a listener on the main thread. initiateMultipartUpload stores the
 * path and key and starts the first attempt. uploadPartRetry repeats the upload with those stored
 * values, so it must follow an initiate call.
 */
package cn.bridaren.shuidi.file;

import android.os.Handler;
import android.os.Looper;

import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.ServerConfig;

import com.lzy.okgo.OkGo;

import org.json.JSONObject;

import java.io.File;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件上传到文件服务器的 bucket (key 为文件名)，带签名；结果回到主线程
 */
public class UFileMgr {

    private final InterfaceManager.OnUploadFinishedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private String key;

    public UFileMgr(InterfaceManager.OnUploadFinishedListener listener) {
        this.listener = listener;
    }

    public void initiateMultipartUpload(String path, String key) {
        this.path = path;
        this.key = key;
        upload();
    }

    /**
     * 以同一文件与 key 再上传一次
     */
    public void uploadPartRetry() {
        upload();
    }

    private void upload() {
        final File file = new File(path);
        // The object URL is the bucket followed by the key, and the same key goes into building
        // the Authorization header.
        final String url = ServerConfig.FileUrl(ServerConfig.Bucket() + "/" + key);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                JSONObject data = new JSONObject();
                try {
                    Request request = new Request.Builder().url(url)
                            .header("Authorization", HttpUtils.getTokenAuthorization(key))
                            .put(RequestBody.create(null, file))
                            .build();
                    try (Response response = OkGo.getClient().newCall(request).execute()) {
                        // Success means an HTTP status from 200 to 299; key and code are recorded
                        // for any response, so a 403 still reports its code.
                        success = response.isSuccessful();
                        data.put("key", key);
                        data.put("code", response.code());
                    }
                } catch (Exception e) {
                    // A network or file failure leaves success false and data an empty object,
                    // since no put was reached.
                    e.printStackTrace();
                }
                final boolean result = success;
                final JSONObject resultData = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            // On success the listener gets the whole file length in one onProcess
                            // call before onFinished, which runs every time.
                            listener.onProcess(file.length());
                        }
                        listener.onFinished(result, resultData);
                    }
                });
            }
        }).start();
    }
}
