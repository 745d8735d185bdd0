/*
 * Holds one record (text, creator, post time, linked ids and pictures) and moves it between three
 * forms. The first is server JSON, read by load through parse. The second is local JSON, written
 * by toJson and read back by the five-argument constructor. The third is a RecordDatabase row
 * written by save. The two JSON forms use different keys: "ct" is the post time in server JSON but
 * the content in local JSON. dbId ties the object to its row, so -1 makes save insert and keep the
 * new id, and any other value makes it update.
 */
package cn.bridaren.shuidi.bg.data.record;

import android.util.Log;

import cn.bridaren.shuidi.app.ShuiDi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecordData {
    /**
     * An ordered list of ids whose first entry fills the row's key column through getFirstCid.
     * Both parsing paths leave at least one entry here.
     */
    final ArrayList<Long> cids = new ArrayList<Long>();
    long recordId = 0;
    long dbId = -1;
    long postTime;
    long creatorId;
    String creatorName;
    String content;

    ArrayList<PictureItem> pictures;
    /**
     * The no-argument constructor leaves this null until load sets it, and save needs it non-null.
     */
    NeedUploadStatus uploadStatus;
    public RecordData() {
        dbId = -1;
        creatorId = ShuiDi.getAppContext().getCurrentAccount().getUserId();
        creatorName = ShuiDi.getAppContext().getCurrentAccount().getUserName();
    }

    /**
     * Rebuilds a record from the local JSON that toJson wrote, plus the row's own columns passed
     * alongside it.
     */
    public RecordData(long cid, long recordId, int dbId, JSONObject jo, int un_status) {
        this.recordId = recordId;
        this.dbId = dbId;
        postTime = jo.optLong("pt");

        content = jo.optString("ct");
        creatorName = jo.optString("cr");
        creatorId = jo.optLong("crId", 0);
        uploadStatus = NeedUploadStatus.valueOf(un_status);

        JSONArray ids = jo.optJSONArray("cids");
        if (null != ids) {
            for (int i = 0; i < ids.length(); ++i)
                cids.add(ids.optLong(i));
        }
        // When "cids" is missing or empty, the row's cid argument becomes the only entry.
        if (cids.isEmpty())
            cids.add(cid);

        // Ids from "pcs" and objects from "wpic" are both added, ids first. pictures stays null if
        // neither key exists.
        if (jo.has("pcs")) {
            pictures = new ArrayList<PictureItem>();
            JSONArray pic_cids_json = jo.optJSONArray("pcs");
            for (int i = 0, s = pic_cids_json.length(); i != s; ++i) {
                pictures.add(new PictureItem(pic_cids_json.optLong(i), false));
            }
        }
        if (jo.has("wpic")) {
            if (pictures == null)
                pictures = new ArrayList<PictureItem>();

            JSONArray pics_json = jo.optJSONArray("wpic");
            for (int i = 0, s = pics_json.length(); i != s; ++i) {
                JSONObject pic_json = pics_json.optJSONObject(i);
                pictures.add(new PictureItem(pic_json));
            }
        }
    }

    /**
     * Returns null for items flagged "del" = 1, so callers must skip nulls. Any other value, or no
     * flag, gives a loaded record.
     */
    static RecordData parse(JSONObject jo) {
        RecordData rd = null;
        int deleted = 1 == jo.optInt("del", 0) ? 1 : 0;
        if (0 == deleted) {
            rd = new RecordData();
            rd.load(jo);
        }

        return rd;
    }

    private JSONObject toJson() {
        JSONObject jo = new JSONObject();
        // A JSONException ends filling early, and the partly filled object is still returned.
        try {
            jo.put("pt", postTime);
            jo.put("cr", creatorName);
            jo.put("crId", creatorId);
            jo.put("ct", content);

            JSONArray ja = new JSONArray();
            for (Long cid : cids)
                ja.put(cid);
            jo.put("cids", ja);

            JSONArray pics_cid = new JSONArray();
            JSONArray pics_url = new JSONArray();
            if (pictures != null) {
                for (PictureItem pi : pictures) {
                    // Pictures with a positive cid are stored by id only. The rest keep their full
                    // object form so the constructor can rebuild them from "wpic".
                    if (pi.cid > 0)
                        pics_cid.put(pi.cid);
                    else pics_url.put(pi.toJson());
                }
            }
            if (pics_cid.length() != 0)
                jo.put("pcs", pics_cid);
            if (pics_url.length() != 0)
                jo.put("wpic", pics_url);
        } catch (JSONException e) {
        }

        return jo;
    }

    public long getFirstCid() {
        // Returns 0 only for a record built by the no-argument constructor and not yet loaded.
        return cids.isEmpty() ? 0 : cids.get(0);
    }

    void save() {
        if (dbId == -1) {
            Log.v("record", "insert a record");
            dbId = RecordDatabase.insert(ShuiDi.getApplication().getDatabase(),
                    getFirstCid(), recordId, postTime, toJson(), uploadStatus.toInt());
        } else {
            Log.v("record", "replace a record");
            RecordDatabase.update(ShuiDi.getApplication().getDatabase(), dbId, getFirstCid(),
                    recordId, postTime, toJson(), uploadStatus.toInt());
        }
    }

    public void load(JSONObject jo) {
        cids.clear();

        recordId = jo.optLong("id");
        // The server sends seconds, so for example 1500 becomes 1500000 ms.
        postTime = jo.optLong("ct") * 1000;
        creatorName = jo.optString("cn", null);
        creatorId = jo.optLong("cid");

        JSONArray ida = jo.optJSONArray("cids");
        if (ida != null) {
            for (int i = 0, l = ida.length(); i != l; ++i)
                cids.add(ida.optLong(i));
        }
        // Falls back to "mid" as the single id when "cids" is absent or empty.
        if (cids.isEmpty())
            cids.add(jo.optLong("mid"));

        content = jo.optString("text", null);
        // Data read from the server needs no upload, so the status is reset along with the picture
        // list.
        uploadStatus = NeedUploadStatus.kNeedUploadNone;
        pictures = null;
        if (jo.has("pics")) {
            JSONArray pic_cids_json = jo.optJSONArray("pics");
            // An empty "pics" array leaves pictures null, the same as a missing key.
            if (pic_cids_json.length() != 0) {
                pictures = new ArrayList<PictureItem>();
                for (int i = 0, s = pic_cids_json.length(); i != s; ++i) {
                    long cid = pic_cids_json.optLong(i);
                    pictures.add(new PictureItem(cid, true));
                }
            }
        }
    }

    List<PictureItem> getPictures() {
        return pictures;
    }

    /**
     * Returns the first picture in list order whose needsUpload is true, or null when there is
     * none or no list.
     */
    PictureItem findUnuploadedPicture() {
        if (pictures != null) {
            for (PictureItem pi : pictures) {
                if (pi.needsUpload())
                    return pi;
            }
        }
        return null;
    }

    public boolean isSaved() {
        // True only after save has stored a row id above zero. The -1 default reads as unsaved.
        return dbId > 0;
    }

    public enum NeedUploadStatus {
        kNeedUploadNone(0),
        kNeedUploadRemove(1),
        kNeedUploadRecord(2);

        private int s;

        NeedUploadStatus(int s) {
            this.s = s;
        }

        /**
         * A value that matches no constant maps to kNeedUploadNone, so for example 5 gives
         * kNeedUploadNone.
         */
        public static NeedUploadStatus valueOf(int value) {
            NeedUploadStatus ret = kNeedUploadNone;
            NeedUploadStatus[] arr = NeedUploadStatus.values();
            for (NeedUploadStatus u : arr) {
                if (u.toInt() == value) {
                    ret = u;
                    break;
                }
            }
            return ret;
        }

        public int toInt() {
            return s;
        }
    }
}
