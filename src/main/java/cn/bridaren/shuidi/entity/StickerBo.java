/*
 * Holds one record as ten numeric fields and a String title, and does nothing beyond storing them.
 * An instance is filled either all at once through the full constructor, or field by field through
 * the no-arg constructor and the setters. Nothing here validates, copies or links the values, so
 * keeping ids such as cid and fid consistent is left to whoever builds the object.
 */
package cn.bridaren.shuidi.entity;

public class StickerBo extends Entity {

    private long id;
    private long cid;
    private long ct;
    private long ct_uid;
    /**
     * favor, comment and del are int while every other numeric field is long, so a value copied in
     * from a long needs an explicit narrowing cast.
     */
    private int favor;
    private long fid;
    private long lfmid;
    private String title;
    private long up_t;
    private int comment;
    private int del;

    /**
     * The parameters are positional and mostly long, so passing two of them swapped still
     * compiles. Keep callers in the declared order: id, cid, ct, ct_uid, favor, fid, lfmid, title,
     * up_t, comment, del.
     */
    public StickerBo(long id, long cid, long ct, long ct_uid, int favor, long fid, long lfmid, String title, long up_t, int comment, int del) {
        this.id = id;
        this.cid = cid;
        this.ct = ct;
        this.ct_uid = ct_uid;
        this.favor = favor;
        this.fid = fid;
        this.lfmid = lfmid;
        this.title = title;
        this.up_t = up_t;
        this.comment = comment;
        this.del = del;
    }

    /**
     * Leaves every number at 0 and title null until the matching setters run.
     */
    public StickerBo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public long getCt() {
        return ct;
    }

    public void setCt(long ct) {
        this.ct = ct;
    }

    public long getCt_uid() {
        return ct_uid;
    }

    public void setCt_uid(long ct_uid) {
        this.ct_uid = ct_uid;
    }

    public int getFavor() {
        return favor;
    }

    public void setFavor(int favor) {
        this.favor = favor;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public long getLfmid() {
        return lfmid;
    }

    public void setLfmid(long lfmid) {
        this.lfmid = lfmid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUp_t() {
        return up_t;
    }

    public void setUp_t(long up_t) {
        this.up_t = up_t;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getDel() {
        return del;
    }

    public void setDel(int del) {
        this.del = del;
    }
}
