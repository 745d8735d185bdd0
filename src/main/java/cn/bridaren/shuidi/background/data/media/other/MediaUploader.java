/*
 * Drives the upload of one media item as a chain of HTTP tasks, each started from the completion
 * callback of the task before it. upload() either asks the server to copy an existing file, when
 * the media has a copy server ID, or fetches a resumable upload ID, sends the bytes with a
 * ResumableUploader and then registers the file with an add-file request. Each step's task is held
 * in its own field and cleared in onTaskFinish. The listener gets the final result only once no
 * field holds a task. The upload info, offset and server ID are stored on the media as the steps
 * go.
 */
package cn.bridaren.shuidi.background.data.media.other;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.ResumableUploader;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.data.media.Media;

import org.json.JSONObject;

public class MediaUploader implements HttpTask.Listener, ResumableUploader.ProgressListener {

    public final Media _media;

    /**
     * Set to null by cancel(), which stops all later progress and finish notifications.
     */
    private Listener _listener;

    /**
     * isUploading() treats any non-null task field as work still in progress, and that holds back
     * the finish notification.
     */
    private HttpTask _uploadIDTask;
    private ResumableUploader _resumableUploader;
    private HttpTask _addFileTask;
    private HttpTask _copyFileTask;

    /**
     * Progress for the listener. _totalBytes is fixed from the media in upload().
     */
    public int _uploadedBytes;
    public int _totalBytes;

    /**
     * Counts upload-ID retries since the last upload() call. Only the first retry is allowed.
     */
    private int _requestUploadIDRetryTimes;

    public MediaUploader(Media media, Listener listener) {
        _media = media;
        _listener = listener;
    }

    /**
     * Resets the retry counter, so each call to upload() may retry once.
     */
    public void upload() {
        LogEx.i("copyServerID: " + _media._copyServerID);
        _totalBytes = _media.totalUploadSize();
        _requestUploadIDRetryTimes = 0;
        // A positive copy server ID skips the byte upload entirely.
        if (_media._copyServerID > 0) {
            copyFileToServer();
        } else {
            requestUploadID();
        }
    }

    /**
     * Clears the listener first so no further notification goes out. Each pending task is
     * cancelled and its field nulled, so a late callback for it matches no branch in onTaskFinish.
     */
    public void cancel() {
        _listener = null;
        if (_uploadIDTask != null) {
            _uploadIDTask.cancel();
            _uploadIDTask = null;
        }

        if (_resumableUploader != null) {
            _resumableUploader.cancel();
            _resumableUploader = null;
        }

        if (_addFileTask != null) {
            _addFileTask.cancel();
            _addFileTask = null;
        }
        if(_copyFileTask != null) {
            _copyFileTask.cancel();
            _copyFileTask = null;
        }
    }

    public interface Listener {
        void onUploadProgressUpdate();
        void onUploadFinish(MediaUploader mediaUploader, boolean ok, String errMsg);
    }

    private boolean isUploading() {
        return _uploadIDTask != null || _resumableUploader != null || _addFileTask != null || _copyFileTask != null;
    }

    /**
     * A null task from the media means no upload ID is fetched and the chain goes straight to the
     * resumable upload. Otherwise progress resets to 0 while the ID is requested.
     */
    private void requestUploadID() {
        _uploadIDTask = _media.resumableUploadIDTaskWithListener(this);

        if (_uploadIDTask != null) {
            setUploadedBytes(0);
            _uploadIDTask.execute();
        } else {
            resumeUpload();
        }
    }

    /**
     * With no uploader the byte phase is skipped and the file is registered directly. Progress is
     * set after execute() to the uploader's starting offset, so a resumed upload reports the bytes
     * already sent.
     */
    private void resumeUpload() {
        _resumableUploader = _media.resumableUploaderWithListener(this);
        if (_resumableUploader != null) {
            _resumableUploader.setBlockSize(_media.uploadBlockSize());
            _resumableUploader.setProgressListener(this);
            _resumableUploader.execute();
            setUploadedBytes(_resumableUploader.offset());
        } else {
            addFileToServer();
        }
    }

    /**
     * Progress jumps to the full media size as soon as registration starts.
     */
    private void addFileToServer() {
        _addFileTask = _media.addFileRequestWithListener(this);
        _addFileTask.execute();
        setUploadedBytes(_media.mediaSize());
    }

    private void copyFileToServer() {
        _copyFileTask = _media.copyFileRequestWithListener(this);
        _copyFileTask.execute();
        setUploadedBytes(_media.mediaSize());
    }

