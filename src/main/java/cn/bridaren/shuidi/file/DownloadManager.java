/*
 * Fetches album photos, template resources, sticker templates, music, original media files and
 * update packages into per-kind local directories, and skips any whose target file already exists.
 * Each public method turns ids into Items (url, directory, file name). It then hands one Item to
 * download, or a list to downloadAll, which walks the list one at a time through next and reports
 * a combined result with every target path. The static downloading set records paths that are
 * mid-transfer across all instances, and isDownloading reads it for media files.
 */
package cn.bridaren.shuidi.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;

import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpDownloadListener;
import cn.bridaren.shuidi.network.ServerConfig;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 下载：作品集照片、照片与视频的原文件、相册模板素材、贴纸模板、音乐与新版本安装包。已存在的文件不再下载
 */
public class DownloadManager {

    /**
     * Resolves every directory through PathManager, and starts the installer once an update
     * package arrives.
     */
    private final Context context;

    /**
     * 正在下载的文件路径
     */
    private static final Set<String> downloading = new HashSet<>();

    public DownloadManager(Context context) {
        this.context = context;
    }

    /**
     * One download target: the url to fetch and where the file lands.
     */
    private static class Item {
        final String url;
        final String dir;
        final String name;

        Item(String url, String dir, String name) {
            this.url = url;
            this.dir = dir;
            this.name = name;
        }

        /**
         * Joins the two parts with no separator, so dir must already end with one, as downloadApk
         * makes sure. The existing-file check and the downloading set both key on this string.
         */
        String path() {
            return dir + name;
        }
    }

    /**
     * Uses the same url as downloadMedia but the auto-clear directory, so the two keep separate
     * copies of the same key.
     */
    private Item albumPhoto(long key) {
        return new Item(DownloadUrl.getUrl(true, key), PathManager.instance().autoClearDir(context), String.valueOf(key));
    }

    private Item templateRes(long key) {
        return new Item(ServerConfig.FileUrl("download_album_tpl_resource.php?id=" + key), PathManager.instance().dAlbumTemplateDir(context), String.valueOf(key));
    }

    /**
     * Album playback and downloadMusicTemplate share this name, so id 7 becomes cache_7.m4a and
     * one download serves both.
     */
    private Item music(long id) {
        return new Item(ServerConfig.FileUrl("download_file_v2.php?id=" + id), PathManager.instance().musicDir(context), "cache_" + id + ".m4a");
    }

    /**
     * 播放作品集所需的全部文件：照片、模板素材与音乐
     */
    public void downloadAlbumAllSource(List<Long> albumKeys, List<Long> templateKeys, long musicId, InterfaceManager.DownloadAllFinishListener listener) {
        // Null lists and null or zero keys are skipped. Photos come first, then templates, then
        // music, which sets the order of the paths given to the listener. For example, keys [3, 0,
        // null], templates [5] and music 0 yield two items, for 3 and 5.
        List<Item> items = new ArrayList<>();
        if (albumKeys != null) {
            for (Long key : albumKeys) {
                if (key != null && key != 0) {
                    items.add(albumPhoto(key));
                }
            }
        }
        if (templateKeys != null) {
            for (Long key : templateKeys) {
                if (key != null && key != 0) {
                    items.add(templateRes(key));
                }
            }
        }
        if (musicId != 0) {
            items.add(music(musicId));
        }
        downloadAll(items, listener);
    }

    public void downloadAlbumTemplate(View view, List<Long> keys, InterfaceManager.DownloadAllFinishListener listener) {
        // Unlike downloadAlbumAllSource, keys must not be null here.
        List<Item> items = new ArrayList<>();
        for (Long key : keys) {
            if (key != null && key != 0) {
                items.add(templateRes(key));
            }
        }
        downloadAll(items, listener);
    }

    public void downloadStickerTemplate(long id, InterfaceManager.DownloadFinishListener listener) {
        download(new Item(ServerConfig.FileUrl("download_stickers.php?id=" + id), PathManager.instance().stickerTemplateDir(context), String.valueOf(id)), listener);
    }

    public void downloadMusicTemplate(long id, InterfaceManager.DownloadFinishListener listener) {
        download(music(id), listener);
    }

