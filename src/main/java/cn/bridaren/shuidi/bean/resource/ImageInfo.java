/*
 * Serializable description of one image with server and local/database ids, a creation time and
 * creator, upload and favorite flags, sizes and the groups it belongs to. copy overwrites a fixed
 * subset of fields from another instance. setGroupInfo replaces the contents of the owned group
 * list instead of swapping the list object, so getGroupInfo keeps returning the same list. The
 * loading and updateFavor flags are ordinary fields and are serialized with everything else.
 */
package cn.bridaren.shuidi.bean.resource;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageInfo implements Serializable {
    private long serverId;
    /**
     * Package-private, like groupServerId, so code in this package can read or write it without
     * the accessors.
     */
    long childId;
    private long createTime;
    private boolean _isFavor;
    private String fileSuffix;
    /**
     * Created once here and only refilled by setGroupInfo. getGroupInfo hands out this live list,
     * so a caller that modifies it changes this instance.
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
    private boolean updateFavor;
    long groupServerId;

    public ImageInfo() {
    }

    public ImageInfo(long serverId) {
        this.serverId = serverId;
    }

    /**
     * Copies ten fields from src, ending with serverId. childId, groupServerId, size, thumbSize,
     * loading, updateFavor and _needUploadTimeModify keep this instance's own values.
     */
    public void copy(ImageInfo src) {
        setCreateTime(src.getCreateTime());
        set_isFavor(src.is_isFavor());
        setFileSuffix(src.getFileSuffix());
        // Goes through setGroupInfo, so src's entries are added into this object's own list. The
        // GroupInfo objects themselves are the same instances in both.
        setGroupInfo(src.getGroupInfo());
        setCreaterId(src.getCreaterId());
        setDbId(src.getDbId());
        setLocalID(src.getLocalID());
        setNeedUpload(src.isNeedUpload());
        setScreenOrientation(src.getScreenOrientation());
        setServerId(src.getServerId());

    }

    public long getChildId() {
        return childId;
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

    public String getFileSuffix() {
        return fileSuffix;
    }

    public ArrayList<GroupInfo> getGroupInfo() {
        return groupInfo;
    }

    public long getGroupServerId() {
        return groupServerId;
    }

    public String getLocalID() {
        return localID;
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

    public void setChildId(long childId) {
        this.childId = childId;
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

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public void setGroupInfo(ArrayList<GroupInfo> groupInfo) {
        // Clearing first turns this into a replace. A null argument throws NullPointerException
        // from addAll after the old contents have already been cleared.
        this.groupInfo.clear();
        this.groupInfo.addAll(groupInfo);
    }

    public void setGroupServerId(long groupServerId) {
        this.groupServerId = groupServerId;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLocalID(String localID) {
        this.localID = localID;
    }

    public void setNeedUpload(boolean needUpload) {
        this.needUpload = needUpload;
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
     * Pairs a group's server id with a child id. One image can hold several of these in groupInfo.
     * It is Serializable so the list serializes together with the image.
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
