/*
 * Holds a weight record shared by another family member; the constructor sets every field once,
 * and creator() returns the stored creator name unchanged.
 */
package cn.bridaren.shuidi.background.data.weight;

public class WeightOfFriend extends IWeight {

    public WeightOfFriend(long srcId, long childId, long createTime, long creatorId, String creator, float weight, long age) {
        this.srcId = srcId;
        this.childId = childId;
        this.createTime = createTime;
        this.creatorId = creatorId;
        this.creator = creator;
        this.weight = weight;
        this.age = age;
    }

    @Override
    public String creator() {
        return creator;
    }
}
