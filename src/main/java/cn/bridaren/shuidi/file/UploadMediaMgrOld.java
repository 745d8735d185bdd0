/*
 * Uploads groups of local media files to the server and reports overall progress and a final
 * result. A background thread from uploadTask resets the shared counters, optionally compresses
 * images with Luban and videos with VideoController, then records each file's upload size and the
 * running total. Each group then optionally gets a group number from the server, each file gets an
 * upload key, is sent through UFileMgr multipart upload, and is finally registered through the
 * media or voice endpoint. Every end of a file's path calls onUploadProcess and onUploadFinished,
 * which feed the progress map and the finish counter. Progress messages are posted to mHandler,
 * which drives either EventBus dialog events or a local ProgressDialog.
 */
package cn.bridaren.shuidi.file;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.entity.other.MediaResource;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.AppLogUtils;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.FileUtils;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.vincent.videocompressor.VideoController;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;

public class UploadMediaMgrOld {
    private Context context;
    /**
     * Outer list holds groups; when requestGno is true, each inner group shares one server group
     * number.
     */
    private List<List<MediaResource>> uploadLists;
    /**
     * Receives one call per uploadTask run, carrying whether every file succeeded.
     */
    private InterfaceManager.UploadAllFinishedListener uploadAllFinishedListener;
    /**
     * Counts every resource across all groups during preparation, including files whose
     * compression failed, so it is the target for the finish counter.
     */
    private int uploadCount;  // 需要上传文件的个数
    private int uploadFinishConut = 0;  // 已经上传完成的个数
    private boolean uploadAllSuccess = true;  // 是否全部上传成功
    private long uploadFileSumSize = 0; //所有上传文件的总大小
    /**
     * Maps each resource to the bytes reported uploaded so far; the sum of all values divided by
     * uploadFileSumSize gives the progress fraction.
     */
    private HashMap<MediaResource, Long> uploadProcessMap = new HashMap<MediaResource, Long>();  //用于储存每个文件上传的进度
    /**
     * Start value of the per-file retry flag in uploadToUFile; while true, each non-thumbnail
     * upload gets one uploadPartRetry.
     */
    private boolean retry_origin = true;
    /**
     * True sends progress as EventBus MessageEvents; false uses the ProgressDialog owned by this
     * class.
     */
    private boolean showMainProgress;
    /**
     * True skips compression and the COMPRESS_PROGRESS messages, so original files are uploaded.
     */
    private boolean originalUpload;
    private ProgressDialog uploadProgressDialog;
    /**
     * Message codes handled by mHandler; only the values need to differ from each other.
     */
    private static final int SHOW_PROGRESS = 12;
    private static final int UPLOAD_PROGRESS = 13;
    private static final int COMPRESS_PROGRESS = 14;
    /**
     * Holds the uploader created most recently; each file's uploadToUFile call replaces it.
     */
    private UFileMgr origin;
    /**
     * Set by upload() and read when building the group request and the media "g" array.
     */
    private long childId;

    /**
     * Leaves showMainProgress and originalUpload false, so the local dialog is used and media is
     * compressed.
     */
    public UploadMediaMgrOld(Context context) {
        this.context = context;
    }

    public UploadMediaMgrOld(Context context, boolean showMainProgress) {
        this.context = context;
        this.showMainProgress = showMainProgress;
    }

    public UploadMediaMgrOld(Context context, boolean showMainProgress, boolean originalUpload) {
        this.context = context;
        this.showMainProgress = showMainProgress;
        this.originalUpload = originalUpload;
    }

