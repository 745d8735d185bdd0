/*
 * A height entry for a friend's child, built from one pulled server item; the constructor sets
 * only server-side values, and creator() returns the name passed in.
 */
package cn.bridaren.shuidi.background.data.height;

public class HeightOfFriend extends IHeight {

    public HeightOfFriend(long srcId, long childId, long createTime,
                          long creatorId, String creatorName, float height, long age) {
        this.srcId = srcId;
        this.childId = childId;
        this.createTime = createTime;
        this.creatorId = creatorId;
        this.creator = creatorName;
        this.height = height;
        this.age = age;
    }

    @Override
    public String creator() {
        return creator;
    }
}
