/*
 * Serializable record of one weight entry, shaped like HeightInfo with a float weight in place of
 * height: child and creator ids, creator name, creation time, age and server id. Each field has a
 * getter and setter, and there is no other logic.
 */
package cn.bridaren.shuidi.bean.resource;

import java.io.Serializable;

/**
 * description:体重
 */
public class WeightInfo implements Serializable {
    private long childId;
    private long creatorId;
    private long createTime;
    private String creator;
    private float weight;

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

    public long getServerId() {
        return serverId;
    }

    public float getWeight() {
        return weight;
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

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    /**
     * age and serverId are declared after the accessors, but they are ordinary instance fields
     * serialized with the rest.
     */
    private long age;
    private long serverId;

}
