/*
 * Mutable rotation settings, with all floats defaulting to 0. With pivotX 0.5 on an element 200
 * wide, the pivot sits 100 in from its left edge.
 */
package cn.bridaren.shuidi.entity.template;

import cn.bridaren.shuidi.entity.Entity;

/**
 * 元素绕 Z 轴的旋转：轴心 (元素宽高的比例) 与角度
 */
public class RotateZ extends Entity {

    private float pivotX;
    private float pivotY;
    private float degree;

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

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }
}
