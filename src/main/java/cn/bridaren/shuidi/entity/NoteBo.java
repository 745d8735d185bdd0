/*
 * Holds one note record as plain fields. It is filled either by the all-arguments constructor or
 * by the no-argument constructor followed by setters. getPics is the only accessor that changes
 * its value, returning pics wrapped as a bracketed list. The type codes listed on the field match
 * NewFeedBo.Type values, and NewFeedBo.DetailBo inherits everything here.
 */
package cn.bridaren.shuidi.entity;

/**
 * 日志实体类 （对应服务器动态response 的detail）
 *
 */
public class NoteBo extends Entity {
    /**
     *   日志记录的id   新鲜事记录的id
     **/
    private long id;
    /**
     *   服务器时间
     **/
    private long update_t;
    /**
     *   创建时间
     **/
    private long create_time;
    /**
     *   宝宝id
     **/
    private long cid;

    private long mid;
    /**
     *  宝宝名称
     **/
    private String cn;
    /**
     * 身高
     */
    private float height;
    /**
     * 出生的时间戳
     */
    private long age;
    /**
     *   评论数
     **/
    private int comment;
    /**
     *   是否点赞（0：没有赞 1：点赞了）
     **/
    private int favor;
    /**
     * 宝宝的体重
     */
    private float weight;
    /**
     * 日志相关的宝宝id 逗号分开
     */
    private String cids;
    /**
     *   类型-3 多媒体图集 -2未知类型 （-1：二进制--二进制） 0：照片 1：视频 4：视频记录 5：录音
     **/
    private int type;
    private String local_id;
    /**
     * 标题
     */
    private String text;
    /**
     * 动态相册图集(type == 2 字段)
     */
    private String pics;

    /**
     *   更新的时间
     **/
    private long update_time;
    /**
     *   父总册组
     **/
    private String group;
    /**
     *   归属成员
     **/
    private String member;
    private long user_id;
    private long size;
    /**
     * 动态 详情内容
     */
    private String src;
    /**
     *  音频的媒体id
     */
    private long audio_id;
    /**
     * 音频媒体的时长
     */
    private long audio_du;

    /**
     * 1 删除   0为显示
     */
    private int del;
    /**
     * 所属哪个类型 1为本地总册  2为他人的总册  0是其他情况
     */
     private int sdtype;

    public int getSdtype() {
        return sdtype;
    }

    public void setSdtype(int sdtype) {
        this.sdtype = sdtype;
    }

    private long gno;  //总册号

    public long getGno() {
        return gno;
    }

    public void setGno(long gno) {
        this.gno = gno;
    }

    public long getPvcid() {
        return pvcid;
    }

    public void setPvcid(long pvcid) {
        this.pvcid = pvcid;
    }

    private long pvcid;
    private String group_no;   //相册组号
    private int orientation;  //标记方向

    /**
     * Parameters are not in field order: type follows update_time, and local_id, orientation and
     * group_no come before src. Many neighbouring parameters share a type (long or String), so a
     * swapped argument still compiles and silently fills the wrong field.
     */
    public NoteBo(long id, long update_t, long create_time, long cid, long mid, String cn, float height,
            long age, int comment, int favor, float weight, String cids, String text, String pics,
            long update_time, int type, long user_id, long size, String group, String member,
            String local_id, int orientation, String group_no, String src, long audio_id,
            long audio_du, int del, int sdtype, long gno, long pvcid) {
        super();
        this.id = id;
        this.update_t = update_t;
        this.create_time = create_time;
        this.cid = cid;
        this.mid = mid;
        this.cn = cn;
        this.height = height;
        this.age = age;
        this.comment = comment;
        this.favor = favor;
        this.weight = weight;
        this.cids = cids;
        this.text = text;
        this.pics = pics;
        this.update_time = update_time;
        this.type = type;
        this.user_id = user_id;
        this.size = size;
        this.group = group;
        this.member = member;
        this.local_id = local_id;
        this.orientation = orientation;
        this.group_no = group_no;
        this.src = src;
        this.audio_id = audio_id;
        this.audio_du = audio_du;
        this.del = del;
        this.sdtype = sdtype;
        this.gno = gno;
        this.pvcid = pvcid;

    }

    /**
     * Leaves every field at its Java default (0, 0.0f or null) until setters run; getPics then
     * returns "[null]".
     */
    public NoteBo() {
        super();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUpdate_t() {
        return update_t;
    }

    public void setUpdate_t(long update_t) {
        this.update_t = update_t;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public long getAge() {
        return age;
    }

    public void setAge(long age) {
        this.age = age;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getFavor() {
        return favor;
    }

    public void setFavor(int favor) {
        // No range check: any int is stored, though only 0 and 1 are described.
        this.favor = favor;

    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getCids() {
        return cids;
    }

    public void setCids(String cids) {
        this.cids = cids;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getPics() {
        // Returns pics unchanged only if it starts with '[' and ends with ']'; otherwise it is
        // wrapped, e.g. "5,6" → "[5,6]" and "[5" → "[[5]". A null pics gives the string "[null]",
        // because concatenation turns null into "null".
        return pics != null && pics.startsWith("[") && pics.endsWith("]") ? pics : "[" + pics+ "]";
    }

    public void setPics(String pics) {
        // Stored as given; brackets are added only when read through getPics.
        this.pics = pics;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // Convert with NewFeedBo.Type.valueOf, which maps any code without a constant to kUnKnow.
        this.type = type;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getLocal_id() {
        return local_id;
    }

    public void setLocal_id(String local_id) {
        this.local_id = local_id;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getGroup_no() {
        return group_no;
    }

    public void setGroup_no(String group_no) {
        this.group_no = group_no;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public long getAudio_id() {
        return audio_id;
    }

    public void setAudio_id(long audio_id) {
        this.audio_id = audio_id;
    }

    public long getAudio_du() {
        return audio_du;
    }

    public void setAudio_du(long audio_du) {
        this.audio_du = audio_du;
    }

    /**
     * @return the del
     */
    public int getDel() {
        return del;
    }

    /**
     * @param del the del to set
     */
    public void setDel(int del) {
        // Any int is accepted; only 1 and 0 are described on the field.
        this.del = del;
    }


}
