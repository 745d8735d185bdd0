/*
 * File helpers: recursive size totals used by CacheUtil, copying with overwrite, extension
 * parsing, and writing a JPEG thumbnail for a video resource into the media save directory.
 * Failures while copying or writing the thumbnail are caught and printed, not thrown.
 */
package cn.bridaren.shuidi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import cn.bridaren.shuidi.entity.other.MediaResource;
import cn.bridaren.shuidi.file.PathManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 文件或目录的总字节数
     */
    public static long getFileSizes(File file) {
        // A null or missing file counts as 0. Directories are summed recursively, and one that
        // cannot be listed adds 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSizes(child);
            }
        }
        return size;
    }

    /**
     * 复制文件，成功时返回 true
     */
    public static boolean copyFile(String from, String to) {
        try {
            // REPLACE_EXISTING overwrites the target. A missing source or target folder ends in
            // the catch and returns false.
            java.nio.file.Files.copy(new File(from).toPath(), new File(to).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 扩展名 (不含点)，没有时返回原名
     */
    public static String getExtensionName(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            // Examples: "a.mp4" gives "mp4", "x.tar.gz" gives "gz", while "archive", "a." and null
            // are returned unchanged.
            if (dot > -1 && dot < filename.length() - 1) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * 为视频生成缩略图，路径存入 compressThumbnailPath
     */
    public static void createVideoThumb(Context context, MediaResource resource) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(resource.getLocal_filePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        // No frame could be extracted, so the resource is left without a thumbnail path.
        if (bitmap == null) {
            return;
        }
        // Named after the local file name, so making the thumbnail again overwrites the earlier
        // one.
        File file = new File(PathManager.instance().mediaSaveDir(context), resource.getLocal_fileName() + "_thumb.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            // The path is recorded only after the JPEG, at quality 80, was written without an
            // exception.
            resource.setCompressThumbnailPath(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
