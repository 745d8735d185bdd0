/*
 * Chooses the image path to share: it compresses the photo into a fixed cache file named share at
 * quality 85, limited by maxSideLen, and returns that file's path on success or the original path
 * on failure.
 */
package cn.bridaren.shuidi.ui.config;

import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.background.PathManager;

import java.io.File;

public class ShareHelper {
    public static String getSharePic(final String photoPath, final int maxSideLen) {
        File shareFile = new File(PathManager.instance().cacheDir() + "share");
        String sharePhoto = photoPath;
        if (photoPath != null) {
            if (Util.compressPicture(new File(photoPath), shareFile, 85,
                    maxSideLen)) {
                sharePhoto = shareFile.getAbsolutePath();
            }
        } else {
            // A null photo path returns the cache file path without compressing anything.
            sharePhoto = shareFile.getAbsolutePath();
        }
        return sharePhoto;
    }
}
