/*
 * Mutable record for one row of the group table, built either empty or from all nine column values
 * at once; extending Entity makes it Serializable.
 */
package cn.bridaren.shuidi.entity;

/**
 * 成长记录组 (greenDAO 表 GROUP_BO)
 */
public class GroupBo extends Entity {

    private long gno;
    private long cter_id;
    private long cid;
    private long fid;
    private long when;
    private String where;
    private String title;
    private String info;
    private int del;

    /**
     * Leaves every number at 0 and every string null.
     */
    public GroupBo() {
    }

    /**
     * Parameters follow field order, and the first five are all long, so swapping two of them
     * still compiles but stores each value under the wrong field.
     */
    public GroupBo(long gno, long cter_id, long cid, long fid, long when, String where, String title, String info, int del) {
        this.gno = gno;
        this.cter_id = cter_id;
        this.cid = cid;
        this.fid = fid;
        this.when = when;
        this.where = where;
        this.title = title;
        this.info = info;
        this.del = del;
    }

    public long getGno() { return gno; }
    public void setGno(long gno) { this.gno = gno; }
    public long getCter_id() { return cter_id; }
    public void setCter_id(long cter_id) { this.cter_id = cter_id; }
    public long getCid() { return cid; }
    public void setCid(long cid) { this.cid = cid; }
    public long getFid() { return fid; }
    public void setFid(long fid) { this.fid = fid; }
    public long getWhen() { return when; }
    public void setWhen(long when) { this.when = when; }
    public String getWhere() { return where; }
    public void setWhere(String where) { this.where = where; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public int getDel() { return del; }
    public void setDel(int del) { this.del = del; }
}
