/*
 * Keeps one record's upload state and sends its local changes to the server. upload() creates a
 * RecordUploadImp, which first uploads waiting photos one at a time through RecordPhotoData. It
 * then posts the record content: modify_record.php when the record already has a server id, or
 * upload_record.php when it does not. Both posts end in onUploadFinished. That method clears the
 * running upload and either marks the data as uploaded and saves it, or starts one more upload if
 * commitRecord ran in the meantime. The photos list mirrors recordData's photos as RecordPhoto
 * wrappers and is rebuilt by reloadData and updateByServerInfo.
 */
package cn.bridaren.shuidi.background.data.record;

import android.util.Log;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.common.comment.IComment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Record extends IRecord {
    /**
     * Set by commitRecord while an upload is running, so that the next successful finish starts
     * another upload and sends the newer edits.
     */
    private boolean needReloadUpload = false;
    /**
     * Non-null only while an upload is running; upload() checks it so a second call does not start
     * a parallel chain.
     */
    private RecordUploadImp recordUploadImp;

    /**
     * Posts the full current content of a record the server already knows; only the success flag
     * of the reply is used.
     */
    private class ModifyRecordImp implements HttpTask.Listener {
        private HttpTask task;

        public ModifyRecordImp() {
        }

        public void cancel() {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }

        public void execute() {
            JSONObject postData = new JSONObject();
            try {
                postData.put("id", recordData.serverId);
                // Local times are kept in milliseconds and the server takes seconds, so 90,500 ms
                // is sent as 90.
                postData.put("ct", recordData.createTime / 1000);
                postData.put("text", recordData.text);
                JSONArray jsonChilds = new JSONArray();
                for (long childId : recordData.childs) {
                    jsonChilds.put(childId);
                }
                postData.put("cids", jsonChilds);

                // Sent even when empty, so the request always carries the current photo list.
                JSONArray jsonPics = new JSONArray();
                List<RecordPhotoData> photos = recordData.allPhoto();
                if (photos != null && !photos.isEmpty()) {
                    Iterator<RecordPhotoData> it = photos.iterator();
                    while (it.hasNext()) {
                        RecordPhotoData photoData = it.next();
                        // Reached only after getOneWaitUploadPhoto found no photo waiting for
                        // upload.
                        jsonPics.put(photoData.fileId);
                    }
                }
                postData.put("pics", jsonPics);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            ServerConfig.fillHeaderInfo(postData);
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String urlStr = ServerConfig.urlWithSuffix("modify_record.php");
            task = new PostTask(urlStr, httpEngine, false, postData, this);
            task.execute();
        }

        /**
         * The outcome goes to onUploadFinished, with the server's error text on failure.
         */
        public void onTaskFinish(HttpTask task) {
            Log.d("record", "record modify res:" + task.m_result._succ);
            if (task.m_result._succ) {
                Record.this.onUploadFinished(true, null);
            } else {
                Record.this.onUploadFinished(false, task.m_result.errMsg());
            }
        }
    }

    /**
     * Drives one upload. Each successful photo callback calls execute() again, so photos go out
     * one after another. For example, with two waiting photos: A uploads, its callback runs, B
     * uploads, its callback runs, and then the content is posted.
     */
    private class RecordUploadImp implements RecordPhotoData.ReocrdPhotoUploadListener {
        private ModifyRecordImp modifyRecordImp;
        private UploadRecordContentImp uploadRecordContentImp;

        public void execute() {
            RecordPhotoData photoData = recordData.getOneWaitUploadPhoto();
            if (photoData != null) {
                Log.d("record", "find one picture upload pic");
                photoData.upload(this);
            } else {
                uploadRecodContent();
            }
        }

        public void onRecordPhotoUploadFinished(boolean res, String errMsg) {
            if (res) {
                execute();
            } else {
                // Saving on failure keeps the file ids of photos that did upload, because toJson
                // stores photos with a file id by id.
                recordData.saveToDb();
                Record.this.onUploadFinished(false, errMsg);
            }
        }

        void uploadRecodContent() {
            // serverId stays 0 from the RecordData() constructor until a create reply sets it.
            if (recordData.serverId > 0) {
                Log.d("record", "old record modify start upload");
                modifyRecordImp = new ModifyRecordImp();
                modifyRecordImp.execute();
                return;
            }

            Log.d("record", "new record start upload");
            uploadRecordContentImp = new UploadRecordContentImp();
            uploadRecordContentImp.execute();
        }
    }

    /**
     * Called once per upload() with the final result, after which the listener is dropped.
     */
    public interface uploadFinishedListener {
        public void onRecordUploadFinished(boolean res, String errMsg);
    }

    /**
     * Creates a new record on the server; the reply supplies the server id and the create time.
     */
    private class UploadRecordContentImp implements HttpTask.Listener {
        private HttpTask task;

        public UploadRecordContentImp() {
        }

        public void cancel() {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }

        public void execute() {
            JSONObject postData = new JSONObject();
            long createTime = recordData.createTime;
            try {
                // Sends the record's age in seconds instead of an absolute time; a record created
                // 120,000 ms ago sends 120. The reply's ct then replaces createTime.
                postData.put("interval", (System.currentTimeMillis() - createTime) / 1000);
                postData.put("text", recordData.text);
                JSONArray jsonChilds = new JSONArray();
                for (long childId : recordData.childs) {
                    jsonChilds.put(childId);
                }
                postData.put("cids", jsonChilds);

                List<RecordPhotoData> photos = recordData.allPhoto();
                // Unlike the modify post, the pics key is left out when there are no photos.
                if (photos != null && !photos.isEmpty()) {
                    JSONArray jsonPics = new JSONArray();
                    Iterator<RecordPhotoData> it = photos.iterator();
                    while (it.hasNext()) {
                        RecordPhotoData photoData = it.next();
                        jsonPics.put(photoData.fileId);
                    }
                    postData.put("pics", jsonPics);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            ServerConfig.fillHeaderInfo(postData);
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String urlStr = ServerConfig.urlWithSuffix("upload_record.php");
            task = new PostTask(urlStr, httpEngine, false, postData, this);
            task.execute();
        }

        public void onTaskFinish(HttpTask task) {
            Log.d("record", "new record upload res:" + task.m_result._succ);
            if (task.m_result._succ) {
                JSONObject resObj = task.m_result._obj;
                // optLong gives 0 when id is missing, which leaves serverId at 0, so a later
                // upload would post as a new record again.
                long recordId = resObj.optLong("id");
                // Converts seconds back to milliseconds.
                long createTime = resObj.optLong("ct") * 1000;
                recordData.serverId = recordId;
                recordData.createTime = createTime;
                Record.this.onUploadFinished(true, null);
            } else {
                Record.this.onUploadFinished(false, task.m_result.errMsg());
            }
        }
    }

    /**
     * Replaced on every upload() call, even during a running upload, so the last caller receives
     * the result.
     */
    private uploadFinishedListener uploadListener;

    Record(RecordData data) {
        super(data);
        reloadData();
    }

    /**
     * Rebuilds the RecordPhoto wrappers from recordData. photos becomes null, not an empty list,
     * when there are no photos, and an existing list is reused.
     */
    public void reloadData() {
        List<RecordPhotoData> recPhotos = recordData.allPhoto();
        if (recPhotos == null || recPhotos.isEmpty()) {
            photos = null;
        } else {
            if (photos == null) {
                photos = new ArrayList();
            } else {
                photos.clear();
            }
            Iterator<RecordPhotoData> it = recPhotos.iterator();
            while (it.hasNext()) {
                RecordPhotoData photoData = it.next();
                RecordPhoto photo = new RecordPhoto(photoData);
                photos.add(photo);
            }
        }
    }

    /**
     * The reply fields are added only when answering another comment.
     */
    protected JSONObject buildCommentPostData(String json, IComment replayComment) {
        JSONObject post = new JSONObject();
        try {
            post.put("id", getRecordId());
            post.put("text", json);
            if (replayComment != null) {
                post.put("replied_comment_id", replayComment.id());
                post.put("reply_mid", replayComment.commentatorId());
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return post;
    }

    /**
     * The server takes a list of ids, so the single comment id is wrapped in an array.
     */
    protected JSONObject buildRemoveCommentPostData(IComment commentInfo) {
        JSONObject post = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            ids.put(commentInfo.id());
            post.put("ids", ids);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return post;
    }

    @Override
    public RecordEditor editor() {
        // Returns null for records that cannot be edited, so callers must check.
        if (!editAble()) {
            return null;
        }
        return new RecordEditorImp(this);
    }

    /**
     * Only sets a flag while an upload is running and does not start one itself. The restart
     * happens in onUploadFinished.
     */
    void commitRecord() {
        if (recordUploadImp != null) {
            this.needReloadUpload = true;
        }
    }

    public boolean needUpload() {
        return recordData.uploadStatus == RecordData.NeedUploadStatus.kNeedUploadRecord;
    }

    /**
     * recordUploadImp is cleared first so that the restart through upload() can create a new one.
     * On failure the upload status stays as it was, so needUpload() still reports true and the
     * listener gets the error.
     */
    private void onUploadFinished(boolean res, String errMsg) {
        recordUploadImp = null;
        if (res) {
            if (needReloadUpload) {
                needReloadUpload = false;
                // Saving here keeps the server id from a create reply. The restarted upload then
                // goes down the modify path, with the listener carried over and not yet called.
                recordData.saveToDb();
                upload(uploadListener);
                return;
            }
            recordData.uploadStatus = RecordData.NeedUploadStatus.kNeedUploadNone;
            recordData.saveToDb();
        }

        needReloadUpload = false;
        if (uploadListener != null) {
            uploadListener.onRecordUploadFinished(res, errMsg);
            uploadListener = null;
        }
    }

    public void upload(uploadFinishedListener listen) {
        uploadListener = listen;
        if (recordUploadImp == null) {
            recordUploadImp = new RecordUploadImp();
            // The photo count counts all photos, not only those still waiting.
            Log.d("record", "start upload one record db id:" + recordData.dbId + ", photo count:" + (recordData.photos == null ? 0 : recordData.photos.size()));
            recordUploadImp.execute();
        }
    }

    protected boolean needCacheComment() {
        return recordData.needCacheComment();
    }

    void updateByServerInfo(JSONObject serverInfo) {
        // Server data is applied only when nothing local is pending, so unsent edits or removals
        // are not overwritten. The photo wrappers are rebuilt in a new list.
        if (recordData.uploadStatus == RecordData.NeedUploadStatus.kNeedUploadNone) {
            recordData.parseServerInfo(serverInfo);
            photos = null;
            List<RecordPhotoData> recPhotos = recordData.allPhoto();
            if (recPhotos != null && !recPhotos.isEmpty()) {
                photos = new ArrayList();
                Iterator<RecordPhotoData> it = recPhotos.iterator();
                while (it.hasNext()) {
                    RecordPhotoData photoData = it.next();
                    RecordPhoto photo = new RecordPhoto(photoData);
                    photos.add(photo);
                }
            }
        }
    }
}
