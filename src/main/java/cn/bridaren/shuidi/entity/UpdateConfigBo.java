/*
 * Holds version and download settings for two platforms, plus one shared app_content string. Each
 * platform has a version, a url and an int update value. No constructor is declared, so the object
 * is filled only through setters.
 */
package cn.bridaren.shuidi.entity;

public class UpdateConfigBo extends Entity {

    /**
     * ios_ver is a String while android_ver is an int, so only the Android value can be compared
     * numerically without parsing.
     */
    private String ios_ver;
    private int android_ver;
    private String app_content;
    private String android_url;
    private String ios_url;
    /**
     * These are plain ints with no checks here, and they stay 0 unless set.
     */
    private int android_update;
    private int ios_update;

    public String getIos_ver() {
        return ios_ver;
    }

    public void setIos_ver(String ios_ver) {
        this.ios_ver = ios_ver;
    }

    public int getAndroid_ver() {
        return android_ver;
    }

    public void setAndroid_ver(int android_ver) {
        this.android_ver = android_ver;
    }

    public String getApp_content() {
        return app_content;
    }

    public void setApp_content(String app_content) {
        this.app_content = app_content;
    }

    public String getAndroid_url() {
        return android_url;
    }

    public void setAndroid_url(String android_url) {
        this.android_url = android_url;
    }

    public String getIos_url() {
        return ios_url;
    }

    public void setIos_url(String ios_url) {
        this.ios_url = ios_url;
    }

    public int getAndroid_update() {
        return android_update;
    }

    public void setAndroid_update(int android_update) {
        this.android_update = android_update;
    }

    public int getIos_update() {
        return ios_update;
    }

    public void setIos_update(int ios_update) {
        this.ios_update = ios_update;
    }
}
