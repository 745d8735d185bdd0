/*
 * Measures and empties the app's internal cache directory and, when it exists, the external one.
 * getTotalCacheSize sums both with FileUtils.getFileSizes and formats the total, and clearAllCache
 * deletes their contents while keeping the two directories.
 */
package cn.bridaren.shuidi.utils;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小与清理 (内部与外部缓存目录)
 */
public class CacheUtil {

    public static String getTotalCacheSize(Context context) {
        long size = FileUtils.getFileSizes(context.getCacheDir());
        // getExternalCacheDir can return null when shared storage is unavailable, so that
        // directory is then skipped.
        if (context.getExternalCacheDir() != null) {
            size += FileUtils.getFileSizes(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Depth-first, so each subdirectory is emptied before its own delete. The directory passed in
     * is kept, and a null directory or one that cannot be listed is left alone.
     */
    private static void deleteDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteDir(child);
            }
            child.delete();
        }
    }

    /**
     * Examples: 1023 gives "1023B", 1536 gives "1.50KB" and 5,242,880 gives "5.00MB".
     */
    private static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / 1024d / 1024d) + "MB";
        }
        return df.format(size / 1024d / 1024d / 1024d) + "GB";
    }
}
