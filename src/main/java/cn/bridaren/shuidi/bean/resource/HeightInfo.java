/*
 * Serializable record of one height entry: child and creator ids, creator name, creation time,
 * age, server id and a float height. It is plain fields with getters and setters and no other
 * logic. Default serialization covers all seven fields.
 */
package cn.bridaren.shuidi.bean.resource;

import java.io.Serializable;

public class HeightInfo implements Serializable {
    private long childId;
    private long creatorId;
    private long createTime;
    private String creator;
    private float height;

    /**
     * age is a long, and the code fixes no unit for it.
     */
    public long getAge() {
        return age;
    }

    public long getChildId() {
        return childId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public float getHeight() {
        return height;
    }

    public long getServerId() {
        return serverId;
    }

    public void setAge(long age) {
        this.age = age;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    /**
     * Declared after the accessors, but age and serverId are ordinary instance fields and are
     * serialized like the rest.
     */
    private long age;
    private long serverId;

}
