/*
 * Holds one record's fields and converts them between three forms: server JSON read by
 * parseServerInfo, local database content read by the five-argument constructor and written by
 * toJson in saveToDb, and plain fields that RecordEditorImp edits and Record uploads. uploadStatus
 * tells what still has to be sent. Photos that already have a server file id are stored by id.
 * Others are stored as their own JSON until they upload. In stored content, "ct" holds the text,
 * while in server JSON "ct" is the create time in seconds.
 */
package cn.bridaren.shuidi.background.data.record;

import android.util.Log;

import cn.bridaren.shuidi.background.ShuiDi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecordData {
    private static final String kTag = "record";
    long createTime;
    String creator;
    long dbId;
    String text;
    /**
     * Stored in the database as its int value through toInt.
     */
    NeedUploadStatus uploadStatus;
    /**
     * Both parsers fall back to a single id when no list is given, so after parsing this holds at
     * least one entry.
     */
    final ArrayList<Long> childs;
    long createrId;
    /**
     * 0 until the server assigns an id.
     */
    long serverId;
    ArrayList<RecordPhotoData> photos;

    public enum NeedUploadStatus {
        kNeedUploadNone(0),
        kNeedUploadRemove(1),
        kNeedUploadRecord(2);

        private int val;

        private NeedUploadStatus(int v) {
            val = v;
        }

        public int toInt() {
            return val;
        }

        /**
         * Maps a stored int back to a status. An unknown value such as 7 becomes kNeedUploadNone.
         */
        public static NeedUploadStatus valueOf(int v) {
            for (NeedUploadStatus need : NeedUploadStatus.values()) {
                if (need.toInt() == v) {
                    return need;
                }
            }
            return kNeedUploadNone;
        }
    }

    static RecordData createFromServerInfo(JSONObject record) {
        // A record flagged with del equal to 1 yields null, so callers can skip deleted records.
        if (1 == record.optInt("del", 0)) {
            return null;
        }

        RecordData data = new RecordData();
        data.parseServerInfo(record);
        return data;
    }

    public RecordData() {
        this.childs = new ArrayList();
        this.serverId = 0;
        // -1 marks a record not yet inserted, which saveToDb checks.
        this.dbId = -1;
        this.createrId = ShuiDi.controller().getAccount().getShuidiNum();
        this.creator = ShuiDi.controller().getAccount().getNickname();
    }

    public void parseServerInfo(JSONObject record) {
        this.childs.clear();
        this.serverId = record.optLong("id");
        // Seconds from the server are kept as milliseconds.
        this.createTime = record.optLong("ct") * 1000;
        this.creator = record.optString("cn", null);
        this.createrId = record.optLong("cid");

        JSONArray ids = record.optJSONArray("cids");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                this.childs.add(Long.valueOf(ids.optLong(i)));
            }
        }
        // Falls back to the single mid field when the server sends no child list.
        if (this.childs.isEmpty()) {
            this.childs.add(Long.valueOf(record.optLong("mid")));
        }

        this.text = record.optString("text", null);
        // A server copy counts as fully uploaded.
        this.uploadStatus = NeedUploadStatus.kNeedUploadNone;
        this.photos = null;
        if (record.has("pics")) {
            JSONArray picIds = record.optJSONArray("pics");
            // An empty pics array leaves photos null.
            if (0 != picIds.length()) {
                this.photos = new ArrayList();
                int count = picIds.length();
                for (int i = 0; i != count; i++) {
                    this.photos.add(new RecordPhotoData(picIds.optLong(i), true));
                }
            }
        }
    }

    /**
     * Loads a database row. The childId column is used only when the content has no cids, and
     * createTime is already in milliseconds.
     */
    public RecordData(long childId, long recordServerId, int dbId, JSONObject content, int localStatus) {
        this.childs = new ArrayList();
        this.serverId = recordServerId;
        this.dbId = dbId;
        this.createTime = content.optLong(RecordInfoKey.kCreateTime);
        this.text = content.optString(RecordInfoKey.kRecordContent);
        this.creator = content.optString(RecordInfoKey.kCreator);
        this.createrId = content.optLong(RecordInfoKey.kCreatorId, 0);
        this.uploadStatus = NeedUploadStatus.valueOf(localStatus);

        JSONArray ids = content.optJSONArray("cids");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                this.childs.add(Long.valueOf(ids.optLong(i)));
            }
        }
        if (this.childs.isEmpty()) {
            this.childs.add(Long.valueOf(childId));
        }

        // Photos with a file id are added first and waiting photos after them, so after reloading,
        // the list order can differ from the order that was saved.
        if (content.has("pcs")) {
            this.photos = new ArrayList();
            JSONArray picIds = content.optJSONArray("pcs");
            int count = picIds.length();
            for (int i = 0; i != count; i++) {
                this.photos.add(new RecordPhotoData(picIds.optLong(i), false));
            }
        }

        if (content.has("wpic")) {
            if (this.photos == null) {
                this.photos = new ArrayList();
            }
            JSONArray array = content.optJSONArray(RecordInfoKey.kRecordWaitUploadPics);
            int count = array.length();
            for (int i = 0; i != count; i++) {
                JSONObject picItem = array.optJSONObject(i);
                this.photos.add(new RecordPhotoData(picItem));
            }
        }
    }

    /**
     * An empty collection is ignored, which keeps the current children.
     */
    public void setChilds(Collection<Long> childIds) {
        if (!childIds.isEmpty()) {
            this.childs.clear();
            this.childs.addAll(childIds);
        }
    }

    /**
     * Deletes each photo's files through removeFile and then drops the list.
     */
    public void prepareRemove() {
        if (this.photos != null) {
            Iterator it = this.photos.iterator();
            while (it.hasNext()) {
                RecordPhotoData photo = (RecordPhotoData) it.next();
                photo.removeFile();
            }
        }
        this.photos = null;
    }

    /**
     * Returns 0 when there are no children.
     */
    public long firstChildId() {
        if (this.childs.isEmpty()) {
            return 0;
        }
        return this.childs.get(0).longValue();
    }

    /**
     * insert returns the new row id. Storing it makes later calls replace the same row;
     * firstChildId fills the child column.
     */
    void saveToDb() {
        if (this.dbId == -1) {
            Log.v(kTag, "insert a record");
            this.dbId = TableRecord.insert(ShuiDi.instance().getDB(), firstChildId(), this.serverId, this.createTime, toJson(), this.uploadStatus.toInt());
            return;
        }
        Log.v(kTag, "replace a record");
        TableRecord.replaceByDbId(ShuiDi.instance().getDB(), this.dbId, firstChildId(), this.serverId, this.createTime, toJson(), this.uploadStatus.toInt());
    }

    List<RecordPhotoData> allPhoto() {
        return this.photos;
    }

    RecordPhotoData getOneWaitUploadPhoto() {
        if (this.photos != null) {
            for (RecordPhotoData data : this.photos) {
                if (data.needUpload()) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Copies the given items. A null or empty input leaves photos null rather than an empty list.
     */
    void restRecordPhotos(List<RecordPhotoData> photoDatas) {
        if (this.photos != null) {
            this.photos.clear();
        }
        if (photoDatas == null || photoDatas.isEmpty()) {
            this.photos = null;
            return;
        }
        if (this.photos == null) {
            this.photos = new ArrayList();
        }
        for (RecordPhotoData data : photoDatas) {
            this.photos.add(data);
        }
    }

    private JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(RecordInfoKey.kCreateTime, this.createTime);
            jsonObj.put(RecordInfoKey.kCreator, this.creator);
            jsonObj.put(RecordInfoKey.kCreatorId, this.createrId);
            jsonObj.put(RecordInfoKey.kRecordContent, this.text);
            JSONArray jsonChilds = new JSONArray();
            for (long id : this.childs) {
                jsonChilds.put(id);
            }
            jsonObj.put("cids", jsonChilds);

            JSONArray jsonPhotos = new JSONArray();
            JSONArray jsonUploadPhotos = new JSONArray();
            if (this.photos != null) {
                for (RecordPhotoData data : this.photos) {
                    // A file id above 0 means the photo is on the server and only its id needs
                    // storing; anything else keeps its full JSON for a later upload.
                    if (data.fileId > 0) {
                        jsonPhotos.put(data.fileId);
                    } else {
                        jsonUploadPhotos.put(data.toJson());
                    }
                }
            }
            if (jsonPhotos.length() != 0) {
                jsonObj.put("pcs", jsonPhotos);
            }
            if (jsonUploadPhotos.length() != 0) {
                jsonObj.put(RecordInfoKey.kRecordWaitUploadPics, jsonUploadPhotos);
            }
        } catch (JSONException e) {
        }
        return jsonObj;
    }

    /**
     * True only once the record has a database row; a dbId of -1 gives false.
     */
    public boolean needCacheComment() {
        return this.dbId > 0;
    }
}
