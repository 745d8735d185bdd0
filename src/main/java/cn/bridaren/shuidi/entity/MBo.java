/*
 * Holds one member's profile as plain fields with getters and setters. hasEditPermisson is the
 * only derived value, and it combines fid and perm.
 */
package cn.bridaren.shuidi.entity;

/**
 * 成员实体类
 *
 */
public class MBo extends Entity {
    /**
     * 成员id
     */
    private long i;
    /**
     * 成员姓名
     */
    private String n;
    /**
     * 成员头像
     */
    private String avatar;

    /**
     * 成员头像  默认头像本地资源
     */
    private int bgimg;
    /**
     * 成员类型（0：未知 1：宝宝 2：爸爸 3：妈妈 4：爷爷 5：奶奶 6：外公 7：外婆）
     */
    private int mt;
    /**
     * 权限（1：只读，2：可编辑，3：editor）
     */
    private int perm;
    /**
     * 创建时间
     */
    private long ct;
    private long b;
    /**
     * 家园编号
     */
    private long fid;
    private String animals;
    private String horoscope;

    /**
     * 0：未知 1：男 2：女
     */
    private int s;

    /**
     * 背景默认图片 （更换成头像之前的）
     * @return
     */
    public int getBgimg() {
        return bgimg;
    }

    public void setBgimg(int bgimg) {
        this.bgimg = bgimg;
    }

    /**
     * 是否可以编辑 (fid 为 0 或拥有可编辑权限)
     * @return
     */
    public boolean hasEditPermisson() {
        // Example: fid 0 with perm 1 gives true, fid 7 with perm 1 gives false, and fid 7 with
        // perm 3 gives true.
        return 0 == fid || 2 == perm || 3 == perm;
    }

    public String getHoroscope() {
        return horoscope;
    }

    public void setHoroscope(String horoscope) {
        this.horoscope = horoscope;
    }

    public String getAnimals() {
        return animals;
    }

    public void setAnimals(String animals) {
        this.animals = animals;
    }

    public long getI() {
        return i;
    }

    public void setI(long i) {
        this.i = i;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getMt() {
        return mt;
    }

    public void setMt(int mt) {
        this.mt = mt;
    }

    public int getPerm() {
        return perm;
    }

    public void setPerm(int perm) {
        // Only values 2 and 3 grant editing through hasEditPermisson, unless fid is 0.
        this.perm = perm;
    }

    public long getCt() {
        return ct;
    }

    public void setCt(long ct) {
        this.ct = ct;
    }

    public long getB() {
        return b;
    }

    public void setB(long b) {
        this.b = b;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        // A fid of 0 makes hasEditPermisson true regardless of perm.
        this.fid = fid;
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

}
