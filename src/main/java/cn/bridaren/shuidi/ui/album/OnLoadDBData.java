/*
 * Declares one callback without arguments, onLoadDBData, for implementers to run.
 */
package cn.bridaren.shuidi.ui.album;

public interface OnLoadDBData {
    void onLoadDBData();
}
