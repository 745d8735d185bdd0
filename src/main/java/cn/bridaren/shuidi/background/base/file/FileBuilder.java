/*
 * Factory methods that create file objects for a server ID whose only local location is a cache
 * path under PathManager's auto-clear directory. Each media type gets its own suffix, so one ID
 * can have a thumbnail, middle image, large image, video and voice file side by side. The save
 * path is always null, so these objects only ever read the cached copy.
 */
package cn.bridaren.shuidi.background.base.file;

import cn.bridaren.shuidi.background.PathManager;

public class FileBuilder {

    /**
     * Returns a Thumbnail rather than a plain FileBase, so callers can also get a decoded bitmap.
     */
    public static Thumbnail buildCacheThumbnailFile(long id) {
        return new Thumbnail(id, null, buildCacheThumbnail(id));
    }

    public static FileBase buildCacheMidPhotoFile(long id) {
        return new FileBase(IFile.FileType.kFileMiddleImage, id, null, buildCacheMidPhoto(id));
    }

    public static FileBase buildCacheLargePhotoFile(long id) {
        return new FileBase(IFile.FileType.kFileLargeImage, id, null, buildCachePhoto(id));
    }

    public static FileBase buildCacheVideoFile(long id) {
        return new FileBase(IFile.FileType.kFileVideo, id, null, buildCacheVideo(id));
    }

    public static FileBase buildCacheVoiceFile(long id) {
        return new FileBase(IFile.FileType.kFileVoice, id, null, buildCacheMediaWithSurfix(id, null, "amr"));
    }

    private static String buildCacheThumbnail(long id) {
        return buildCacheThumbnail(id, null);
    }

    private static String buildCacheMidPhoto(long id) {
        return buildCacheMidPhoto(id, null);
    }

    private static String buildCachePhoto(long id) {
        return buildCachePhoto(id, null);
    }

    private static String buildCacheThumbnail(long id, String tag) {
        return buildCacheMediaWithSurfix(id, tag, "jpegnt");
    }

    private static String buildCacheVideo(long id) {
        return buildCacheMediaWithSurfix(id, null, "mp4v");
    }

    /**
     * Path is autoClearDir + "media/" + id, then "_" + tag when tag is non-null, then "." +
     * suffix. For example, ID 7 with tag null and suffix "mp4v" gives autoClearDir followed by
     * media/7.mp4v, and tag "a" would give media/7_a.mp4v. The public builders all pass a null
     * tag.
     */
    private static String buildCacheMediaWithSurfix(long id, String tag, String surfix) {
        StringBuilder sb = new StringBuilder();
        sb.append(PathManager.instance().autoClearDir());
        sb.append("media/");
        sb.append(id);
        if (null != tag) {
            sb.append("_");
            sb.append(tag);
        }
        sb.append(".");
        sb.append(surfix);
        return sb.toString();
    }

    private static String buildCacheMidPhoto(long id, String tag) {
        return buildCacheMediaWithSurfix(id, tag, "jpegnm");
    }

    private static String buildCachePhoto(long id, String tag) {
        return buildCacheMediaWithSurfix(id, tag, "jpegnl");
    }

}