    /**
     * The lock only covers setup and starting the thread; the thread's work and every network
     * callback run after this method returns. An empty outer list only shows a toast and never
     * calls the listener.
     */
    public synchronized void uploadTask(boolean requestGno, List<List<MediaResource>> uploadLists, InterfaceManager.UploadAllFinishedListener uploadAllFinishedListener) {
        this.uploadAllFinishedListener = uploadAllFinishedListener;
        this.uploadLists = uploadLists;

        if (uploadLists.size() == 0) {
            ToastUtils.showToast(context, R.string.select_media_to_upload);
        } else {
            // Posted before the thread starts, so the handler shows the dialog before any
            // COMPRESS_PROGRESS message from the thread reaches it.
            Message message = new Message();
            message.what = SHOW_PROGRESS;
            mHandler.sendMessage(message);

            Thread uploadThrad = new Thread() {
                public void run() {
                    // Counters are reset here on the worker thread before any file is handled,
                    // because onUploadFinished compares against them.
                    uploadCount = 0;
                    uploadFinishConut = 0;
                    uploadAllSuccess = true;
                    uploadFileSumSize = 0;
                    uploadProcessMap.clear();
                    for (List<MediaResource> resources : uploadLists) {
                        // One compress message per group, which sets the local dialog to 0 with
                        // the compressing text.
                        if (!originalUpload) {
                            Message msg = new Message();
                            msg.what = COMPRESS_PROGRESS;
                            mHandler.sendMessage(msg);
                        }

                        for (MediaResource resource : resources) {
                            // Counted before compression, so a file whose compression throws still
                            // needs its own finish call.
                            uploadCount++;
                            if (!originalUpload) {
                                //把图片压缩到指定的大小
                                if (resource.getType() == 0 || resource.getType() == 3 || resource.getType() == 4 || resource.getType() == 5) {
                                    try {
                                        String targetDir = PathManager.instance().mediaSaveDir(context);
                                        // Luban's get() compresses on this worker thread and
                                        // returns a list of files; only the first entry is used.
                                        File file = Luban.with(context)
                                                .setTargetDir(targetDir)
                                                .load(resource.getLocal_filePath())                     //传人要压缩的图片
                                                .get().get(0);
                                        resource.setCompressOriginImagePath(file.getAbsolutePath());
                                    } catch (Exception e) {
                                        // On failure the compressed path is left unset, so the
                                        // fallback below uploads the original.
                                        e.printStackTrace();
                                    }
                                    //压缩视频
                                } else if (resource.getType() == 1) {
                                    String targetDir = PathManager.instance().mediaSaveDir(context);
                                    String name = resource.getLocal_fileName();
                                    // Directory and file name are joined with no separator, so
                                    // this relies on mediaSaveDir returning a path that ends with
                                    // one.
                                    final String comPressPath = targetDir + name;
                                    // Quality argument 2 is passed through to the converter;
                                    // progress callbacks are ignored.
                                    VideoController.getInstance().convertVideo(resource.getLocal_filePath(), comPressPath, 2, new VideoController.CompressProgressListener() {
                                        @Override
                                        public void onProgress(float percent) {

                                        }
                                    });
                                    resource.setCompressOriginImagePath(comPressPath);
                                }
                            }

                            // Covers original uploads, uncompressed types and failed image
                            // compression: the original file is uploaded instead.
                            if (TextUtils.isEmpty(resource.getCompressOriginImagePath())) {
                                resource.setCompressOriginImagePath(resource.getLocal_filePath());
                            }

                            // local_fileSize becomes the size of the file actually sent, while
                            // oldfileSize keeps the original size that later feeds local_id.
                            resource.setLocal_fileSize(FileUtils.getFileSizes(new File(resource.getCompressOriginImagePath())));
                            resource.setOldfileSize(FileUtils.getFileSizes(new File(resource.getLocal_filePath())));
                            long size = resource.getLocal_fileSize();
                            // The total is the denominator for progress; e.g. two files of 300 and
                            // 700 bytes give 1000.
                            uploadFileSumSize = uploadFileSumSize + size;
                        }
                    }

                    // Zero means every group was empty; no finish callback would ever arrive, so
                    // progress is completed and the listener is given false here.
                    if (uploadCount == 0) {
                        Message msg = new Message();
                        msg.what = UPLOAD_PROGRESS;
                        Bundle data = new Bundle();
                        data.putDouble("value", 1.0);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                        uploadAllFinishedListener.OnUploadAlllFinished(false);
                    } else {
                        // The child id is read once and shared by all groups.
                        long childId = BaseApplication.getInstances().getCurrentChildId();
                        for (List<MediaResource> resources : uploadLists) {
                            // Each group only starts its requests here; replies come back through
                            // callbacks, so groups run in parallel.
                            upload(requestGno, resources, childId);
                        }
                    }
                }
            };
            uploadThrad.start();
        }
    }

    /**
     * With requestGno true the group first asks for a group number; otherwise every file goes
     * straight to requestKey with gno 0.
     */
    public void upload(boolean requestGno, List<MediaResource> mediaResources, long childId) {
        this.childId = childId;
        if (requestGno) {
            requestGno(mediaResources);
        } else {
            for (MediaResource mediaResource : mediaResources) {
                requestKey(mediaResource, 0);
            }
        }
    }

