/*
 * Mutable timeline period whose natural order compares only startTime, so sorting a list of these
 * gives the order the class comment describes.
 */
package cn.bridaren.shuidi.entity.other;

import cn.bridaren.shuidi.entity.Entity;

/**
 * 时间轴上的年龄段 (greenDAO 表 AGE_TIME_BO)：type 0 出生前，1 出生，2 月龄段，3 今天；
 * 与时间轴一致，按开始时间从新到旧排列
 */
public class AgeTimeBo extends Entity implements Comparable<AgeTimeBo> {

    private String id;
    private String name;
    private long startTime;
    private long endTime;
    private int type;
    private String gname;

    /**
     * Leaves id, name and gname null and the times and type 0.
     */
    public AgeTimeBo() {
    }

    public AgeTimeBo(String id, String name, long startTime, long endTime, int type, String gname) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.gname = gname;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getGname() { return gname; }
    public void setGname(String gname) { this.gname = gname; }

    @Override
    public int compareTo(AgeTimeBo o) {
        // The arguments are swapped to sort in descending order: with startTime 100 here and 200
        // in o, Long.compare(200, 100) is positive, so this one comes after. Long.compare avoids
        // the overflow a subtraction could hit, and equal start times compare as 0.
        return Long.compare(o.startTime, startTime);
    }
}
