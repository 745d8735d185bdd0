package cn.bridaren.shuidi.entity;

/**
 * 评论：mid 评论人，cid 评论id
 */
public class CommentBo extends Entity {

    private long mid;
    private long cid;

    public long getMid() { return mid; }
    public void setMid(long mid) { this.mid = mid; }
    public long getCid() { return cid; }
    public void setCid(long cid) { this.cid = cid; }
}
