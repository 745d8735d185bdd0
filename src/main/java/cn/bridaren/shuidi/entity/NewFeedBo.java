/*
 * Holds one feed entry from another user as plain fields, including counts, a favor list and a
 * DetailBo with the entry's content. DetailBo extends NoteBo, so it carries every NoteBo field and
 * accessor plus its own timestamp, title and cover id. Type maps integer type codes to constants
 * and back, and falls back to kUnKnow.
 */
package cn.bridaren.shuidi.entity;

import java.util.List;

/**
 * 他人的动态信息
 *
 */
public class NewFeedBo extends Entity {

    private long eid;
    private int type;
    private long u;
    private DetailBo detail;

    private String u_nick;
    private int u_ident;
    private long t;
    private long cid;
    private String cn;
    private long fid;

    /**
     * Stored separately from favors, as is favor_num, so these counts are not derived from the
     * list size.
     */
    private int comment_num;
    private List<FavorBo> favors;
    private int favor_num;

    public long getEid() {
        return eid;
    }

    public void setEid(long eid) {
        this.eid = eid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getU() {
        return u;
    }

    public void setU(long u) {
        this.u = u;
    }

    public DetailBo getDetail() {
        return detail;
    }

    public void setDetail(DetailBo detail) {
        this.detail = detail;
    }

    public String getU_nick() {
        return u_nick;
    }

    public void setU_nick(String u_nick) {
        this.u_nick = u_nick;
    }

    public int getU_ident() {
        return u_ident;
    }

    public void setU_ident(int u_ident) {
        this.u_ident = u_ident;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public List<FavorBo> getFavors() {
        return favors;
    }

    public void setFavors(List<FavorBo> favors) {
        this.favors = favors;
    }

    public int getFavor_num() {
        return favor_num;
    }

    public void setFavor_num(int favor_num) {
        this.favor_num = favor_num;
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing NewFeedBo. Its private age,
     * text, pics, audio and height/weight fields are separate from NoteBo's same-named ones.
     * Inherited getters such as getText read NoteBo's fields, not these.
     */
    public class DetailBo extends NoteBo {
        private long ct;
        private String title;
        private long cover_id;
        private long age;
        private String text;
        private String pics;
        private long audio_du;
        private long audio_id;

        private float height;	// 身高的值
        private float weight;	// 体重的值

        public long getCt() {
            return ct;
        }

        public void setCt(long ct) {
            this.ct = ct;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getCover_id() {
            return cover_id;
        }

        public void setCover_id(long cover_id) {
            this.cover_id = cover_id;
        }
    }

    /**
     * 日志的类型
     *
     */
    public enum Type {
        kMediaGroup(-3),    //多媒体图集
        kUnKnow(-2),
        kNoGroupedMedias(-1),
        kPhoto(0),
        kVideo(1),
        kDynamicAlbum(2),
        /**
         * Code 3 has no constant, so valueOf(3) yields kUnKnow.
         */
        kRecord(4),
        kSoundRecord(5),

        kHeight(6),
        kWeight(7),
        kSticker(8);

        /**
         * The integer code for an entry type; toInt returns it.
         */
        private int value;

        private Type(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        /**
         * Scans all constants for a matching code, e.g. 6 → kHeight. Any unmatched code returns
         * kUnKnow rather than null or an exception. This overloads the enum's built-in
         * valueOf(String).
         */
        public static Type valueOf(int value) {
            for (Type type : values()) {
                if (type.toInt() == value) {
                    return type;
                }
            }

            return kUnKnow;
        }
    }

}
