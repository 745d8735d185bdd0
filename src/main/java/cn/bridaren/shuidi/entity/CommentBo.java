/*
 * Mutable comment record with five plain fields and matching getters and setters; extending Entity
 * makes it Serializable, so every field must stay serializable.
 */
package cn.bridaren.shuidi.entity;

/**
 * 评论：mid 评论人，cid 评论id，n 评论人名字，c 内容，ct 时间 (秒)
 */
public class CommentBo extends Entity {

    private long mid;
    private long cid;
    private String n;
    private String c;
    private long ct;

    public long getMid() { return mid; }
    public void setMid(long mid) { this.mid = mid; }
    public long getCid() { return cid; }
    public void setCid(long cid) { this.cid = cid; }
    public String getN() { return n; }
    public void setN(String n) { this.n = n; }
    public String getC() { return c; }
    public void setC(String c) { this.c = c; }
    public long getCt() { return ct; }
    public void setCt(long ct) { this.ct = ct; }
}
