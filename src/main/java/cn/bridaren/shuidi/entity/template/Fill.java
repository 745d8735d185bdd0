/*
 * Holds one fill area of a template: width, height and an x/y position as floats, plus a long id.
 * All of these are exposed through plain getters and setters, and no value is derived or checked.
 */
package cn.bridaren.shuidi.entity.template;

import cn.bridaren.shuidi.entity.Entity;

public class Fill extends Entity {
    private float f_w;
    private float f_h;
    private float f_x;
    private float f_y;
    private long f_id;

    public float getF_w() {
        return f_w;
    }

    public void setF_w(float f_w) {
        this.f_w = f_w;
    }

    public float getF_h() {
        return f_h;
    }

    public void setF_h(float f_h) {
        this.f_h = f_h;
    }

    public float getF_x() {
        return f_x;
    }

    public void setF_x(float f_x) {
        this.f_x = f_x;
    }

    public float getF_y() {
        return f_y;
    }

    public void setF_y(float f_y) {
        this.f_y = f_y;
    }

    public long getF_id() {
        return f_id;
    }

    public void setF_id(long f_id) {
        this.f_id = f_id;
    }
}