    /**
     * 照片、视频的原文件，存到媒体目录，以id为名
     */
    public void downloadMedia(long id) {
        // No listener is given, so progress is only visible through isDownloading.
        download(new Item(DownloadUrl.getUrl(true, id), PathManager.instance().mediaSaveDir(context), String.valueOf(id)), null);
    }

    /**
     * 媒体原文件还在下载中
     */
    public boolean isDownloading(String id) {
        // id must be the same decimal string that downloadMedia used as the file name, because the
        // key is the media directory plus id.
        return downloading.contains(PathManager.instance().mediaSaveDir(context) + id);
    }

    /**
     * 下载新版本并打开安装
     */
    public void downloadApk(int version, String url) {
        // Uses external cache storage when it exists, else internal cache, and adds "/" because
        // path() needs a trailing separator.
        final String dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir().getAbsolutePath() + "/" : context.getCacheDir().getAbsolutePath() + "/";
        // The name carries the version, so asking again for an already fetched version finds the
        // file and goes straight to install.
        download(new Item(url, dir, "shuidi_" + version + ".apk"), new InterfaceManager.DownloadFinishListener() {
            @Override
            public void onFinished(boolean success, String file) {
                if (success) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // 7.0 起不能把 file:// 交给别的应用，安装包经 FileProvider 给出
                    Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile(context, "cn.bridaren.shuidi.fileprovider", new File(file)) : Uri.fromFile(new File(file));
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // Lets the installer read the content Uri that FileProvider hands out.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Needed because context may not be an Activity when the install screen
                    // starts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onProcess(Progress progress) {
            }
        });
    }

    private void download(final Item item, final InterfaceManager.DownloadFinishListener listener) {
        // An existing file counts as a finished success, and the listener is called synchronously
        // before returning. This relies on onError removing partial files.
        if (new File(item.path()).exists()) {
            if (listener != null) {
                listener.onFinished(true, item.path());
            }
            return;
        }
        // Creates any missing parent directories; the result is not checked.
        new File(item.dir).mkdirs();
        HttpUtils.downloadFile(item.url, item.dir, item.name, new OnHttpDownloadListener() {
            // Belongs to this one transfer, and onFinish reports whatever it holds by then.
            private boolean success;

            @Override
            public void onStart(String url) {
                downloading.add(item.path());
            }

            @Override
            public void onError(String exception) {
                // Removes the partial file so later calls don't take it as complete.
                new File(item.path()).delete();
            }

            @Override
            public void onSuccess(File file) {
                success = true;
            }

            @Override
            public void onProgress(Progress progress) {
                if (listener != null) {
                    listener.onProcess(progress);
                }
            }

            @Override
            public void onFinish() {
                // Clears the entry before notifying, so a listener that checks isDownloading
                // already sees false.
                downloading.remove(item.path());
                if (listener != null) {
                    listener.onFinished(success, item.path());
                }
            }
        });
    }

    private void downloadAll(final List<Item> items, final InterfaceManager.DownloadAllFinishListener listener) {
        // Paths for all items are computed up front, so the listener gets every target path,
        // failed ones included.
        final List<String> paths = new ArrayList<>();
        for (Item item : items) {
            paths.add(item.path());
        }
        next(items, 0, true, paths, listener);
    }

    /**
     * Chains through callbacks, so each item starts only after the previous one finishes. A
     * failure does not stop the chain; it only makes allSuccess false for good. With three items
     * where the second fails, all three are tried and the listener gets false.
     */
    private void next(final List<Item> items, final int index, final boolean allSuccess, final List<String> paths,
                      final InterfaceManager.DownloadAllFinishListener listener) {
        // An empty list reaches this at once, giving true and an empty path list.
        if (index >= items.size()) {
            if (listener != null) {
                listener.onFinished(allSuccess, paths);
            }
            return;
        }
        download(items.get(index), new InterfaceManager.DownloadFinishListener() {
            @Override
            public void onFinished(boolean success, String file) {
                next(items, index + 1, allSuccess && success, paths, listener);
            }

            @Override
            public void onProcess(Progress progress) {
            }
        });
    }
}
