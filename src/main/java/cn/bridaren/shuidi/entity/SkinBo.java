/*
 * Holds a skin's id, name and two int resource ids set once in the constructor; the fields are
 * public, so direct access and getters both reach them.
 */
package cn.bridaren.shuidi.entity;

public class SkinBo {

    public int id;
    public String name;
    public int resId;
    public int colorId;

    public SkinBo(int id, String name, int resId, int colorId) {
        this.id = id;
        this.name = name;
        this.resId = resId;
        this.colorId = colorId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }

    public int getColorId() {
        return colorId;
    }
}
