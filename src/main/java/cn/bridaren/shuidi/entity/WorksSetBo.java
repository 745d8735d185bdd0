/*
 * Holds a title, a description and an int mListLogoRes for one list entry, set and read through
 * plain accessors whose names keep the m prefix, as in getmListTitle.
 */
package cn.bridaren.shuidi.entity;

public class WorksSetBo extends Entity {
    private String mListTitle;
    private String mListDescription;
    private int mListLogoRes;

    public String getmListTitle() {
        return mListTitle;
    }

    public void setmListTitle(String mListTitle) {
        this.mListTitle = mListTitle;
    }

    public String getmListDescription() {
        return mListDescription;
    }

    public void setmListDescription(String mListDescription) {
        this.mListDescription = mListDescription;
    }

    public int getmListLogoRes() {
        return mListLogoRes;
    }

    public void setmListLogoRes(int mListLogoRes) {
        this.mListLogoRes = mListLogoRes;
    }
}
