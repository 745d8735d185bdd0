/*
 * Serializable description of one video known both locally and on a server. Its fields are nearly
 * those of ImageInfo, with chidId in place of childId and no groupServerId. It adds a duration, a
 * picture group id and a second loading flag. copy pulls a fixed subset of fields from another
 * instance, and setGroupInfo refills the owned group list in place. With only the default
 * constructor, every field starts at zero, false or null, except the empty group list.
 */
package cn.bridaren.shuidi.bean.resource;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoInfo implements Serializable {
    private long serverId;
    private long chidId;
    private long picGroupId;
    /**
     * An int, and this class fixes no unit for it.
     */
    private int duration;
    private long createTime;
    private boolean _isFavor;
    private String fileSuffix;
    /**
     * The owned list is created once. getGroupInfo exposes it directly, so edits made by callers
     * change this object.
     */
    private ArrayList<GroupInfo> groupInfo = new ArrayList<GroupInfo>();
    private long createrId;
    private long dbId;
    private String localID;
    private boolean needUpload;
    private int screenOrientation;
    private boolean _needUploadTimeModify;
    private long size;
    private long thumbSize;
    private boolean loading = false;
    /**
     * Kept separate from loading. Each flag has its own getter and setter, and nothing here links
     * the two.
     */
    private boolean loading_origin = false;
    private boolean updateFavor;

    /**
     * Copies the same ten fields as ImageInfo.copy. chidId, picGroupId, duration, size, thumbSize,
     * both loading flags, updateFavor and _needUploadTimeModify keep this instance's values.
     */
    public void copy(VideoInfo src) {
        setCreateTime(src.getCreateTime());
        set_isFavor(src.is_isFavor());
        setFileSuffix(src.getFileSuffix());
        // Entries are added by reference into this object's own list, so both VideoInfo objects
        // then point at the same GroupInfo instances.
        setGroupInfo(src.getGroupInfo());
        setCreaterId(src.getCreaterId());
        setDbId(src.getDbId());
        setLocalID(src.getLocalID());
        setNeedUpload(src.isNeedUpload());
        setScreenOrientation(src.getScreenOrientation());
        setServerId(src.getServerId());

    }

    public long getChidId() {
        return chidId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getCreaterId() {
        return createrId;
    }

    public long getDbId() {
        return dbId;
    }

    public int getDuration() {
        return duration;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public ArrayList<GroupInfo> getGroupInfo() {
        return groupInfo;
    }

    public String getLocalID() {
        return localID;
    }

    public long getPicGroupId() {
        return picGroupId;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public long getServerId() {
        return serverId;
    }

    public long getSize() {
        return size;
    }

    public long getThumbSize() {
        return thumbSize;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoading_origin() {
        return loading_origin;
    }

    public boolean isNeedUpload() {
        return needUpload;
    }

    public boolean isUpdateFavor() {
        return updateFavor;
    }

    public boolean is_isFavor() {
        return _isFavor;
    }

    public boolean is_needUploadTimeModify() {
        return _needUploadTimeModify;
    }

    public void setChidId(long chidId) {
        this.chidId = chidId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreaterId(long createrId) {
        this.createrId = createrId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public void setGroupInfo(ArrayList<GroupInfo> groupInfo) {
        // Clears, then adds. A null argument empties the list before addAll throws
        // NullPointerException.
        this.groupInfo.clear();
        this.groupInfo.addAll(groupInfo);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoading_origin(boolean loading_origin) {
        this.loading_origin = loading_origin;
    }

    public void setLocalID(String localID) {
        this.localID = localID;
    }

    public void setNeedUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }

    public void setPicGroupId(long picGroupId) {
        this.picGroupId = picGroupId;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbSize(long size) {
        this.thumbSize = size;
    }

    public void setUpdateFavor(boolean updateFavor) {
        this.updateFavor = updateFavor;
    }

    public void set_isFavor(boolean _isFavor) {
        this._isFavor = _isFavor;
    }

    public void set_needUploadTimeModify(boolean _needUploadTimeModify) {
        this._needUploadTimeModify = _needUploadTimeModify;
    }

    /**
     * A nested type separate from ImageInfo.GroupInfo, even though it has the same two fields. The
     * two are different classes, so moving entries between image and video group lists needs a
     * field-by-field copy.
     */
    public static class GroupInfo implements Serializable {
        private long groupServerId;
        private long childId;

        public long getChildId() {
            return childId;
        }

        public long getGroupServerId() {
            return groupServerId;
        }

        public void setChildId(long childId) {
            this.childId = childId;
        }

        public void setGroupServerId(long groupServerId) {
            this.groupServerId = groupServerId;
        }
    }
}
