/*
 * Holds one record photo's local paths and upload progress, and drives the upload in two phases.
 * The first phase gets a resumable upload id for the file size, then ResumableUploader sends the
 * file block by block from uploadOffset, updating the offset as it goes. The second phase posts
 * the finished upload id to add_record_file.php to obtain the record file id. toJson saves the
 * progress fields and the JSON constructor restores them, so an interrupted upload resumes from
 * its saved phase and offset. Server code 1 restarts the whole upload, and code -4 fetches a new
 * upload id.
 */
package cn.bridaren.shuidi.background.data.record;

import android.text.TextUtils;
import android.util.Log;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.netlib.ResumableUploader;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class RecordPhotoData {
    private final static String TAG = "record photo";

    /**
     * Short keys for the saved progress JSON; renaming any of them makes previously saved entries
     * load with default values.
     */
    public static final String kPicUploadBlockSize = "pubs";
    public static final String kPicUpIdToPicIdFinished = "putpi";
    public static final String kPicUploadOffset = "puof";
    public static final String kPicUploadFinished = "pufd";
    public static final String kPicUploadId = "puid";
    public static final String kPicPath = "pp";
    public static final String kPicThumbnailPath = "ptp";

    /**
     * Stays -1 until the server assigns an id; RecordPhoto treats any value above 0 as already on
     * the server.
     */
    long fileId;
    String photoPath;
    String thumbnailPath;

    /**
     * True after the upload id has been exchanged for fileId, which is the final phase.
     */
    boolean uploadIdToFileIdFinish;
    /**
     * True once all blocks are sent, so only the id exchange remains.
     */
    boolean uploadFinish;
    /**
     * Resume offset reported by the uploader; it is reset to 0 whenever a new upload id is
     * obtained.
     */
    int uploadOffset;
    int  uploadBlockSize;
    String uploadId;

    /**
     * For a freshly picked photo: nothing has been uploaded and there is no id, so the upload
     * starts from the first phase.
     */
    public RecordPhotoData(String path, String thumbnailPath){
        this.photoPath = path;
        this.thumbnailPath = thumbnailPath;
        uploadFinish = false;
        uploadIdToFileIdFinish = false;
        fileId = -1;
        uploadId = null;
    }

    /**
     * A photo needs uploading until it has a file id, even if all its blocks were already sent.
     */
    boolean needUpload(){
        return !uploadIdToFileIdFinish;
    }

    /**
     * Restores a pending upload saved by toJson, and fileId starts at -1 because it is not saved.
     * A null upload id is dropped by JSONObject.put in toJson and comes back here as an empty
     * string, which the upload treats like null and so requests a new id.
     */
    public RecordPhotoData(JSONObject waitUploadInfo){
        photoPath = waitUploadInfo.optString(kPicPath, null);
        thumbnailPath = waitUploadInfo.optString(kPicThumbnailPath);
        fileId = -1;
        uploadBlockSize = waitUploadInfo.optInt(kPicUploadBlockSize);
        uploadFinish = waitUploadInfo.optBoolean(kPicUploadFinished, false);
        uploadIdToFileIdFinish = waitUploadInfo.optBoolean(kPicUpIdToPicIdFinished, false);
        uploadId = waitUploadInfo.optString(kPicUploadId);
        uploadOffset = waitUploadInfo.optInt(kPicUploadOffset);
    }

    /**
     * For a photo already on the server: both phases are marked done and the paths are derived
     * from the id.
     */
    public RecordPhotoData(long fileId){
        uploadFinish = true;
        uploadIdToFileIdFinish = true;
        this.fileId = fileId;
        photoPath = IRecord.buildRecordPicPath(fileId, false);
        thumbnailPath = IRecord.buildRecordPicThumbnialPath(fileId, false);
    }

    /**
     * Same as the id-only constructor, with temp passed on to both path builders.
     */
    public RecordPhotoData(long fileId, boolean temp){
        uploadFinish = true;
        uploadIdToFileIdFinish = true;
        this.fileId = fileId;
        photoPath = IRecord.buildRecordPicPath(fileId, temp);
        thumbnailPath = IRecord.buildRecordPicThumbnialPath(fileId, temp);
    }

    public void removeFile(){
        File file = new File(photoPath);
        file.delete();
        file = new File(thumbnailPath);
        file.delete();
    }


    public JSONObject toJson(){
        JSONObject ret = new JSONObject();
        try {
            ret.put(kPicPath, photoPath);
            ret.put(kPicThumbnailPath, thumbnailPath);
            ret.put(kPicUpIdToPicIdFinished, uploadIdToFileIdFinish);
            ret.put(kPicUploadFinished, uploadFinish);
            ret.put(kPicUploadOffset, uploadOffset);
            ret.put(kPicUploadBlockSize, uploadBlockSize);
            ret.put(kPicUploadId, uploadId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    ReocrdPhotoUploadListener uploadListener;
    /**
     * Each call builds a fresh UploadPicImp, which starts at the block upload or at the id
     * exchange depending on uploadFinish.
     */
    public void upload( ReocrdPhotoUploadListener l){
        uploadListener = l;
        uploadImp = new UploadPicImp();
        uploadImp.execute();
    }
    public interface ReocrdPhotoUploadListener{
        void onRecordPhotoUploadFinished(boolean succ, String err);
    }



    private UploadPicImp uploadImp;
    /**
     * Sequences the two phases; each phase calls back into execute when the other phase must run.
     */
    private class UploadPicImp{

        private PicUploadIdToRecordPicIdImp picUploadIdToRecordPicIdImp;
        private UploadPicToServerImp uploadPicToServerImp;
        public UploadPicImp(){
            uploadPicToServerImp = new UploadPicToServerImp();
            picUploadIdToRecordPicIdImp = new PicUploadIdToRecordPicIdImp();
        }

        public void cancel(){
            uploadPicToServerImp.cancel();
            picUploadIdToRecordPicIdImp.cancel();
        }

        public void execute(){
            Log.v(TAG, "upload one pic");
            // The blocks are already sent, so go straight to exchanging the upload id.
            if (uploadFinish){
                String uploadId = RecordPhotoData.this.uploadId;
                Log.v(TAG, "has upload finished, and upload finished, to record pic id");
                picUploadIdToRecordPicIdImp.execute(uploadId);
            }else {
                uploadPicToServerImp.execute();
            }
        }

        private class PicUploadIdToRecordPicIdImp implements HttpTask.Listener{
            private HttpTask task;
            public void cancel(){
                if (task != null){
                    task.cancel();
                    task = null;
                }
            }
            public void execute(String uploadId){
                JSONObject object = new JSONObject();
                try {
                    object.put("upload_id", uploadId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.v(TAG, "execute PicUploadIdToRecordPicIdImp, obj:" + object);
                ServerConfig.fillHeaderInfo(object);
                HttpEngine engine = ShuiDi.instance().getHttpEngine();
                String url = ServerConfig.urlWithSuffix("add_record_file.php");
                task = new PostTask(url, engine, false, object, this);
                task.execute();
            }
            @Override
            public void onTaskFinish(HttpTask task) {
                if (task.m_result._succ){
                    Log.v(TAG, "upload id to record id succ");
                    JSONObject res = task.m_result._obj;
                    // optLong gives 0 if the response lacks an id.
                    fileId = res.optLong("id");
                    uploadIdToFileIdFinish = true;
                    uploadListener.onRecordPhotoUploadFinished(true, null);
                }else {
                    // Code 1 means the server lost the upload. Clearing the id and the finished
                    // flag sends execute back through the block upload, which then requests a new
                    // id.
                    if (task.m_result._errorCode == 1) {
                        Log.v(TAG, "uploadId to recordIdlost reload upload");
                        // lost reload
                        uploadId = null;
                        uploadFinish = false;
                        UploadPicImp.this.execute();
                    }else {
                        Log.v(TAG, "uploadId to recordID fail");
                        uploadListener.onRecordPhotoUploadFinished(false, null);
                    }
                }
            }
        }


        /**
         * Handles the block phase: it obtains an upload id if there is none, then runs
         * ResumableUploader and copies its offset into the data so toJson can save it.
         */
        private class UploadPicToServerImp implements HttpTask.Listener, ResumableUploadIdGetter.OnGetUploadIdListener, ResumableUploader.ProgressListener{
            private ResumableUploader uploader;
            private ResumableUploadIdGetter getter;
            public UploadPicToServerImp(){
                getter = new ResumableUploadIdGetter();
            }

            public void cancel(){
                getter.cancel();
                if (uploader != null){
                    uploader.cancel();
                    uploader = null;
                }
            }
            public void execute(){
                // Empty covers both null and the empty string restored from JSON.
                if (TextUtils.isEmpty(uploadId)){
                    Log.v(TAG, "no upload id, try get upload id");
                    // The file length is sent with the id request, and the reply supplies the
                    // block size used for the upload.
                    int size = (int)new File(photoPath).length();
                    getter.execute(size, this);
                }else {
                    Log.v(TAG, "has upload id, resum upload");
                    resumUpload();
                }
            }

            private void resumUpload(){
                Log.v(TAG, "resumUpload");
                String url = ServerConfig.uploadBlockUrl();
                HttpEngine engine = ShuiDi.instance().getHttpEngine();
                // Starts from the saved uploadOffset rather than 0, using the id and block size
                // from the id request.
                uploader = new ResumableUploader(url, engine, uploadId, photoPath, uploadOffset, this);
                uploader.setBlockSize(uploadBlockSize);
                uploader.setProgressListener(this);
                uploader.execute();
            }

            @Override
            public void onTaskFinish(HttpTask task) {
                if (task.m_result._succ){
                    Log.v(TAG, "resum upload succ");
                    uploadFinish = true;
                    UploadPicImp.this.execute();
                }else {
                    Log.v(TAG, "resum upload fail");
                    // Code -4 is handled by dropping the id and running execute again, which
                    // requests a new id and restarts at offset 0.
                    if (-4 == task.m_result._errorCode) {
                        //重新获取上传id
                        uploadId = null;
                        execute();
                    } else {
                        uploadListener.onRecordPhotoUploadFinished(false, task.m_result.errMsg());
                    }
                }
            }

            @Override
            public void onGetUploadIded(String uploadId, int blockSize) {
                Log.v(TAG, "get upload id finished:" + uploadId);
                // A failed id request arrives as null and ends the upload with an error.
                if (uploadId != null){
                    RecordPhotoData.this.uploadId = uploadId;
                    RecordPhotoData.this.uploadBlockSize = blockSize;
                    // A new id starts a new upload, so the old offset no longer applies.
                    RecordPhotoData.this.uploadOffset = 0;
                    resumUpload();
                }else {
                    uploadListener.onRecordPhotoUploadFinished(false, "获取上传id失败");
                }
            }
            @Override
            public void onUploadOffsetChanged(ResumableUploader uploader) {
                RecordPhotoData.this.uploadOffset = uploader.offset();
            }
        }
    }

}
