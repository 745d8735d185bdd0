/*
 * Mutable record for one media item of a message, built empty or from every field in declaration
 * order. id is a nullable Long, while every other number is a primitive defaulting to 0; strings
 * default to null and flags to false.
 */
package cn.bridaren.shuidi.greenDao.bean;

/**
 * 消息中的一个媒体 (greenDAO 表 MEDIA_MSG_BEAN)
 */
public class MediaMsgBean {

    /**
     * Boxed so it can hold null, unlike serverId, which cannot tell a missing value from 0.
     */
    private Long id;
    private long serverId;
    private long createTime;
    private long createrId;
    private long size;
    private long thumbSize;
    private int screenOrientation;
    private int type;
    private String localId;
    private String fileSuffix;
    private boolean isFavor;
    private boolean isNeedUpload;
    private String groupInfo;

    public MediaMsgBean() {
    }

    /**
     * serverId through thumbSize are five longs, followed by two ints, two strings, two booleans
     * and a string. Swapping two parameters of one type still compiles but stores each value under
     * the wrong field, so call sites must keep this order.
     */
    public MediaMsgBean(Long id, long serverId, long createTime, long createrId, long size, long thumbSize, int screenOrientation, int type, String localId, String fileSuffix, boolean isFavor, boolean isNeedUpload, String groupInfo) {
        this.id = id;
        this.serverId = serverId;
        this.createTime = createTime;
        this.createrId = createrId;
        this.size = size;
        this.thumbSize = thumbSize;
        this.screenOrientation = screenOrientation;
        this.type = type;
        this.localId = localId;
        this.fileSuffix = fileSuffix;
        this.isFavor = isFavor;
        this.isNeedUpload = isNeedUpload;
        this.groupInfo = groupInfo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreaterId() {
        return createrId;
    }

    public void setCreaterId(long createrId) {
        this.createrId = createrId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getThumbSize() {
        return thumbSize;
    }

    public void setThumbSize(long thumbSize) {
        this.thumbSize = thumbSize;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    /**
     * Named getIsFavor rather than isFavor, so bean tools see a property called isFavor.
     */
    public boolean getIsFavor() {
        return isFavor;
    }

    public void setIsFavor(boolean isFavor) {
        this.isFavor = isFavor;
    }

    public boolean getIsNeedUpload() {
        return isNeedUpload;
    }

    public void setIsNeedUpload(boolean isNeedUpload) {
        this.isNeedUpload = isNeedUpload;
    }

    public String getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(String groupInfo) {
        this.groupInfo = groupInfo;
    }

}
