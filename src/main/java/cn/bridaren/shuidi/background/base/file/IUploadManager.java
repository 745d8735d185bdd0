/*
 * Contract for a media upload queue. It reports state and progress changes through
 * MediaUploadListener and says whether its status display should be shown through
 * UploadShowStateListener. startUpload and stopUpload control the queue.
 */
package cn.bridaren.shuidi.background.base.file;

import cn.bridaren.shuidi.background.data.media.IMedia;

import java.util.List;

public interface IUploadManager {
    public static final int kMaxProgress = 100;

    public interface MediaUploadListener {
        public void onMediaUploadStateUpdate();

        public void onMediaUploadProgressUpdate();
    }

    public interface UploadShowStateListener {
        public void onUploadShowStateChange();
    }

    boolean needShow();

    int progress();

    IMedia currentUploadMedia();

    String uploadStatus();

    String needUploadMediaStatus();

    boolean isUploading();

    void setUploadShowStateListener(UploadShowStateListener listener);
    
    public void setMediaUploadListener(MediaUploadListener listener);

    public void startUpload();

    public void stopUpload();
    
    public void removeVideoMediasForCredit(List<IMedia> mediaList);
}
