/*
 * Uploads lists of media resources to a server in the background. A worker thread compresses
 * images and videos unless originalUpload is set, records each file's sizes, and then hands every
 * inner list to upload. For each list it may first ask the server for a group number, then asks
 * for an upload key per file, sends the file through UFileMgr and, for some types, registers it
 * with another request. Success and failure paths end in onUploadFinished, and comparing that call
 * count with uploadCount decides when the listener hears the overall result. Progress is the sum
 * of per-resource byte counts in uploadProcessMap against the total compressed size, shown through
 * EventBus messages or a local ProgressDialog depending on showMainProgress.
 */
package cn.bridaren.shuidi.file;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;

public class UploadMediaMgr {
    /**
     * Number of files that have reported completion through onUploadFinished in the current batch.
     * It is compared with uploadCount to detect the end of the batch.
     */
    private int uploadFinishConut = 0;
    /**
     * Starts true for each batch and is cleared by the first failed file. It becomes the value
     * passed to the all-finished listener.
     */
    private boolean uploadAllSuccess = true;
    /**
     * Number of files counted by the worker thread in uploadTask across all inner lists.
     */
    private int uploadCount;
    /**
     * Denominator for progress: the sum of each file's size after compression, or of the original
     * file when compression was skipped or failed.
     */
    private long uploadFileSumSize = 0;
    /**
     * Set by upload and read later by requestGno and generateMemberAndGroupInfos, so all lists in
     * one batch share the child id last passed to upload.
     */
    private long childId;
    private static final int SHOW_PROGRESS = 12;
    private static final int UPLOAD_PROGRESS = 13;
    private static final int COMPRESS_PROGRESS = 14;
    private List<List<MediaResource>> uploadLists;
    private InterfaceManager.UploadAllFinishedListener uploadAllFinishedListener;
    private ProgressDialog uploadProgressDialog;
    /**
     * Latest byte count reported for each resource, keyed by the resource object itself. An entry
     * is replaced, not added to, on each report.
     */
    private HashMap<MediaResource, Long> uploadProcessMap = new HashMap<MediaResource, Long>();
    private Context context;
    private boolean showMainProgress;
    /**
     * Holds the main-file uploader created most recently by uploadToUFile; each new file
     * overwrites it.
     */
    private UFileMgr origin;
    /**
     * Initial value of the per-file retry flag, so each main-file upload may be retried once.
     */
    private boolean retry_origin = true;
    /**
     * When true, the worker thread skips compression and the compressing message, and files are
     * uploaded from their original paths.
     */
    private boolean originalUpload;

    /**
     * Leaves showMainProgress and originalUpload false, so a local ProgressDialog is used and
     * files are compressed.
     */
    public UploadMediaMgr(Context context) {
        this.context = context;
    }

    public UploadMediaMgr(Context context, boolean showMainProgress) {
        this.context = context;
        this.showMainProgress = showMainProgress;
    }

    public UploadMediaMgr(Context context, boolean showMainProgress, boolean originalUpload) {
        this.context = context;
        this.showMainProgress = showMainProgress;
        this.originalUpload = originalUpload;
    }