    private void requestGno(final List<MediaResource> mediaResources) {
        // Only the first resource's time is used for the whole group. On failure, a finish is
        // counted for each resource in the list.
        final MediaResource resource = mediaResources.isEmpty() ? null : mediaResources.get(0);
        // An empty group sends nothing and adds no finish calls, which matches its zero share of
        // uploadCount.
        if (resource != null) {
            String url = "request_pics_group_update.php";
            long familyId = FamilyInfoManager.getFamilyIdByChild(BaseApplication.getInstances());
            JSONObject body = new JSONObject();
            try {
                // Times are kept in milliseconds and sent in whole seconds, e.g. 12345678 becomes
                // 12345.
                body.put("update_t", resource.getTime() / 1000);
                body.put("fid", familyId);
                body.put("cid", childId);
                body.put("when", resource.getTime() / 1000);
                JSONObject item = new JSONObject();
                item.put("xT", resource.getTime() / 1000);
                item.put("iT", resource.getTime() / 1000);
                body.put("info", item);
            } catch (JSONException e) {

            }
            // JSON errors are ignored above, so the request is sent with whatever fields were set.
            HttpUtils.postJson(url, body, new OnHttpListener() {
                @Override
                public void onStart(String url, JSONObject body) {

                }

                @Override
                public void onSuccess(String url, String body) {
                    long gno = parseGno(body);
                    // Zero comes back when the reply has no gno or is not JSON; each file is then
                    // marked fully progressed and counted as failed.
                    if (gno == 0) {
                        for (MediaResource mediaResource : mediaResources) {
                            onUploadFinished(false, mediaResource.getLocal_fileName(), null, 0);
                            onUploadProcess(mediaResource, mediaResource.getLocal_fileSize());
                        }
                    } else {
                        for (MediaResource mediaResource : mediaResources) {
                            // Every file in the group is given the same group number for its key
                            // request and registration.
                            requestKey(mediaResource, gno);
                        }
                    }
                }

                @Override
                public void onFail(int code, String errmsg) {
                    for (MediaResource mediaResource : mediaResources) {
                        // Full size is recorded as progress so the bar still accounts for the
                        // failed file.
                        onUploadProcess(mediaResource, mediaResource.getLocal_fileSize());
                        onUploadFinished(false, mediaResource.getLocal_fileName(), null, 0);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Asks the server for an upload key, sending the size of the file that will be uploaded (the
     * compressed copy when there is one) and its type.
     */
    private void requestKey(final MediaResource resource, final long gno) {
        String url = "create_resume_file.php";
        JSONObject body = new JSONObject();
        try {
            body.put("filesize", new File(resource.getCompressOriginImagePath()).length());
            body.put("type", resource.getType());
        } catch (JSONException e) {

        }
        HttpUtils.postJson(url, body, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject body) {

            }

            @Override
            public void onSuccess(String url, String body) {
                // parseKey yields null for an empty id or an unparsable reply, which uploadToUFile
                // treats as failure.
                final String key = parseKey(body);
                uploadToUFile(resource, key, gno);
            }

            @Override
            public void onFail(int code, String errmsg) {
                // A failed key request ends the file: full size as progress and one failed finish.
                onUploadProcess(resource, resource.getLocal_fileSize());
                onUploadFinished(false, resource.getLocal_fileName(), null, 0);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * A missing key fails the file at once; otherwise the main file upload starts and, for videos,
     * a thumbnail upload too.
     */
    private void uploadToUFile(final MediaResource resource, final String key, final long gno) {
        if (TextUtils.isEmpty(key)) {
            onUploadProcess(resource, resource.getLocal_fileSize());
            onUploadFinished(false, resource.getLocal_fileName(), key, 0);
        } else {
            //初始化UFileMgr
            final UFileMgr[] uploader = new UFileMgr[1];
            final boolean[] retry = {retry_origin};
            origin = uploader[0] = new UFileMgr(new InterfaceManager.OnUploadFinishedListener() {
                @Override
                public void onFinished(boolean result, JSONObject extra) {
                    // The "_c" suffix marks the video thumbnail key. Only a non-thumbnail upload
                    // gets a retry, and each file gets one of its own.
                    if (!result && retry[0] && !key.endsWith("_c")) {
                        retry[0] = false;
                        // The retry reuses the same uploader, whose result returns to this
                        // listener with the flag now false, so a second failure reaches the
                        // failure branch.
                        uploader[0].uploadPartRetry();
                    } else if (result) {
                        AppLogUtils.e("图片上传成功");
                        // Only a successful upload goes on to server registration, which makes the
                        // finish call.
                        finishUploadMedia(resource, key, gno);
                    } else {
                        AppLogUtils.e("图片上传失败");
                        onUploadProcess(resource, resource.getLocal_fileSize());
                        onUploadFinished(false, resource.getLocal_fileName(), key, 0);
                    }
                }

                @Override
                public void onProcess(long process) {
                    // Reported values are stored as bytes uploaded for this resource and folded
                    // into the overall fraction.
                    onUploadProcess(resource, process);
                }
            });
            // Sends the file at the compressed path under the server key.
            origin.initiateMultipartUpload(resource.getCompressOriginImagePath(), key);

            // The thumbnail uploader's listener does nothing, so the thumbnail's result never
            // touches the counters or progress.
            if (resource.getType() == 1) {
                UFileMgr thumb = new UFileMgr(new InterfaceManager.OnUploadFinishedListener() {
                    @Override
                    public void onFinished(boolean result, JSONObject extra) {
                    }

                    @Override
                    public void onProcess(long process) {
                    }
                });
                // The thumbnail is uploaded only if createVideoThumb leaves a non-empty thumbnail
                // path on the resource.
                FileUtils.createVideoThumb(context, resource);
                if (!TextUtils.isEmpty(resource.getCompressThumbnailPath())) {
                    thumb.initiateMultipartUpload(resource.getCompressThumbnailPath(), key + "_c");
                }
            }
        }
    }

    /**
     * Chooses the registration endpoint by type: 0 and 1 use the media endpoint, 2 the voice
     * endpoint, and 3, 4 and 5 finish as successes right after upload.
     */
    private void finishUploadMedia(final MediaResource resource, final String key, final long gno) {
        String url = null;
        JSONObject body = new JSONObject();

        if (resource.getType() == 0 || resource.getType() == 1) {
            url = "add_media.php";
            body = getMediaJson(resource, key, gno);
        } else if (resource.getType() == 2) {
            url = "voice_res/add_voice.php";
            body = getVoiceJson(resource, key, gno);
        } else if (resource.getType() == 3 || resource.getType() == 4 || resource.getType() == 5) {
            onUploadProcess(resource, resource.getLocal_fileSize());
            onUploadFinished(true, resource.getLocal_fileName(), key, gno);
            // Returning here skips the network request, so these types count as registered with
            // their key and group number.
            return;
        }
        HttpUtils.postJson(url, body, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject body) {

            }

            @Override
            public void onSuccess(String url, String body) {
                try {
                    JSONObject suc = new JSONObject(body);
                    if (suc == null) {
                        onUploadProcess(resource, resource.getLocal_fileSize());
                        onUploadFinished(false, resource.getLocal_fileName(), key, 0);
                    }else if (suc.optString("id").equals(key)) {
                        onUploadProcess(resource, resource.getLocal_fileSize());
                        onUploadFinished(true, resource.getLocal_fileName(), key, gno);
                    } else {
                        onUploadProcess(resource, resource.getLocal_fileSize());
                        onUploadFinished(false, resource.getLocal_fileName(), key, 0);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON counts as a failed registration for this file.
                    e.printStackTrace();
                    onUploadProcess(resource, resource.getLocal_fileSize());
                    onUploadFinished(false, resource.getLocal_fileName(), key, 0);
                }
            }

            @Override
            public void onFail(int code, String errmsg) {
                // A failed registration still fills the file's progress and counts one failed
                // finish.
                onUploadProcess(resource, resource.getLocal_fileSize());
                onUploadFinished(false, resource.getLocal_fileName(), key, 0);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Builds the media registration body; JSON errors are ignored and the partly filled body is
     * returned.
     */
    private JSONObject getMediaJson(MediaResource resource, String key, long gno) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", resource.getType());
            // Creation time as fractional seconds, e.g. 1500 ms becomes 1.5.
            body.put("creation", (resource.getTime() * 1.0) / 1000);
            body.put("upload_id", key);
            // Built from the original path and the original size, so it identifies the source file
            // rather than the compressed copy.
            body.put("local_id", CommonUtils.genLocalID(resource.getLocal_filePath(), resource.getOldfileSize()));
            body.put("group_no", "6085282_1505974043");
            if (1 == resource.getType()) {
                // Videos are sent with a duration of 0.
                body.put("duration", 0);
            }
            body.put("so", resource.getScreenOrientation());
            long familyId = FamilyInfoManager.getFamilyIdByChild(BaseApplication.getInstances());
            body.put("fid", familyId);
            // Size is read from the uploaded file, which is the compressed copy when one was made.
            body.put("size", new File(resource.getCompressOriginImagePath()).length());
            body.put("g", generateMemberAndGroupInfos(gno));
            String type = FileUtils.getExtensionName(resource.getLocal_fileName());
            // The extension is sent only when it is not null and differs from the whole file name.
            if (type != null && !type.equals(resource.getLocal_fileName())) {
                body.put("ftype", FileUtils.getExtensionName(resource.getLocal_fileName()));
            }
        } catch (JSONException e) {

        }
        return body;
    }


    /**
     * Reads the recording length with MediaPlayer from the original file, then builds the voice
     * registration body.
     */
    private JSONObject getVoiceJson(MediaResource resource, String key, long gno) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(resource.getLocal_filePath());
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If prepare failed, the duration comes from an unprepared player. The player is released
        // once the duration is read.
        int voiceTime = mediaPlayer.getDuration();
        mediaPlayer.release();
        JSONObject body = new JSONObject();
        try {
            long uploadTime = System.currentTimeMillis();
            body.put("mid", BaseApplication.getInstances().getCurrentChildId());
            // Seconds between now and the resource's time, e.g. 90000 ms apart gives 90.
            body.put("interval", (uploadTime - resource.getTime()) / 1000);
            body.put("text", "");
            body.put("audio_id", key);
            // Milliseconds become whole seconds by integer division, e.g. 2500 becomes 2.
            body.put("audio_du", voiceTime / 1000);
            // Voice files are never compressed, so this is the original file's size.
            body.put("size", resource.getLocal_fileSize());
            body.put("cids", new JSONArray().put(BaseApplication.getInstances().getCurrentChildId()));
        } catch (JSONException e) {

        }
        return body;
    }

    /**
     * A Handler built with no Looper binds to the thread that constructs this object, so that
     * thread needs a Looper; all progress and dialog changes run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_PROGRESS:
                    if (showMainProgress) {
                        // The shared dialog is requested through EventBus instead of creating the
                        // local one.
                        EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_DIALOG_SHOW));
                    } else {
                        showUploadProgress();
                    }
                    break;
                case UPLOAD_PROGRESS:
                    if (showMainProgress) {
                        Bundle data = msg.getData();
                        // The fraction bundle from the sender is reused and given the uploading
                        // text before it is posted.
                        data.putString("msg", context.getString(R.string.uploading_media));
                        EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_DIALOG_PROGRESS, data));
                    } else {
                        Bundle data = msg.getData();
                        setUploadProgressValue(context.getString(R.string.uploading_media), data.getDouble("value"));
                    }
                    break;
                case COMPRESS_PROGRESS:
                    if (showMainProgress) {
                        // Compress messages carry no value, so only the compressing text is added
                        // to the empty bundle.
                        Bundle data = msg.getData();
                        data.putString("msg", context.getString(R.string.compressing_media));
                        EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_DIALOG_PROGRESS, data));
                    } else {
                        // Compression has no measured progress, so the local bar is reset to 0.
                        setUploadProgressValue(context.getString(R.string.compressing_media), 0.0);
                    }
                    break;
            }
        }
    };


    //    修改进度条的显示
    private synchronized void setUploadProgressValue(String msg, double value) {
        if (uploadProgressDialog != null) {

            uploadProgressDialog.setMessage(msg);
            // The fraction becomes a truncated percentage, e.g. 0.999 gives 99.
            uploadProgressDialog.setProgress((int) (value * 100));
            if (msg.equals(context.getString(R.string.compressing_media))) {
                if (uploadProgressDialog.isShowing()) {
                    uploadProgressDialog.setCancelable(false);
                }
            } else {
                if (uploadProgressDialog.isShowing()) {
                    uploadProgressDialog.setCancelable(false);
                    // Only an exact 1.0 closes the dialog; onUploadProcess caps below 1, so only
                    // the completion message and the empty-run path send it.
                    if (value == 1.0) {
                        try {
                            uploadProgressDialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            return;
                        } catch (Exception e) {
                            return;
                        } finally {
                            // The field is cleared even when dismiss throws, so the next run
                            // builds a new dialog.
                            uploadProgressDialog = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reuses a dialog left from an earlier run, otherwise builds a horizontal, non-cancelable bar
     * from 0 to 100.
     */
    private void showUploadProgress() {
        if (uploadProgressDialog == null) {
            uploadProgressDialog = new ProgressDialog(context);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.setMax(100); //百分比
            uploadProgressDialog.setProgress(0);
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setCanceledOnTouchOutside(false);
            uploadProgressDialog.setMessage("正在处理媒体文件...");
        }
        uploadProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        uploadProgressDialog.show();
    }

    /**
     * 上传完毕回调方法
     *
     * @param result 上传是否成功的状态
     */
    public void onUploadFinished(boolean result, String name, String key, long gno) {
        // Resources are updated before counting, so the listener sees final states and server ids.
        setUploadResult(result, name, key, gno);
        // This counter is reset at the start of each uploadTask run.
        uploadFinishConut++;
        if (!result) {
            uploadAllSuccess = false;
        }
        // This fires once only when the count exactly equals uploadCount. Every path that ends a
        // resource must call this once per resource, because an extra or missing call means the
        // listener is never notified. The requestGno failure paths call it once for each resource
        // in the list.
        if (uploadFinishConut == uploadCount) {
            // A value of 1.0 completes the bar and closes the local dialog before the listener is
            // notified.
            Message msg = new Message();
            msg.what = UPLOAD_PROGRESS;
            Bundle data = new Bundle();
            data.putDouble("value", 1.0);
            msg.setData(data);
            mHandler.sendMessage(msg);
            uploadAllFinishedListener.OnUploadAlllFinished(uploadAllSuccess);
        }
    }

    /**
     * Recomputes the total uploaded bytes over the whole map on each call, since a resource's
     * entry is replaced rather than added to.
     */
    public void onUploadProcess(MediaResource resource, long process) {
        uploadProcessMap.put(resource, process);  //保存该文件上传的大小
        long uploadFinishSize = 0;  //所有已经上传文件的大小
        Iterator<Map.Entry<MediaResource, Long>> iter = uploadProcessMap.entrySet().iterator();  // 更新进度条
        while (iter.hasNext()) {
            Map.Entry<MediaResource, Long> entry = iter.next();
            uploadFinishSize = uploadFinishSize + entry.getValue();
        }

        if (uploadFinishSize >= uploadFileSumSize) {  //有可能最后一个文件的进度回调比完成的回调要快，为防止进度条的百分比超过100%所以采取这样的措施
            // E.g. a 1000-byte total with 1000 bytes reported becomes 999, a fraction of 0.999 and
            // a bar of 99 percent.
            uploadFinishSize = uploadFileSumSize - 1;
        }

        Message msg = new Message();
        msg.what = UPLOAD_PROGRESS;
        Bundle data = new Bundle();
        double value = uploadFinishSize * 1.0 / uploadFileSumSize;
        data.putDouble("value", value);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Only successes change anything: the first resource across all groups whose file name matches
     * gets its state, server id and group number.
     */
    private void setUploadResult(boolean result, String name, String key, long gno) {
        if (result) {
            for (List<MediaResource> resources : uploadLists) {
                for (MediaResource r : resources) {
                    if (TextUtils.equals(r.getLocal_fileName(), name)) {
                        r.setUploadState(result);
                        // The key must be a decimal number for parseLong; a null key is stored as
                        // 0.
                        r.setServerId(Long.parseLong(key == null ? "0" : key));
                        r.setGroupId(gno);
                        return;
                    }
                }
            }
        }
    }

    //-------------------------------------------服务器交互--------------------------------------------------------

    private long parseGno(String json) {
        // Returns 0 when the reply lacks a gno field or is not valid JSON, which requestGno treats
        // as failure.
        long gno = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            gno = jsonObject.optLong("gno");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gno;
    }

    private String parseKey(String json) {
        // Empty or missing ids and invalid JSON all give null, so callers only need one empty
        // check.
        String key = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            key = jsonObject.optString("id");
            if (TextUtils.isEmpty(key)) {
                key = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Returns a one-element array pairing the childId field set by upload() with the given group
     * number.
     */
    private JSONArray generateMemberAndGroupInfos(long gno) {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("cid", childId);
            object.put("gno", gno);
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Returns the same lists passed to uploadTask, with resources marked by setUploadResult once
     * they succeed.
     */
    public List<List<MediaResource>> getUploadLists() {
        return uploadLists;
    }
}
