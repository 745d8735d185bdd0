/*
 * Parcelable record of one voice item: server and database ids, creation time, creator id, local
 * file name and path, thumbnail and origin image paths, sizes and a JSON array. A Parcel is read
 * back by position, so writeToParcel and the Parcel constructor must handle the same fields in the
 * same order. CREATOR exposes that constructor to the Android framework. The JSON array is not
 * written, so an instance rebuilt from a Parcel has none until getJsonArray creates an empty one.
 */
package cn.bridaren.shuidi.bean.resource;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

public class VoiceInfo implements Parcelable {
    private long serverId;
    private long createTime;
    private long createrId;
    private long dbId;
    private int screenOrientation;
    private String localFileName;
    private String localFilePath;
    private String thumbnailPath;
    private String originImagePath;
    private long size;
    private long thumbSize;
    /**
     * Null until it is set or first read. Calling setJsonArray(null) makes the next get return a
     * fresh empty array.
     */
    private JSONArray jsonArray;

    public long getServerId() {
        return serverId;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    public long getCreaterId() {
        return createrId;
    }

    public void setCreaterId(long createrId) {
        this.createrId = createrId;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public void setOriginImagePath(String originImagePath) {
        this.originImagePath = originImagePath;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel content carries no file descriptors.
        return 0;
    }

    public VoiceInfo() {
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public void setThumbSize(long size) {
        this.thumbSize = size;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public long getSize() {
        return size;
    }

    public long getThumbSize() {
        return thumbSize;
    }

    public JSONArray getJsonArray() {
        // The first read of a null array creates and keeps an empty JSONArray. Callers never get
        // null here, and items they add stay in this object.
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: four longs, two strings, an int, two longs, two strings. A new field has to
        // be added at the same position here and in the constructor below.
        dest.writeLong(this.serverId);
        dest.writeLong(this.createTime);
        dest.writeLong(this.createrId);
        dest.writeLong(this.dbId);
        dest.writeString(this.localFilePath);
        dest.writeString(this.localFileName);
        dest.writeInt(this.screenOrientation);
        dest.writeLong(this.size);
        dest.writeLong(this.thumbSize);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.originImagePath);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. Any mismatch would load later values into
     * the wrong fields.
     */
    protected VoiceInfo(Parcel in) {
        this.serverId = in.readLong();
        this.createTime = in.readLong();
        this.createrId = in.readLong();
        this.dbId = in.readLong();
        this.localFilePath = in.readString();
        this.localFileName = in.readString();
        this.screenOrientation = in.readInt();
        this.size = in.readLong();
        this.thumbSize = in.readLong();
        this.thumbnailPath = in.readString();
        this.originImagePath = in.readString();
    }

    /**
     * The framework looks up this static field by the name CREATOR to rebuild instances. newArray
     * only allocates an array of nulls of the given size.
     */
    public static final Creator<VoiceInfo> CREATOR = new Creator<VoiceInfo>() {
        @Override
        public VoiceInfo createFromParcel(Parcel source) {
            return new VoiceInfo(source);
        }

        @Override
        public VoiceInfo[] newArray(int size) {
            return new VoiceInfo[size];
        }
    };
}
