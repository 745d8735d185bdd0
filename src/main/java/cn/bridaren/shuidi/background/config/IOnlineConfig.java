/*
 * Declares read access to server-provided texts and size limits, plus update() to refresh them
 * from the server.
 */
package cn.bridaren.shuidi.background.config;

public interface IOnlineConfig {
    public String feedbackTips();
    public String shareText();
    public String shareAlbumText();
    // 视频最大的大小，单位MB
    public int maxVideoSizeMB();
    // 上传背景音乐文件最大大小，单位：bytes
    public int maxMusicSize();
    // 一次可导出的最大照片数量
    int maxExportCount();
    
    // 推荐这个app的文字
    String recommendAppText();

    // 从服务器获取线上配置
    void update();
}
