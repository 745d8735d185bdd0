package cn.bridaren.shuidi.file;

import cn.bridaren.shuidi.network.ServerConfig;

/**
 * 文件下载地址：文件按 key 存在文件服务器的 bucket 中 (key 为文件id，视频封面为 id_c)
 */
public class DownloadUrl {

    /**
     * @param isPublic 公开的 bucket，不需签名
     */
    public static String getUrl(boolean isPublic, Object key) {
        return ServerConfig.FileUrl(ServerConfig.Bucket() + "/" + key);
    }

    /**
     * 缩略图
     */
    public static String getThumbUrl(boolean isPublic, Object key) {
        return getUrl(isPublic, key) + "?iopcmd=thumbnail&type=1&scale=30";
    }
}
