/*
 * Keeps a queue of local photos and videos that are not yet on the server and uploads them one at
 * a time through a MediaUploader, reporting state and progress to UI listeners. Media enter
 * through addMedia or addMedias, which filter and count them. tryUpload picks the next uploadable
 * item, or first asks the family's media group manager to sync. onUploadFinish and
 * onMediaGroupSyncFinished call tryUpload again to keep the chain going, and a Handler retries
 * every five minutes until close. _manualStart allows uploading off Wi-Fi, _manualStop blocks it,
 * and clearFlag resets both.
 */
package cn.bridaren.shuidi.background.base.file;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import cn.cydevex.netlib.Util;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.Media;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupManagerOfMine;
import cn.bridaren.shuidi.background.data.media.other.MediaUploader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class UploadManager implements IUploadManager, MediaUploader.Listener, MediaGroupManagerOfMine.MediaGroupSyncListener {
    /**
     * Retry period in milliseconds: 5 * 60 * 1000 = 300000, five minutes.
     */
    private static final int kTryUploadInterval = 5 * 60 * 1000;
    /**
     * Pending media; a media added twice is kept once, and the set's iteration order decides which
     * one is uploaded next.
     */
    private final HashSet<Media> _medias = new HashSet<>();
    /**
     * Kept in step with _medias by doAddMedia and doRemoveMedia, and used for the status text.
     */
    int _photoCount;
    int _videoCount;

    /**
     * Non-null exactly while an upload runs; isUploading depends on this.
     */
    private MediaUploader _mediaUploader;
    boolean _manualStart;
    boolean _manualStop;
    /**
     * Last tip from an upload or group sync; uploadStatus returns it when the queue is neither
     * paused nor waiting for Wi-Fi.
     */
    private String _errorMsg;

    private IUploadManager.UploadShowStateListener _uploadShowStateListener;
    private IUploadManager.MediaUploadListener _mediaUploadListener;
    
    /**
     * Notified after each successful upload.
     */
    private final HashSet<MediaUploadedListener> _mediaUploadedListeners =
            new HashSet<MediaUploadedListener>();

    @Override
    public void setUploadShowStateListener(UploadShowStateListener listener) {
        _uploadShowStateListener = listener;
    }

    @Override
    public void setMediaUploadListener(MediaUploadListener listener) {
        _mediaUploadListener = listener;
    }

    @Override
    public boolean needShow() {
        return currentUploadMedia() != null;
    }

    @Override
    public IMedia currentUploadMedia() {
        // While uploading, this is the media being sent; otherwise it is whichever pending media
        // the set iterator yields first, or null when the queue is empty.
        return isUploading() ? _mediaUploader._media :
                (_medias.isEmpty() ? null : _medias.iterator().next());
    }

    @Override
    public String needUploadMediaStatus() {
        // Only when idle with pending media: if the first media's family group manager is still
        // waiting for a sync this manager asked for, the group-creation message wins.
        if (!isUploading() && !_medias.isEmpty()) {
            Media media = _medias.iterator().next();
            MediaGroupManagerOfMine mediaGroupManager = ShuiDi.instance().
                    getMediaManager().
                    getFamilyMediaManager(media._familyID).
                    getMediaGroupManagerImp();
            if (mediaGroupManager.isWaitingSynResult(this)) {
                return "正在创建照片分组";
            }
        }

        if (isUploading()) {
            // The media being sent stays in _medias until it succeeds, so this count includes it.
            int n = _photoCount + _videoCount;
            return ("正在上传到云相册（" + n + "）");
        }
        // For example, 3 photos and 2 videos give "3张照片2个视频". With no photos the video count is
        // used alone, even when it is 0.
        String photo = (_photoCount > 0 && _videoCount > 0) ? (_photoCount + "张照片" + _videoCount + "个视频") :
                (_photoCount > 0 ? (_photoCount + "张照片") : (_videoCount + "个视频"));
        return photo + "未上传";
    }

    @Override
    public boolean isUploading() {
        return _mediaUploader != null;
    }

    @Override
    public int progress() {
        int progress = 0;
        if (_mediaUploader != null && _mediaUploader._totalBytes > 0) {
            // The value is widened to long before multiplying by 100 so large byte counts don't
            // overflow int. For example, 1500000 of 3000000 bytes gives 50. The _totalBytes > 0
            // guard avoids division by zero.
            progress = (int) ((long) _mediaUploader._uploadedBytes * 100 / _mediaUploader._totalBytes);
            LogEx.i("progress: " + progress + ", _uploadedBytes: " + _mediaUploader._uploadedBytes + ", _uploadTotalSize: "
                    + _mediaUploader._totalBytes);
        }
        return progress;
    }

    @Override
    public String uploadStatus() {
        if (_manualStop)
            return "暂停上传";
        // A manual start counts as permission to upload without Wi-Fi.
        boolean forceOnWifi = _manualStart || Util.isWifiConnected(ShuiDi.instance());
        if (!forceOnWifi)
            return "等待Wi-Fi下上传";

        return _errorMsg;
    }

    @Override
    public void startUpload() {
        // The flags are set before tryUpload so it gets past the pause and Wi-Fi checks.
        _manualStart = true;
        _manualStop = false;
        tryUpload();

        notifyMediaUploadStateUpdate();
    }

    @Override
    public void stopUpload() {
        LogEx.i("enter");
        _manualStart = false;
        _manualStop = true;
        // Only the running upload is cancelled; pending media stay queued.
        cancelUpload();
        notifyMediaUploadStateUpdate();
    }

    public UploadManager() {
        // Starts the periodic retry, and handleMessage reschedules itself. The field initializer
        // has already run, so _handler is set here.
        _handler.sendEmptyMessageDelayed(0, kTryUploadInterval);
    }

    @SuppressLint("HandlerLeak")
    private Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once close has nulled _handler, a message that was already being delivered no longer
            // reschedules.
            if (_handler != null) {
                LogEx.i("timer try upload");
                tryUpload();
                _handler.sendEmptyMessageDelayed(0, kTryUploadInterval);
            }
        }
    };

    @Override
    public void removeVideoMediasForCredit(List<IMedia> videoMedias) {
        _medias.removeAll(videoMedias);
    }

    private void doAddMedia(Media media) {
        // Media of families the user cannot edit are ignored.
        if (!ShuiDi.instance().
                getChildManagerImp().
                familyEditAble(media._familyID))
            return;

        // Skips media that are deleted, already on the server (serverID > 0), already queued, or
        // whose file is gone.
        if (media.isDeleted() || media.serverID() > 0 || _medias.contains(media) || !media.mediaFileExistsOrIsCopy())
            return;

        // Anything that is not kPhoto is counted as a video.
        if (_medias.add(media)) {
            if (media.type() == IMedia.kPhoto)
                _photoCount++;
            else
                _videoCount++;
        }
    }

    private void doRemoveMedia(Media media) {
        // The counters change only if the media was really in the set, so a repeated removal is
        // harmless.
        if (_medias.remove(media)) {
            if (media.type() == IMedia.kPhoto)
                _photoCount--;
            else
                _videoCount--;
        }
    }

    public void addMedia(Media media) {
        doAddMedia(media);
        tryUpload();
        notifyUploadShowStateChange();
        notifyMediaUploadStateUpdate();
    }

    /**
     * Adds every media first, then tries to upload and notifies once for the whole batch.
     */
    public void addMedias(List<Media> medias) {
        for (Media media : medias) {
            doAddMedia(media);
        }
        tryUpload();
        notifyUploadShowStateChange();
        notifyMediaUploadStateUpdate();
    }

    public void removeMedia(Media media) {
        doRemoveMedia(media);
        // If the removed media is the one being sent, its upload is cancelled and the next pending
        // media is started.
        if (_mediaUploader != null && _mediaUploader._media == media) {
            cancelUpload();
            tryUpload();
        }
        // An empty queue resets the manual flags and the error, so the next batch starts with the
        // defaults.
        if (_medias.isEmpty())
            clearFlag();

        notifyUploadShowStateChange();
        notifyMediaUploadStateUpdate();
    }

    public void cancelUpload() {
        if (_mediaUploader != null) {
            _mediaUploader.cancel();
            // Nulling the uploader makes a late onUploadFinish from the cancelled one fail the
            // identity check.
            _mediaUploader = null;
        }
    }

    public void clearFlag() {
        _manualStart = false;
        _manualStop = false;
        _errorMsg = null;
    }

    public boolean tryUpload() {
        // When not logged in, nothing is synced or uploaded.
        if (!ShuiDi.instance().getAccount().isLogined())
            return false;

        // Every call syncs the other data managers on any network, whatever the Wi-Fi or pause
        // state.
        if (Util.isNetWorkConnected(ShuiDi.instance())) {
            ShuiDi.instance().getAlbumMusicManager().tryUpload();
            ShuiDi.instance().getRecordManager().sync();
            ShuiDi.instance().getSoundRecordManager().synchronizeAllFamily();
            ShuiDi.instance().getHeightManager().synchronizeAllFamily();
            ShuiDi.instance().getWeightManager().synchronizeAllFamily();
            ShuiDi.instance().getThemeAlbumManager().getSync().tryPush();
        }

        // Only one upload runs at a time, and a manual pause blocks new ones.
        if (isUploading() || _manualStop)
            return false;

        boolean forceOnWifi = _manualStart || Util.isWifiConnected(ShuiDi.instance());
        if (!forceOnWifi)
            return false;

        boolean doUpload = false;
        ArrayList<Media> invalidMedias = new ArrayList<Media>();
        // Walks the set in order. Media with missing files are dropped. The first uploadable media
        // starts an upload. If the media's family group still needs a push, a sync is requested
        // and the media stays queued until onMediaGroupSyncFinished. Any other media is dropped.
        Iterator<Media> iter = _medias.iterator();
        while (iter.hasNext()) {
            Media media = iter.next();
            if (!media.mediaFileExistsOrIsCopy()) {
                invalidMedias.add(media);
                continue;
            }

            if (media.canUpload()) {
                doUpload(media);
                doUpload = true;
                break;
            }

            MediaGroupManagerOfMine mediaGroupManager = ShuiDi.instance().
                    getMediaManager().getFamilyMediaManager(media._familyID).
                    getMediaGroupManagerImp();
            if (mediaGroupManager.needPush()) {
                mediaGroupManager.sync(this);
                break;
            }
            invalidMedias.add(media);
        }

        // Removal happens after the loop because changing _medias directly during iteration would
        // throw ConcurrentModificationException.
        _medias.removeAll(invalidMedias);
        return doUpload;
    }

    private void notifyMediaUploadProgressUpdate() {
        if (_mediaUploadListener != null)
            _mediaUploadListener.onMediaUploadProgressUpdate();
    }

    private void notifyMediaUploadStateUpdate() {
        if (_mediaUploadListener != null)
            _mediaUploadListener.onMediaUploadStateUpdate();
    }

    private void notifyUploadShowStateChange() {
        if (_uploadShowStateListener != null)
            _uploadShowStateListener.onUploadShowStateChange();
    }

    private void doUpload(Media media) {
        _errorMsg = null;
        // Assigned before upload() so that any finish callback matches the identity check in
        // onUploadFinish.
        _mediaUploader = new MediaUploader(media, this);
        _mediaUploader.upload();
        notifyMediaUploadProgressUpdate();
    }

    public void registerMediaUploadedListener(MediaUploadedListener listener) {
        _mediaUploadedListeners.add(listener);
    }

    /**
     * Stops the current upload and the timer, and nulls _handler so handleMessage no longer
     * reschedules.
     */
    public void close() {
        cancelUpload();
        _handler.removeMessages(0);
        _handler = null;
    }

    @Override
    public void onUploadProgressUpdate() {
        notifyMediaUploadProgressUpdate();
    }

    @Override
    public void onUploadFinish(MediaUploader uploader, boolean res, String tips) {
        // Callbacks from a cancelled or replaced uploader are ignored.
        if (uploader != _mediaUploader)
            return;

        Media media = _mediaUploader._media;
        // Cleared before tryUpload so that the next media can start.
        _mediaUploader = null;
        _errorMsg = tips;
        if (res) {
            // Only a success removes the media; a failed one stays queued for the timer or a
            // manual start.
            doRemoveMedia(media);
            // 继续尝试上传其他数据
            tryUpload();

            // Listeners run after the next upload may already have started.
            for (MediaUploadedListener listener : _mediaUploadedListeners)
                listener.onMediaUploaded(media);
        }

        notifyMediaUploadStateUpdate();

        // If tryUpload started another media, the show-state change and the favorite sync wait
        // until the queue goes idle.
        if (!isUploading()) {
            notifyUploadShowStateChange();
            // 上传结束后，同步收藏状态
            ShuiDi.instance().getMediaManager().syncFavor();
        }
    }

    @Override
    public void onMediaGroupSyncFinished(boolean res, String tips) {
        // On success the retry may now find uploadable media; on failure the tip is kept for
        // uploadStatus.
        if (res)
            tryUpload();
        else
            _errorMsg = tips;

        notifyMediaUploadStateUpdate();
    }

    public interface MediaUploadedListener {
        public void onMediaUploaded(Media media);
    }
}
