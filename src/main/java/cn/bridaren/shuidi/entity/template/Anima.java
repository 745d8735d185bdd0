/*
 * Holds the parameters of one animation step: timing, repeat count, reverse flag, pivot point,
 * rotation, alpha, translation and scale deltas. Type and interpolator are kept as raw strings and
 * converted to TemplateEnum values on each get call. getPivot1 and getPivot2 pick the two pivot
 * coordinates that belong to the rotation axis, so callers can pass a pair without checking which
 * axis is in use.
 */
package cn.bridaren.shuidi.entity.template;

import cn.bridaren.shuidi.entity.Entity;

public class Anima extends Entity {

    private long start_t;          // 开始时间
    private long duration;        // 动画时长
    private int repeatCount;      // 循环次数
    private int revert;           // 逆序播放
    private String type;              // 动画类型

    private float pivotX;        // 动画中心点x
    private float pivotY;        // 动画中心点y
    private float pivotZ;        // 动画中心点z

    private float degree;       // 旋转角度
    private float dA;           // 透明度变化
    private float dX;           // 水平方向位移
    private float dY;           // 竖直方向位移
    private float dZ;

    private float sx;           // 水平拉伸
    private float sy;           // 竖直方向拉伸

    private String interpolator;  // 速度插值器

    public long getStart_t() {
        return start_t;
    }

    public void setStart_t(long start_t) {
        this.start_t = start_t;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getRevert() {
        return revert;
    }

    public void setRevert(int revert) {
        this.revert = revert;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    /**
     * Converts on every call. How an unknown or null string maps is decided by
     * KAnimType.getInstanceByString.
     */
    public TemplateEnum.KAnimType getType() {
        return TemplateEnum.KAnimType.getInstanceByString(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Same per-call conversion as getType, through KInterpolator.getInstanceByString.
     */
    public TemplateEnum.KInterpolator getInterpolator() {
        return TemplateEnum.KInterpolator.getInstanceByString(interpolator);
    }

    public void setInterpolator(String interpolator) {
        this.interpolator = interpolator;
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public float getPivotZ() {
        return pivotZ;
    }

    public void setPivotZ(float pivotZ) {
        this.pivotZ = pivotZ;
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public float getdA() {
        return dA;
    }

    public void setdA(float dA) {
        this.dA = dA;
    }

    public float getdX() {
        return dX;
    }

    public void setdX(float dX) {
        this.dX = dX;
    }

    public float getdY() {
        return dY;
    }

    public void setdY(float dY) {
        this.dY = dY;
    }

    public float getdZ() {
        return dZ;
    }

    public void setdZ(float dZ) {
        this.dZ = dZ;
    }

    public float getSx() {
        return sx;
    }

    public void setSx(float sx) {
        this.sx = sx;
    }

    public float getSy() {
        return sy;
    }

    public void setSy(float sy) {
        this.sy = sy;
    }

    /**
     * A rotation about one axis pivots in the plane of the other two: X rotation uses (y, z), Y
     * uses (x, z) and Z uses (x, y). This returns the first coordinate of that pair, and 0 for any
     * type that is not one of the three rotations.
     */
    public float getPivot1() {
        float ret = 0;
        switch (getType()) {
            case kRotateX:
                ret = pivotY;
                break;
            case kRotateY:
                ret = pivotX;
                break;
            case kRotateZ:
                ret = pivotX;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Returns the second coordinate of the same pair. For example, kRotateZ with pivotX 10 and
     * pivotY 20 gives getPivot1 10 and getPivot2 20, while kRotateX with pivotY 5 and pivotZ 8
     * gives 5 and 8.
     */
    public float getPivot2() {
        float ret = 0;
        switch (getType()) {
            case kRotateX:
            case kRotateY:
                ret = pivotZ;
                break;
            case kRotateZ:
                ret = pivotY;
                break;
            default:
                break;
        }
        return ret;
    }
}
