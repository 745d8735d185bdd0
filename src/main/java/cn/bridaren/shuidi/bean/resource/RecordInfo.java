/*
 * Serializable record with a title, creator name and id, creation time, server and database ids,
 * the ImageInfo photos attached to it, and a list of child ids. It holds no logic, and both lists
 * start empty rather than null.
 */
package cn.bridaren.shuidi.bean.resource;

import java.io.Serializable;
import java.util.ArrayList;

public class RecordInfo implements Serializable {
    private long serverId;
    private long createTime;
    private String title;
    private long createrId;
    private long dbId;
    /**
     * getPhotos returns this live list, so callers' additions change the record directly.
     */
    private ArrayList<ImageInfo> photos = new ArrayList<ImageInfo>();
    private ArrayList<Long> childs = new ArrayList<Long>();
    private String creator;

    public ArrayList<Long> getChilds() {
        return childs;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getCreaterId() {
        return createrId;
    }

    public String getCreator() {
        return creator;
    }

    public long getDbId() {
        return dbId;
    }

    public ArrayList<ImageInfo> getPhotos() {
        return photos;
    }

    public long getServerId() {
        return serverId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Unlike ImageInfo.setGroupInfo, this stores the caller's list object itself. Later changes to
     * that list show up here, and null can be stored.
     */
    public void setChilds(ArrayList<Long> childs) {
        this.childs = childs;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreaterId(long createrId) {
        this.createrId = createrId;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    /**
     * Same as setChilds: the passed list becomes this record's list, and null replaces the empty
     * default.
     */
    public void setPhotos(ArrayList<ImageInfo> photos) {
        this.photos = photos;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
