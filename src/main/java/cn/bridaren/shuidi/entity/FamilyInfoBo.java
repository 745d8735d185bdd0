/*
 * Carries a family's membership level and two lists of MBo as plain fields with getters and
 * setters; the is_vip codes are listed on the field itself.
 */
package cn.bridaren.shuidi.entity;

import java.util.List;

public class FamilyInfoBo extends Entity {
    /**
     *  1  免费用户 2 标准用户 3 VIP用户
     */
    private int is_vip;
    private long i;
    private List<MBo> m;
    private List<MBo> ff;

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public long getI() {
        return i;
    }

    public void setI(long i) {
        this.i = i;
    }

    public List<MBo> getM() {
        return m;
    }

    public void setM(List<MBo> m) {
        this.m = m;
    }

    public List<MBo> getFf() {
        return ff;
    }

    public void setFf(List<MBo> ff) {
        this.ff = ff;
    }
}