    /**
     * Stores the listener and lists in fields and shows progress on the calling thread, then does
     * compression and size bookkeeping on a new thread before starting the network steps. The
     * listener is called later from onUploadFinished, or directly from the worker thread when no
     * file is found.
     */
    public synchronized void uploadTask(final boolean requestGno, List<List<MediaResource>> list,
                                        InterfaceManager.UploadAllFinishedListener listener) {
        this.uploadAllFinishedListener = listener;
        this.uploadLists = list;
        // An empty outer list only shows a toast. No thread starts and the listener is never
        // called.
        if (list.size() != 0) {
            if (showMainProgress) {
                EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_DIALOG_SHOW));
            } else {
                showUploadProgress();
            }
            //压缩图片
            final List<List<MediaResource>> uploadLists = list;
            final InterfaceManager.UploadAllFinishedListener uploadAllFinishedListener = listener;
            Thread uploadThrad = new Thread() {

                @Override
                public void run() {
                    // The counters and the progress map are reset on the worker thread before the
                    // first file is counted. uploadCount is the number of files, and
                    // uploadFileSumSize is the sum of their post-compression sizes.
                    uploadCount = 0;
                    uploadFinishConut = 0;
                    uploadAllSuccess = true;
                    uploadFileSumSize = 0;
                    uploadProcessMap.clear();
                    for (List<MediaResource> mrList : uploadLists) {
                        // The compressing message is sent once per inner list, and only when
                        // compression will run.
                        if (!originalUpload) {
                            if (showMainProgress) {
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", context.getString(R.string.compressing_media));
                                bundle.putDouble("value", 0);
                                EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_DIALOG_PROGRESS, bundle));
                            } else {
                                // The dialog is changed on the main thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setUploadProgressValue(context.getString(R.string.compressing_media), 0);
                                    }
                                });
                            }
                        }
                        for (MediaResource mr : mrList) {
                            uploadCount++;
                            if (!originalUpload) {
                                // Types 0, 3, 4 and 5 go through Luban, whose get() returns the
                                // compressed files at once. The first result becomes the file to
                                // upload.
                                if (mr.getType() == 0
                                        || mr.getType() == 3
                                        || mr.getType() == 4
                                        || mr.getType() == 5) {
                                    try {
                                        String dir = PathManager.instance().mediaSaveDir(context);
                                        File compressedFile = Luban.with(context)
                                                .setTargetDir(dir)
                                                .load(mr.getLocal_filePath())
                                                .get().get(0);
                                        mr.setCompressOriginImagePath(compressedFile.getAbsolutePath());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (mr.getType() == 1) {
                                    try {
                                        String dir = PathManager.instance().mediaSaveDir(context);
                                        String name = mr.getLocal_fileName();
                                        String compressedFilePath = dir + name;
                                        VideoController.getInstance().
                                                convertVideo(mr.getLocal_filePath(), compressedFilePath,
                                                        2, new
                                                                VideoController.CompressProgressListener() {
                                                                    @Override
                                                                    public void onProgress(float v) {
                                                                    }
                                                                });
                                        // The target path is recorded as the upload source once
                                        // convertVideo returns.
                                        mr.setCompressOriginImagePath(compressedFilePath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Fallback when no compressed path was set, for example on an
                            // exception above or with originalUpload: the original file is
                            // uploaded.
                            if (TextUtils.isEmpty(mr.getCompressOriginImagePath())) {
                                mr.setCompressOriginImagePath(mr.getLocal_filePath());
                            }
                            // The local size is the size of the file to be uploaded, and it feeds
                            // progress. The old size is the original file's size, used later to
                            // build local_id.
                            mr.setLocal_fileSize(FileUtils.getFileSizes(new File(mr
                                    .getCompressOriginImagePath())));
                            mr.setOldfileSize(FileUtils.getFileSizes(new File(mr
                                    .getLocal_filePath())));
                            long size = mr.getLocal_fileSize();
                            uploadFileSumSize += size;
                        }
                    }
                    // uploadCount stays 0 only when every inner list is empty. The batch is then
                    // reported as failed without any request.
                    if (uploadCount == 0) {
                        if (showMainProgress) {
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", context.getString(R.string.uploading_media));
                            EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_DIALOG_PROGRESS, bundle));
                        } else {
                            Bundle bundle = new Bundle();
                            // A fresh Bundle has no "value" entry, so getDouble returns 0.0 here.
                            setUploadProgressValue(context.getString(R.string.uploading_media), bundle.getDouble("value"));
                        }
                        uploadAllFinishedListener.OnUploadAlllFinished(false);
                    } else {
                        // The current child id is read once and used for every inner list of the
                        // batch.
                        long childId = BaseApplication.getInstances().getCurrentChildId();
                        for (List<MediaResource> mrList : uploadLists) {
                            upload(requestGno, mrList, childId);
                        }
                    }
                }
            };
            uploadThrad.start();
        } else {
            ToastUtils.showToast(context, R.string.select_media_to_upload);
        }
    }

    /**
     * With requestGno, the list first gets a server group number shared by all its files;
     * otherwise each file requests a key with group 0. Since it sets the childId field, a later
     * call changes the child id used by requests still pending.
     */
    public void upload(boolean requestGno, List<MediaResource> mediaResources, long childId) {
        this.childId = childId;
        if (requestGno) {
            requestGno(mediaResources);
        } else {
            for (MediaResource mr : mediaResources) {
                requestKey(mr, 0);
            }
        }
    }

    private void requestGno(final List<MediaResource> mediaResources) {
        // An empty list sends no request and reports nothing, which fits because it added nothing
        // to uploadCount.
        final MediaResource resource = mediaResources.isEmpty() ? null : mediaResources.get(0);
        if (resource != null) {
            String url = "request_pics_group_update.php";
            long fid = FamilyInfoManager.getFamilyIdByChild(BaseApplication.getInstances());
            JSONObject requestJson = new JSONObject();
            try {
                // Every timestamp comes from the list's first resource, in whole seconds; for
                // example a time of 1,700,000,000,999 ms becomes 1,700,000,000.
                requestJson.put("update_t", resource.getTime() / 1000);
                requestJson.put("fid", fid);
                requestJson.put("cid", childId);
                requestJson.put("when", resource.getTime() / 1000);
                JSONObject infoJson = new JSONObject();
                infoJson.put("xT", resource.getTime() / 1000);
                infoJson.put("iT", resource.getTime() / 1000);
                requestJson.put("info", infoJson);
            } catch (JSONException e) {
            }
            HttpUtils.postJson(url, requestJson, new OnHttpListener() {

                @Override
                public void onStart(String url, JSONObject jsonObject) {
                }

                @Override
                public void onSuccess(String message, String s) {
                    long gno = parseGno(s);
                    // A gno of 0 means the reply had no usable group number. Every resource of the
                    // list is then marked finished.
                    if (gno == 0) {
                        for (MediaResource mr : mediaResources) {
                            onUploadFinished(false, mr.getLocal_fileName(), null, 0);
                            // Progress is credited with the full file size so the bar still
                            // advances for failed files.
                            onUploadProcess(mr, mr.getLocal_fileSize());
                        }
                    } else {
                        for (MediaResource mr : mediaResources) {
                            requestKey(mr, gno);
                        }
                    }
                }

                @Override
                public void onFail(int i, String message) {
                    for (MediaResource mr : mediaResources) {
                        onUploadProcess(mr, mr.getLocal_fileSize());
                        onUploadFinished(false, mr.getLocal_fileName(), null, 0);
                    }
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    /**
     * Asks the server for an upload key sized to the file that will actually be sent, the
     * compressed one when it exists. The key, or null, goes to uploadToUFile.
     */
    private void requestKey(final MediaResource resource, final long gno) {
        String url = "create_resume_file.php";
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("filesize", new File(resource.getCompressOriginImagePath()).length());
            requestJson.put("type", resource.getType());
        } catch (JSONException e) {}
        HttpUtils.postJson(url, requestJson, new OnHttpListener() {

            @Override
            public void onStart(String s, JSONObject jsonObject) {
            }

            @Override
            public void onSuccess(String message, String s) {
                String key = parseKey(s);
                // parseKey returns null for a missing or empty id, which uploadToUFile treats as
                // failure.
                uploadToUFile(resource, key, gno);
            }

            @Override
            public void onFail(int i, String message) {
                onUploadProcess(resource, resource.getLocal_fileSize());
                onUploadFinished(false, resource.getLocal_fileName(), null, 0);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * An empty key fails the file at once. Otherwise the main file is sent under the key, and a
     * video also gets its thumbnail sent under the key plus "_c".
     */
    private void uploadToUFile(final MediaResource resource, final String key, final long gno) {
        if (TextUtils.isEmpty(key)) {
            onUploadProcess(resource, resource.getLocal_fileSize());
            onUploadFinished(false, resource.getLocal_fileName(), key, 0);
        } else {
            // One-element arrays let the anonymous listener reach the uploader it belongs to and
            // change its own retry flag, which a plain local variable would not allow.
            final UFileMgr[] uploader = new UFileMgr[1];
            final boolean[] retry = {retry_origin};
            origin = uploader[0] = new UFileMgr(new InterfaceManager.OnUploadFinishedListener() {

                @Override
                public void onFinished(boolean b, JSONObject jsonObject) {
                    // A failed upload of the main file gets one extra attempt through
                    // uploadPartRetry. Keys ending in "_c" are the thumbnail keys built below, and
                    // they are excluded from the retry. The file's flag is cleared before the
                    // retry, so a second failure falls through to the failure branch.
                    if (!b && retry[0] && !key.endsWith("_c")) {
                        retry[0] = false;
                        uploader[0].uploadPartRetry();
                    } else if (b) {
                        AppLogUtils.e("图片上传成功");
                        finishUploadMedia(resource, key, gno);
                    } else {
                        AppLogUtils.e("图片上传失败");
                        onUploadProcess(resource, resource.getLocal_fileSize());
                        onUploadFinished(false, resource.getLocal_fileName(), key, 0);
                    }
                }

                @Override
                public void onProcess(long sum) {
                    // Cumulative bytes sent for this file replace its earlier entry in the
                    // progress map.
                    onUploadProcess(resource, sum);
                }
            });
            origin.initiateMultipartUpload(resource.getCompressOriginImagePath(),
                    key);
            // The thumbnail's listener ignores both callbacks, so its result changes neither the
            // finished count nor the progress.
            if (resource.getType() == 1) {
                // 有缩略图则上传缩略图
                UFileMgr thumb = new UFileMgr(new InterfaceManager.OnUploadFinishedListener() {

                    @Override
                    public void onFinished(boolean b, JSONObject jsonObject) {
                    }

                    @Override
                    public void onProcess(long sum) {
                    }
                });
                FileUtils.createVideoThumb(context, resource);
                // The thumbnail is uploaded only if createVideoThumb set a thumbnail path on the
                // resource.
                if (!TextUtils.isEmpty(resource.getCompressThumbnailPath())) {
                    thumb.initiateMultipartUpload(resource.getCompressThumbnailPath(),
                            key + "_c");
                }
            }
        }
    }

    /**
     * Registers an uploaded file with the server according to its type. Types 0 and 1 use the
     * media endpoint, type 2 the voice endpoint, and types 3, 4 and 5 finish successfully with no
     * further request.
     */
    private void finishUploadMedia(final MediaResource resource, final String key, final long gno) {
        String url = null;
        JSONObject requestJson = new JSONObject();
        if (resource.getType() == 0 || resource.getType() == 1) {
            url = "add_media.php";
            requestJson = getMediaJson(resource, key, gno);
        } else if (resource.getType() == 2) {
            url = "voice_res/add_voice.php";
            requestJson = getVoiceJson(resource, key, gno);
        } else if (resource.getType() == 3
                || resource.getType() == 4
                || resource.getType() == 5) {
            onUploadProcess(resource, resource.getLocal_fileSize());
            onUploadFinished(true, resource.getLocal_fileName(), key, gno);
            return;
        }
        HttpUtils.postJson(url, requestJson, new OnHttpListener() {

            @Override
            public void onStart(String s, JSONObject jsonObject) {
            }

            @Override
            public void onSuccess(String message, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject == null) {
                        onUploadProcess(resource, resource.getLocal_fileSize());
                        onUploadFinished(false, resource.getLocal_fileName(), key, 0);
                    } else {
                        String id = jsonObject.optString("id");
                        // Registration counts as successful only when the server echoes the upload
                        // key as "id". Any other reply marks the file failed with group 0.
                        if (id.equals(key)) {
                            onUploadProcess(resource, resource.getLocal_fileSize());
                            onUploadFinished(true, resource.getLocal_fileName(), key, gno);
                        } else {
                            onUploadProcess(resource, resource.getLocal_fileSize());
                            onUploadFinished(false, resource.getLocal_fileName(), key, 0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onUploadProcess(resource, resource.getLocal_fileSize());
                    onUploadFinished(false, resource.getLocal_fileName(), key, 0);
                }
            }

            @Override
            public void onFail(int i, String message) {
                onUploadProcess(resource, resource.getLocal_fileSize());
                onUploadFinished(false, resource.getLocal_fileName(), key, 0);

            }

            @Override
            public void onFinish() {
            }
        });

    }

    /**
     * Builds the media registration body from the resource, its key and group number, and the
     * family id of the current child.
     */
    private JSONObject getMediaJson(MediaResource resource, String key, long gno) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("type", resource.getType());
            // Floating division keeps milliseconds; for example 1,500 ms becomes 1.5.
            requestJson.put("creation", resource.getTime() / 1000.0);
            requestJson.put("upload_id", key);
            // local_id is derived from the original path and the original (uncompressed) size
            // recorded by the worker thread.
            requestJson.put("local_id", CommonUtils.genLocalID(resource.getLocal_filePath(), resource.getOldfileSize()));
            requestJson.put("group_no", "6085282_1505974043");
            if (1 == resource.getType()) {
                // Videos always report a duration of 0 here.
                requestJson.put("duration", 0);
            }
            requestJson.put("so", resource.getScreenOrientation());
            long fid = FamilyInfoManager.getFamilyIdByChild(BaseApplication.getInstances());
            requestJson.put("fid", fid);
            // Size in bytes of the file that was uploaded, read again from disk.
            requestJson.put("size", new File(resource.getCompressOriginImagePath()).length()); //byte
            requestJson.put("g", generateMemberAndGroupInfos(gno));
            String fileTile = resource.getLocal_fileName();
            String ext = FileUtils.getExtensionName(fileTile);
            // ftype is added only when a non-null extension comes back that differs from the whole
            // file name.
            if (ext != null && !ext.equals(fileTile)) {
                requestJson.put("ftype", FileUtils.getExtensionName(resource.getLocal_fileName()));
            }
        } catch (JSONException e) {
        }
        return requestJson;
    }

    /**
     * Measures the recording's length with a MediaPlayer before building the voice registration
     * body. The player is released before the body is built.
     */
    private JSONObject getVoiceJson(MediaResource resource, String key, long gno) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(resource.getLocal_filePath());
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int voiceTime = mp.getDuration();
        mp.release();
        JSONObject requestJson = new JSONObject();
        try {
            long uploadTime = System.currentTimeMillis();
            requestJson.put("mid", BaseApplication.getInstances().getCurrentChildId());
            // Seconds between the resource's time and now; for example a recording stamped 90,000
            // ms ago gives 90.
            requestJson.put("interval", (uploadTime - resource.getTime()) / 1000);
            requestJson.put("text", "");
            requestJson.put("audio_id", key);
            // getDuration is in milliseconds, and integer division drops the remainder: 4,500 ms
            // gives 4.
            requestJson.put("audio_du", voiceTime / 1000);
            requestJson.put("size", resource.getLocal_fileSize());
            JSONArray ids = new JSONArray();
            ids.put(BaseApplication.getInstances().getCurrentChildId());
            requestJson.put("cids", ids);
        } catch (JSONException e) {
        }
        return requestJson;
    }

    /**
     * value is a fraction from 0 to 1 and is shown as a percentage on the 0 to 100 bar; for
     * example 0.37 gives 37. Nothing happens once the dialog has been dropped.
     */
    private synchronized void setUploadProgressValue(String msg, double value) {
        if (uploadProgressDialog != null) {
            uploadProgressDialog.setMessage(msg);
            uploadProgressDialog.setProgress((int) (value * 100));
            if (msg.equals(context.getString(R.string.compressing_media))) {
                if (uploadProgressDialog.isShowing()) {
                    uploadProgressDialog.setCancelable(false);
                }
            } else {
                if (uploadProgressDialog.isShowing()) {
                    uploadProgressDialog.setCancelable(false);
                    // The dialog is closed only at exactly 1. onUploadProcess caps its fraction
                    // below 1, so closing happens through onUploadFinished at the end of a batch.
                    if (value == 1) {
                        try {
                            uploadProgressDialog.dismiss();
                        } catch (IllegalArgumentException e) {
                        } catch (Exception e) {
                        } finally {
                            // The field is cleared even if dismiss throws, so later progress calls
                            // do nothing and showUploadProgress builds a new dialog.
                            uploadProgressDialog = null;
                        }
                    }
                }
            }
        }
    }

    private void showUploadProgress() {
        // An existing dialog is reused and shown again instead of being rebuilt.
        if (uploadProgressDialog == null) {
            uploadProgressDialog = new ProgressDialog(context);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.setMax(100);
            uploadProgressDialog.setProgress(0);
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setCanceledOnTouchOutside(false);
            uploadProgressDialog.setMessage("正在处理媒体文件...");
        }
        uploadProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        uploadProgressDialog.show();

    }

    /**
     * Called once per file from each success or failure path. On success it first writes the
     * server id and group into the matching resource.
     */
    public void onUploadFinished(boolean b, String fileName, String key, long gno) {
        setUploadResult(b, fileName, key, gno);
        uploadFinishConut++;
        if (!b) {
            uploadAllSuccess = false;
        }
        // The batch completes only when every file counted by the worker thread in uploadTask has
        // reported exactly once, whether it succeeded or failed; each failure path therefore calls
        // onUploadFinished a single time for its file, so the count reaches uploadCount. The
        // listener is told whether every file succeeded.
        if (uploadFinishConut == uploadCount) {
            if (showMainProgress) {
                Bundle bundle = new Bundle();
                bundle.putDouble("value", 1);
                bundle.putString("msg", context.getString(R.string.uploading_media));
                EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_DIALOG_PROGRESS, bundle));
            } else {
                Bundle bundle = new Bundle();
                bundle.putDouble("value", 1);
                setUploadProgressValue(context.getString(R.string.uploading_media), bundle.getDouble("value"));
            }
            uploadAllFinishedListener.OnUploadAlllFinished(uploadAllSuccess);
        }
    }

    /**
     * Recomputes total progress from the map on every report. Because each entry holds a file's
     * latest cumulative count, summing the entries gives bytes done across the batch.
     */
    public void onUploadProcess(MediaResource resource, long process) {
        uploadProcessMap.put(resource, process);
        long uploadFinishSize = 0;
        Set<Map.Entry<MediaResource, Long>> set = uploadProcessMap.entrySet();
        Iterator<Map.Entry<MediaResource, Long>> iter = set.iterator();
        while (iter.hasNext()) {
            Map.Entry<MediaResource, Long> entry = iter.next();
            uploadFinishSize += (long) entry.getValue();
        }
        // Capping one byte below the total keeps the fraction under 1, so the dialog stays until
        // onUploadFinished sends 1. For example, a total of 1,000 and reported sums of 600 + 400
        // give 999, which is 0.999 and shows as 99.
        if (uploadFinishSize >= uploadFileSumSize) {
            uploadFinishSize = uploadFileSumSize - 1;
        }

        if (showMainProgress) {
            Bundle bundle = new Bundle();
            bundle.putDouble("value", (double) uploadFinishSize / uploadFileSumSize);
            bundle.putString("msg", context.getString(R.string.uploading_media));
            EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_DIALOG_PROGRESS, bundle));
        } else {
            Bundle bundle = new Bundle();
            bundle.putDouble("value", (double) uploadFinishSize / uploadFileSumSize);
            setUploadProgressValue(context.getString(R.string.uploading_media), bundle.getDouble("value"));
        }
    }

    /**
     * Only successes are written back. The resource is found by local file name across all lists,
     * and the first match wins, so duplicate names update only the first one.
     */
    private void setUploadResult(boolean b, String fileName, String key, long gno) {
        if (b) {
            for (List<MediaResource> mrList : uploadLists) {
                for (MediaResource mr : mrList) {
                    if (TextUtils.equals(mr.getLocal_fileName(), fileName)) {
                        mr.setUploadState(b);
                        // The upload key is stored as a numeric server id, and a null key stores
                        // 0.
                        mr.setServerId(Long.parseLong(key == null ? "0" : key));
                        mr.setGroupId(gno);
                        return;
                    }
                }
            }
        }
    }

    /**
     * A missing "gno" or unparsable JSON yields 0, which requestGno treats as failure for the
     * whole list.
     */
    private long parseGno(String content) {
        JSONObject jsonObject;
        long gno = 0;
        try {
            jsonObject = new JSONObject(content);
            gno = jsonObject.optLong("gno");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gno;
    }

    /**
     * Builds the "g" array of add_media: a single entry pairing the childId field with the group
     * number.
     */
    private JSONArray generateMemberAndGroupInfos(long gno) {
        JSONArray arrayChids = new JSONArray();
        JSONObject jsonChild = new JSONObject();
        try {
            jsonChild.put("cid", childId);
            jsonChild.put("gno", gno);
            arrayChids.put(jsonChild);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayChids;
    }

    /**
     * Returns the "id" from the reply, or null when it is missing, empty or the JSON cannot be
     * parsed.
     */
    private String parseKey(String content) {
        JSONObject jsonObject;
        String id = null;
        try {
            jsonObject = new JSONObject(content);
            id = jsonObject.optString("id");
            if (TextUtils.isEmpty(id)) {
                id = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns the lists given to uploadTask. After successful uploads their resources carry upload
     * state, server id and group id.
     */
    public List<List<MediaResource>> getUploadLists() {
        return uploadLists;
    }
}
