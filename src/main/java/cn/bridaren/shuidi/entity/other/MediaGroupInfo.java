/*
 * Holds one group's child id, server id, two long bounds maxT and minT, a local id, a title, a
 * where string and a creation time. Only childId and groupServerId are private. The other six
 * fields are public as well as having accessors, so callers can bypass the setters.
 */
package cn.bridaren.shuidi.entity.other;

public class MediaGroupInfo {
    private long childId;
    private long groupServerId;
    public long maxT;
    public long minT;
    /**
     * The explicit 0 equals the default for long and remains until setLocalId runs.
     */
    public long localId = 0;

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public long getGroupServerId() {
        return groupServerId;
    }

    public void setGroupServerId(long groupServerId) {
        this.groupServerId = groupServerId;
    }

    public long getMaxT() {
        return maxT;
    }

    public void setMaxT(long maxT) {
        this.maxT = maxT;
    }

    public long getMinT() {
        return minT;
    }

    public void setMinT(long minT) {
        this.minT = minT;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    /**
     * Declared below the accessors that use them, which Java allows because fields belong to the
     * whole class.
     */
    public String groupTitle;
    public String where;
    public long groupCreateTime;

    public long getGroupCreateTime() {
        return groupCreateTime;
    }

    public void setGroupCreateTime(long groupCreateTime) {
        this.groupCreateTime = groupCreateTime;
    }
}
