/*
 * Data for one background skin shown in SelectBgView's grid.
 */
package cn.bridaren.shuidi.ui.main.timeLime.select_background;

public class Skin {
    public int id;
    public String name;
    public int resId;
    // -1 可直接使用
    // 其他负数 需要消耗的积分
    public int credit;
}