    /**
     * The counter is pre-incremented, so the first call gives 1 and retries, and the second gives
     * 2 and does nothing. When nothing new starts, onTaskFinish reports the failure.
     */
    private void retryRequestUploadID() {
        if ( ++_requestUploadIDRetryTimes <= 1 ) {
            requestUploadID();
        }
    }

    private void setUploadedBytes(int uploadedBytes) {
        if (_uploadedBytes != uploadedBytes) {
            _uploadedBytes = uploadedBytes;
            notifyUploadProgressUpdate();
        }
    }

    private void notifyUploadProgressUpdate() {
        if (_listener != null) {
            _listener.onUploadProgressUpdate();
        }
    }

    private void notifyUploadFinish(boolean ok, String errMsg) {
        if (_listener != null) {
            _listener.onUploadFinish(this, ok, errMsg);
        }
    }

    /**
     * Matches the finished task to a field by identity and clears that field before handling it,
     * so a handler can start the next step. The listener hears the result, taken from this last
     * task, only when no new task was started.
     */
    @Override
    public void onTaskFinish(HttpTask task) {
        HttpEngine.Result ret = task.m_result;

        if (_uploadIDTask == task) {
            _uploadIDTask = null;
            handleUploadIDTaskFinish(ret);
        } else if (_resumableUploader == task) {
            _resumableUploader = null;
            handleResumableUploadFinish(ret);
        } else if (_addFileTask == task) {
            _addFileTask = null;
            handleAddFileTaskFinish(ret);
        } else if (_copyFileTask == task) {
            _copyFileTask = null;
            handleCopyFileTaskFinish(ret);
        }

        if (!isUploading()) {
            notifyUploadFinish(ret._succ, ret.errMsg());
        }
    }

    /**
     * On failure nothing new starts, so the failure is reported. On success the ID, expiry and
     * block size are stored on the media before resumeUpload() asks it for an uploader.
     */
    private void handleUploadIDTaskFinish(HttpEngine.Result ret) {
        if ( ret._succ ) {
            JSONObject js = ret._obj;

            String id = js.optString("id");
            int expire = js.optInt("expire");
            int blocksize = js.optInt("blocksize");

            _media.setUploadInfo(id, expire, blocksize);
            resumeUpload();
        }
    }

    private void handleResumableUploadFinish(HttpEngine.Result ret) {
        if ( ret._succ ) {
            addFileToServer();
        } else {
            // Error code -4 clears the stored upload info and requests a fresh ID once. Any other
            // error ends the upload.
            if ( -4 == ret._errorCode ) {
                _media.clearUploadInfo();
                retryRequestUploadID();
            }
        }
    }

    /**
     * A failure with a non-zero error code restarts once from a new upload ID, while error code 0
     * ends the upload as failed. A success with id 0 only logs a warning, so success is still
     * reported without a server ID being set.
     */
    private void handleAddFileTaskFinish(HttpEngine.Result ret) {
        if ( !ret._succ ) {
            if ( ret._errorCode != 0 ) {
                _media.clearUploadInfo();
                retryRequestUploadID();
            }
        } else {
            JSONObject jsonResult = ret._obj;
            long serverID = jsonResult.optLong("id");
            if (0 == serverID) {
                LogEx.w("server return serverID is 0");
            } else {
                _media.setServerID(serverID);
            }
        }
    }

    /**
     * Works like the add-file handling, except that a failed copy clears the copy server ID, so
     * the retry uploads the bytes instead of copying.
     */
    private void handleCopyFileTaskFinish(HttpEngine.Result ret) {
        if (!ret._succ) {
            if ( ret._errorCode != 0 ) {
                _media.clearCopyServerID();
                retryRequestUploadID();
            }
        } else {
            JSONObject jsonResult = ret._obj;
            long serverID = jsonResult.optLong("id");
            if (0 == serverID) {
                LogEx.w("server return serverID is 0");
            } else {
                _media.setServerID(serverID);
            }
        }
    }

    /**
     * Ignores reports from an uploader that is no longer current. The offset is saved on the media
     * as well as shown as progress.
     */
    @Override
    public void onUploadOffsetChanged(ResumableUploader uploader) {
        if ( _resumableUploader == uploader ) {
            _media.setUploadOffset(uploader.offset());
            setUploadedBytes(uploader.offset());
            notifyUploadProgressUpdate();
        }
    }
}
