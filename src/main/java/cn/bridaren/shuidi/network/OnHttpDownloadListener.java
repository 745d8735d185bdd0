/*
 * Callbacks that downloadFile relays: start URL, error, saved file, progress and finish.
 */
package cn.bridaren.shuidi.network;

import com.lzy.okgo.model.Progress;

import java.io.File;

public interface OnHttpDownloadListener {
    void onStart(String url);
    void onError(String exception);
    void onSuccess(File file);
    void onProgress(Progress progress);
    void onFinish();
}
