/*
 * Builds download URLs for a file id: getUrl asks for type 2 and getThumbUrl for type 0. Both
 * share one builder that may append the login token.
 */
package cn.bridaren.shuidi.file;

import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.network.ServerConfig;
import cn.bridaren.shuidi.ui.account.UserInfoManager;

/**
 * 文件下载地址 (download_file_v2.php)：key 为文件id，"id_c" 为视频的封面；
 * type 0 为缩略图 (视频取封面)，2 为原文件
 */
public class DownloadUrl {

    private static String url(boolean withToken, Object key, int type) {
        String id = String.valueOf(key);
        // A key "123_c" becomes id 123 with type forced to 0, whatever the caller asked for; key
        // 123 through getUrl gives ?id=123&type=2.
        if (id.endsWith("_c")) {
            id = id.substring(0, id.length() - 2);
            type = 0;
        }
        String url = ServerConfig.FileUrl("download_file_v2.php") + "?id=" + id + "&type=" + type;
        if (withToken) {
            url += "&token=" + UserInfoManager.getLoginedUserToken(BaseApplication.getInstances());
        }
        return url;
    }

    /**
     * @param withToken 带上登录用户的令牌
     */
    public static String getUrl(boolean withToken, Object key) {
        return url(withToken, key, 2);
    }

    /**
     * 缩略图
     */
    public static String getThumbUrl(boolean withToken, Object key) {
        return url(withToken, key, 0);
    }
}
