/*
 * Migrates per-user media folders under the app root to a new thumbnail layout, and decides
 * whether that migration must run. needUpdate inspects the root for user folders, using the last
 * recorded version code. update keeps a static instance alive while an AsyncTask does the work off
 * the UI thread: it regenerates .jpgt thumbnails for .jpgi images, then deletes the old thumbnail
 * folders and stale thumbnails. Progress strings and completion go to the UpdateVersionListener.
 * Completion records the installed version code so later needUpdate calls see the new value. The
 * static filterShuiDiNum is shared by needUpdate and the task's directory listing.
 */
package cn.bridaren.shuidi.background.versionUpdate;

import android.os.AsyncTask;
import android.util.Log;

import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.data.media.IMedia;

import java.io.File;
import java.io.FilenameFilter;

public class Version3Update {
    public static boolean needUpdate(int frontVersionCode) {
        // The root is listed with whatever filterShuiDiNum holds at this moment; a null filter
        // lists every entry.
        String root = cn.bridaren.shuidi.background.PathManager.instance().rootPath();
        File dir = new File(root);
        File[] files = dir.listFiles(filterShuiDiNum);// 查找用户目录，可能存在多个
        // From stored version 70 on, the migration is needed again only if some listed folder
        // still has a thumbnail2 subfolder.
        if (frontVersionCode >= 70) {
            // This numeric-folder filter stays set when true is returned, so a following update()
            // lists only all-digit directories. The false path resets it to null.
            filterShuiDiNum = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.matches(kMatchNum) && dir.isDirectory();
                }
            };
            for (File tempUserDir : files) {// 检测每个用户目录
                File thumbnailDir = new File(tempUserDir, kThumbnail2Path);
                if (thumbnailDir.exists()) {
                    return true;
                }
            }
            filterShuiDiNum = null;
            return false;
        }

        // Below version 70, an empty root is taken as a fresh install: the version is recorded and
        // nothing is migrated.
        if (files.length == 0) {// 首次安装
            VersionUpdateManager.updateFinished(70);
            return false;
        }
        return true;
    }

    public static void update(VersionUpdateManager.UpdateVersionListener l) {
        // The static reference keeps the instance, and with it the listener and task, reachable
        // until onPostExecute clears it.
        sInstance = new Version3Update(l);
        sInstance.startAsync();
    }

    public Version3Update(VersionUpdateManager.UpdateVersionListener l) {
        this.l = l;
    }

    private void startAsync() {
        task = new TaskUpdate();
        task.execute();
    }

    private static final String kMatchNum = "[0-9]+";
    private static final String kTag = "update";
    /**
     * Original images end in .jpgi and thumbnails in .jpgt; matches() needs the whole name to fit,
     * so "1.jpgi" passes and "1.jpgi.bak" does not.
     */
    private static final String kMatchImage = ".*\\.jpgi$";
    private static final String kMatchThumbnail = ".*\\.jpgt$";
    private static final String kThumbnailPath = "thumbnail";
    private static final String kThumbnail2Path = "thumbnail2";

    static FilenameFilter filterShuiDiNum;
    FilenameFilter filterJpgt;// 缩略图过滤filter
    FilenameFilter filterImageFile;// 原图过滤filter

    private static Version3Update sInstance;
    private VersionUpdateManager.UpdateVersionListener l;
    private TaskUpdate task;

    private class TaskUpdate extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Removes the app's cache files first. The filters are built before the listing
            // because the rebuild and remove steps below read them.
            PathManager.instance().removeCacheFiles();// 删除缓存文件
            String root = PathManager.instance().rootPath();
            File dir = new File(root);// 根目录
            filterJpgt = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.matches(kMatchThumbnail);
                }
            };
            filterImageFile = new FilenameFilter() {// 原图过滤
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.matches(kMatchImage);
                }
            };
            File[] shuidiNumDir = dir.listFiles(filterShuiDiNum);
            // For each user folder, thumbnails are rebuilt before the old thumbnail folders and
            // cache .jpgt files are removed.
            for (File userDir : shuidiNumDir) {// 每个用户目录处理一次
                reBuildCacheThumbnail(userDir);
                reBuildSaveThumbnail(userDir);
                removeCacheThumbnail(userDir);
                removeSaveThumbnail(userDir);
            }
            return null;
        }

        /**
         * Filled with the running count in onProgressUpdate.
         */
        private String formatStr2 = "已处理%d张...";

        /**
         * Empties both the thumbnail2 and the thumbnail folders, then deletes the folders
         * themselves. File.delete cannot remove a directory that still has children, so the
         * contents go first.
         */
        private void removeCacheThumbnail(File userDir) {
            File fileCacheThumbnail = new File(userDir, kThumbnail2Path);
            File fileCacheThumbnail2 = new File(userDir, kThumbnailPath);
            File[] thumbnailCaches = null, thumbnailCaches2 = null;
            int totalCount = 0;
            if (fileCacheThumbnail.exists()) {
                thumbnailCaches = fileCacheThumbnail.listFiles();
                totalCount += thumbnailCaches.length;
            }
            if (fileCacheThumbnail2.exists()) {
                thumbnailCaches2 = fileCacheThumbnail2.listFiles();
                totalCount += thumbnailCaches2.length;
            }
            int removeSuccCount = 0;

            if (thumbnailCaches != null) {
                for (int i = 0; i != thumbnailCaches.length; i++) {
                    try {
                        File tmp = thumbnailCaches[i];
                        // File.delete reports failure by returning false rather than throwing, so
                        // the counter rises for every file attempted.
                        tmp.delete();
                        removeSuccCount++;
                    } catch (Exception e) {
                        Log.e(kTag, "remove cache1 fail:" + e.getMessage());
                    }
                }
            }
            if (thumbnailCaches2 != null) {
                for (int i = 0; i != thumbnailCaches2.length; i++) {
                    try {
                        File tmp = thumbnailCaches2[i];
                        tmp.delete();
                        removeSuccCount++;
                    } catch (Exception e) {
                        Log.e(kTag, "remove cache2 fail:" + e.getMessage());
                    }
                }
            }
            // 删除目录
            if (fileCacheThumbnail != null) {
                fileCacheThumbnail.delete();
            }
            if (fileCacheThumbnail2 != null) {
                fileCacheThumbnail2.delete();
            }
            Log.e(kTag, "remove cache finished");
        }

        /**
         * Deletes the .jpgt files left directly in the cache folder. If the folder is missing, the
         * listing is null and the outer catch logs it.
         */
        private void removeSaveThumbnail(File userDir) {
            Log.e(kTag, "remove start save thumbnail");
            try {
                File mediaDirSave = new File(userDir, "cache");
                File[] thumbnails = mediaDirSave.listFiles(filterJpgt);

                int totalCount = thumbnails.length;
                for (int i = 0; i != thumbnails.length; i++) {
                    try {
                        File tmp = thumbnails[i];
                        tmp.delete();
                    } catch (Exception e) {
                        Log.e(kTag, "remove save fail:" + e.getMessage());
                    }
                }
            } catch (Exception e) {
                Log.e(kTag, "remove save fail:" + e.getMessage());
            }
        }

        /**
         * Writes a .jpgt for each .jpgi in the cache folder into a sibling thumbnail_cache folder,
         * skipping thumbnails that already exist.
         */
        private void reBuildCacheThumbnail(File userDir) {
            try {// 重新构建cacheThumbnail
                File mediaDirCache = new File(userDir, "cache");
                File mediaDirCacheThumbnail = new File(userDir, "thumbnail_cache");
                mediaDirCacheThumbnail.mkdirs();
                File[] medias = mediaDirCache.listFiles(filterImageFile);
                int totalCount = medias.length;
                for (int i = 0; i != medias.length; i++) {
                    // progressCount is shared by both rebuild methods and every user folder. With
                    // 3 cache images and 2 media images, progress runs from 1 to 5.
                    progressCount++;
                    this.publishProgress(progressCount);
                    try {
                        File tmp = medias[i];
                        // The name is cut at its first dot: "123.jpgi" gives "123.jpgt", and
                        // "a.b.jpgi" gives "a.jpgt".
                        String[] fileName = tmp.getName().split("\\.", 0);
                        String thumbnailName = fileName[0] + ".jpgt";
                        File tmpThumbnail = new File(mediaDirCacheThumbnail, thumbnailName);
                        if (!tmpThumbnail.exists()) {
                            buildThumbnail(tmp, tmpThumbnail);
                        }
                    } catch (Exception e) {
                        Log.e(kTag, "rebuild cache fail:" + e.getMessage());
                    }
                }
            } catch (Exception e) {
                Log.e(kTag, "rebuild cache fail:" + e.getMessage());
            }
            Log.e(kTag, "rebuild cache succ");
        }

        /**
         * Same as the cache rebuild, but each thumbnail is written next to its image inside the
         * media folder.
         */
        private void reBuildSaveThumbnail(File userDir) {
            try {// 重新构建fileSaveThumbnail
                File mediaDirSave = new File(userDir, "media");
                File[] medias = mediaDirSave.listFiles(filterImageFile);
                for (int i = 0; i != medias.length; i++) {
                    progressCount++;
                    this.publishProgress(progressCount);
                    try {
                        File tmp = medias[i];
                        String[] fileName = tmp.getName().split("\\.", 0);
                        String thumbnailName = fileName[0] + ".jpgt";
                        File tmpThumbnail = new File(mediaDirSave, thumbnailName);
                        if (!tmpThumbnail.exists()) {
                            buildThumbnail(tmp, tmpThumbnail);
                        }
                    } catch (Exception e) {
                        Log.e(kTag, "rebuild save fail:" + e.getMessage());
                    }
                }
            } catch (Exception e) {
                Log.e(kTag, "rebuild save fail:" + e.getMessage());
            }
            Log.e(kTag, "rebuild save succ");
        }

        private void buildThumbnail(File tmp, File tmpThumbnail) {
            IMedia.buildThumbnail(tmp, tmpThumbnail);
        }

        private int progressCount = 0;

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            l.updateProgressUpdate(String.format(formatStr2, values[0]));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            l.onVersionUpdateFinished();
            sInstance = null;
            VersionUpdateManager.updateFinished(70);
        }
    }
}
