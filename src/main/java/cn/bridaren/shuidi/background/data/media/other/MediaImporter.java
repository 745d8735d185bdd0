/*
 * Imports selected photos and videos for one child into that child's media groups.
 * importGroupMedias first drops empty groups, because ImportTask's constructor reads each group's
 * first media. On the calling thread, the constructor then creates one new local group per
 * timeline group. In the background, each photo is decoded, scaled and saved, and each video gets
 * a saved frame plus a copied file, with a thumbnail for both. Progress reaches the UI thread,
 * where imported media are collected and flushed into the family manager and the group when that
 * group's end marker arrives. Finally the listener is told the outcome and the child's timeline is
 * refreshed.
 */
package cn.bridaren.shuidi.background.data.media.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import cn.cydevex.util.LogEx;
import cn.cydevex.util.file.FileEx;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.MediaGroupNoGenerator;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.Media;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupImp;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupInfo;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupsForChildImp;
import cn.bridaren.shuidi.background.data.media.manager.FamilyMediaManager;
import cn.bridaren.shuidi.background.data.media.manager.MediaManager;
import cn.bridaren.shuidi.background.data.time_line.TimeLine;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaImporter extends IMediaImporter {

    final private static String kErrMsgReadPhotoFailed = "读取照片失败";
    final private static String kErrMsgWriteFailed = "写SD卡失败";
    final private static String kErrMsgReadVideoFailed = "读取视频失败";
    final private static String kErrMsgCopyVideoFailed = "拷贝视频失败";
    final private static String kErrMsgOutOfMemory = "手机内存不足，导入失败";

    /**
     * The child whose groups receive every import started through this instance.
     */
    private ChildInfo _child;
    private MediaGroupsForChildImp _childGroups;
    private FamilyMediaManager _familyMediaManager;
    private String _groupNo;
    private IMediaImportListener _listener;
    /**
     * Local IDs of media already imported for this child, fetched once at construction and handed
     * to the analysis step.
     */
    private final HashSet<String> _localIDs;

    public MediaImporter(ChildInfo child) {
        _child = child;
        // Generated once per importer, so every Media created by this instance carries the same
        // group number.
        _groupNo = MediaGroupNoGenerator.generateGroupNo();
        _localIDs = ShuiDi.instance().getMediaManager().getFamilyMediaManager(child.familyId()).getImportedMediaLocalIDs(child.childId());

        MediaManager _mediaManager = ShuiDi.instance().getMediaManager();
        _familyMediaManager = _mediaManager.getFamilyMediaManager(child.familyId());
        _childGroups = _familyMediaManager.getMediaGroupManagerImp().getChildMediaGroupsImp(child);
    }

    @Override
    public List<TimeLineGroupMedias> analyzeBucketMedias(List<BucketMedias> bucketMediases) {
        // Delegates to the base class's static analysis, passing the already-imported IDs and the
        // child.
        return IMediaImporter.analyzeBucketMedias(bucketMediases, _localIDs, _child);
    }

    @Override
    public void importGroupMedias(List<TimeLineGroupMedias> groups, IMediaImportListener l) {
        _listener = l;
        List<TimeLineGroupMedias> deletes = new ArrayList<TimeLineGroupMedias>();
        //删除掉没有照片了的组
        for (TimeLineGroupMedias groupMedias : groups) {
            if (0 == groupMedias.medias.size()) {
                deletes.add(groupMedias);
            }
        }
        // Must happen before ImportTask is built, since its constructor calls medias.get(0) on
        // each group and would throw on an empty one.
        groups.removeAll(deletes);

        ImportTask task = new ImportTask(groups);
        // Before HONEYCOMB, execute() already runs in parallel; later versions need the thread
        // pool to avoid the serial default executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Pairs the Media record being created with the scanned source info it is built from.
     */
    private static class ImportInfo {
        Media _media;
        MediaInfo _mediaInfo;
    }

    /**
     * Progress values are either one imported Media or an end-of-group marker; the Boolean result
     * is true only when no step set _errMsg.
     */
    private class ImportTask extends AsyncTask<Void, ProgressData, Boolean> {
        private ArrayList<Media> _importedMedias = new ArrayList<Media>();
        private HashMap<TimeLineGroupMedias, MediaGroupImp> groups = new HashMap<TimeLineGroupMedias, MediaGroupImp>();
        /**
         * Holds the message from the most recent failure; a failure does not stop the remaining
         * media from being tried.
         */
        private String _errMsg = null;
        int photoImported = 0;
        int groupImported = 0;
        int photoTotal = 0;

        ImportTask(List<TimeLineGroupMedias> groups) {
            groupTotal = groups.size();
            for (TimeLineGroupMedias group : groups) {
                photoTotal += group.medias.size();
                // The new group is dated by the first media's dateTaken.
                MediaGroupInfo info = new MediaGroupInfo(_child, group.medias.get(0).dateTaken);
                MediaGroupImp mediaGroupImp = _childGroups.addNewLocalGroup(info);
                this.groups.put(group, mediaGroupImp);
            }
        }

        int groupTotal;

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Groups are handled in HashMap iteration order, not the order of the list passed to
            // importGroupMedias.
            Iterator<Map.Entry<TimeLineGroupMedias, MediaGroupImp>> iter = groups.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<TimeLineGroupMedias, MediaGroupImp> entry = iter.next();
                importMedias(entry.getKey().medias, entry.getValue());
            }

            return _errMsg == null;
        }

        /**
         * Creates all Media records first, then imports them one by one. Each success is
         * published, and an end marker always follows, even for an empty collection. Failed media
         * are never published, so photoImported can end below photoTotal.
         */
        public void importMedias(Collection<MediaInfo> infos, MediaGroupImp mediaGroup) {
            ArrayList<ImportInfo> importInfos = new ArrayList<ImportInfo>();
            long userID = ShuiDi.instance().getAccount().getShuidiNum();
            MediaManager mediaManager = ShuiDi.instance().getMediaManager();

            Iterator<MediaInfo> iter = infos.iterator();
            while (iter.hasNext()) {
                MediaInfo mediaInfo = iter.next();
                ImportInfo importInfo = new ImportInfo();
                int mediaID = mediaManager.newMediaID();
                // 0: 照片, 1: 视频
                int type = mediaInfo.isPhoto ? 0 : 1;
                if (mediaInfo.isPhoto) {
                    // Photos always get a jpg suffix, because they are re-encoded or copied to the
                    // image save file.
                    importInfo._media = new Media(mediaID, type, mediaInfo.dateTaken, mediaInfo.duration, mediaInfo.localID, userID, mediaGroup.info(), _groupNo, "jpg");
                } else {
                    // Videos keep the source file's extension, since the file itself is copied.
                    String suffix = FileEx.getExtensionName(mediaInfo.path);
                    importInfo._media = new Media(mediaID, type, mediaInfo.dateTaken, mediaInfo.duration, mediaInfo.localID, userID, mediaGroup.info(), _groupNo, suffix);
                }
                importInfo._mediaInfo = mediaInfo;
                importInfos.add(importInfo);
            }

            if (importInfos.isEmpty()) {
                ProgressData data = new ProgressData(null, mediaGroup, true);
                publishProgress(data);
            } else {
                Iterator<ImportInfo> infoIter = importInfos.iterator();
                while (infoIter.hasNext()) {
                    ImportInfo info = infoIter.next();
                    if (doImportMedia(info)) {
                        ProgressData data = new ProgressData(info._media, mediaGroup, false);
                        publishProgress(data);
                    }
                }
                ProgressData data = new ProgressData(null, mediaGroup, true);
                publishProgress(data);
            }
        }

        private boolean doImportMedia(ImportInfo info) {
            LogEx.d("path: " + info._mediaInfo.path + ", isPhoto: " + info._mediaInfo.isPhoto);
            return info._mediaInfo.isPhoto ? doImportPhoto(info._media, info._mediaInfo) : doImportVideo(info._media, info._mediaInfo);
        }

        /**
         * Reads only the bounds first, then decodes with RGB_565 and a sample size. If that
         * returns null, it retries once with a doubled size of at least 2. An OutOfMemoryError on
         * either decode ends with the out-of-memory message.
         */
        private boolean doImportPhoto(Media media, MediaInfo info) {
            boolean ok = true;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(info.path, options);
            } catch (OutOfMemoryError e) {
                LogEx.e("decodeFile failed: " + e.toString());
                _errMsg = kErrMsgOutOfMemory;
                return false;
            }
            LogEx.i("src width: " + options.outWidth + ", height: " + options.outHeight);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Integer division: a 4000x3000 source gives max(2, 1) = 2. A 1200x900 source gives 0,
            // which BitmapFactory treats as 1.
            options.inSampleSize = Math.max(options.outWidth / 1600, options.outHeight / 1600);
            LogEx.v("inSampleSize: " + options.inSampleSize);
            Bitmap bmp = Util.decodeFileUnthrow(info.path, options);
            if (null == bmp) {
                // From 0 the retry uses 2; from 2 it uses 4.
                options.inSampleSize = Math.max(2, options.inSampleSize * 2);
                try {
                    bmp = BitmapFactory.decodeFile(info.path, options);
                } catch (OutOfMemoryError e) {
                    LogEx.e("decodeFile failed: " + e.toString());
                    _errMsg = kErrMsgOutOfMemory;
                    return false;
                }

                if (null == bmp) {
                    LogEx.e("decodeFile failed");
                    _errMsg = kErrMsgReadPhotoFailed;
                    return false;
                }
            }

            Bitmap oldBitmap = bmp;
            bmp = Util.rotateAndScale(bmp, info.degree, 1600, false);
            // If a positive rotation was asked for but the same bitmap came back, the rotation did
            // not happen, and this is reported as out of memory.
            if (bmp == oldBitmap && info.degree > 0) {
                _errMsg = kErrMsgOutOfMemory;
                ok = false;
            } else {
                File file = new File(info.path);
                boolean saveRes = false;
                // Files under 307200 bytes are copied as they are. Larger ones are saved from the
                // scaled bitmap as JPEG at quality 80. The thumbnail is always built from the
                // decoded bitmap.
                if (file.length() < 300 * 1024)
                    saveRes = FileEx.CopyFile(file, media.imageSaveFile());
                else
                    saveRes = Util.saveBitmap2file(bmp, media.imageSaveFile(), Bitmap.CompressFormat.JPEG, 80);
                if (!saveRes) {
                    LogEx.e("saveBitmap2file failed");
                    // The bitmap is recycled on every path after use, and never before the
                    // thumbnail is written.
                    bmp.recycle();
                    _errMsg = kErrMsgWriteFailed;
                    ok = false;
                } else if (!saveThumbnail(bmp, media.thumbnailSavePath())) {
                    LogEx.e("saveThumbnail failed");
                    bmp.recycle();
                    _errMsg = kErrMsgWriteFailed;
                    ok = false;
                } else {
                    // Portrait only where height is greater than width; a square counts as
                    // landscape.
                    media.setScreenOrientation(bmp.getHeight() > bmp.getWidth() ? IMedia.kVerticalScreen : IMedia.kHorizontalScreen);
                    bmp.recycle();
                }
            }
            return ok;
        }

        /**
         * Saves a full-screen frame of the video as its image, then a thumbnail, sets the
         * orientation from the frame, and only then copies the video. A copy failure still returns
         * false after the images were written.
         */
        private boolean doImportVideo(Media media, MediaInfo info) {
            final int kVideoThumbnailWidth = 1280;
            boolean ok = true;
            Bitmap bmp = null;
            // 生成视频截图
            try {
                bmp = ThumbnailUtils.createVideoThumbnail(info.path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                if (null == bmp) {
                    _errMsg = kErrMsgReadVideoFailed;
                    return false;
                }
                bmp = Util.rotateAndScale(bmp, 0, kVideoThumbnailWidth);
            } catch (OutOfMemoryError e) {
                // After an OutOfMemoryError, bmp keeps its last assigned value, and the null check
                // below decides the outcome.
                LogEx.e(e.toString());
            }
            if (null == bmp) {
                LogEx.e("createVideoThumbnail failed");
                _errMsg = kErrMsgOutOfMemory;
                ok = false;
            } else if (!Util.saveBitmap2file(bmp, media.imageSaveFile(), Bitmap.CompressFormat.JPEG, 80)) {
                LogEx.e("saveBitmap2file failed");
                bmp.recycle();
                _errMsg = kErrMsgWriteFailed;
                ok = false;
            } else if (!saveThumbnail(bmp, media.thumbnailSavePath())) {
                LogEx.e("saveThumbnail failed");
                bmp.recycle();
                _errMsg = kErrMsgWriteFailed;
                ok = false;
            } else {
                media.setScreenOrientation(bmp.getHeight() > bmp.getWidth() ? IMedia.kVerticalScreen : IMedia.kHorizontalScreen);
                bmp.recycle();
                if (!FileEx.CopyFile(new File(info.path), media.videoSaveFile())) {
                    LogEx.e("CopyFile failed");
                    _errMsg = kErrMsgCopyVideoFailed;
                    ok = false;
                }
            }
            return ok;
        }

        /**
         * Runs on the UI thread in publish order, so media collected in _importedMedias before an
         * end marker belong to that marker's group. The list is flushed and cleared for each
         * group. An empty values array only re-sends the counts.
         */
        @Override
        protected void onProgressUpdate(ProgressData... values) {
            if (values.length == 0) {
                notifyMediaImportedCountUpdate();
            } else {
                ProgressData data = values[0];
                if (data.groupFinished) {
                    MediaGroupImp groupImp = data.group;
                    _familyMediaManager.addMedias(_importedMedias);
                    groupImp.addMediasHasGroupInfo(_importedMedias);
                    _importedMedias.clear();
                    groupImported++;
                } else {
                    _importedMedias.add(data.media);
                    photoImported++;
                }
                notifyMediaImportedCountUpdate();
                super.onProgressUpdate(values);
            }

        }

        private void notifyMediaImportedCountUpdate() {
            if (null != _listener) {
                _listener.onMediaImportedCountUpdate(photoImported, photoTotal);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Reports the success flag with the last error message, then marks the child's
            // timeline data updated and refreshes it.
            _listener.onMediaImportFinish(aBoolean, _errMsg);
            TimeLine line = ShuiDi.controller().getTimeLineManager().timeLineOfChild(_child);
            ShuiDi.controller().getTimeLineManager().onTimelineDataUpdate(_child);

            line.refresh(null);
        }
    }

    /**
     * Scales to width 600 and saves it as JPEG at quality 80. The scaled copy is recycled only
     * when it is a new bitmap, so the caller's bitmap stays usable and remains the caller's to
     * recycle.
     */
    private static boolean saveThumbnail(Bitmap bmp, String path) {
        boolean ret = false;
        final int kThumbnailWidth = 600;
        Bitmap bitmap = Util.rotateAndScale(bmp, 0, kThumbnailWidth, false);
        if (null != bitmap) {
            ret = Util.saveBitmap2file(bitmap, new File(path), Bitmap.CompressFormat.JPEG, 80);
            if (bitmap != bmp) {
                bitmap.recycle();
            }

            if (!ret) {
                LogEx.e("saveBitmap2file failed");
            }
        } else {
            LogEx.e("createBitmap failed");
        }

        return ret;
    }

    /**
     * A null media with groupFinished true is the end-of-group marker.
     */
    private class ProgressData {
        Media media;
        MediaGroupImp group;
        boolean groupFinished;

        ProgressData(Media media, MediaGroupImp group, boolean finished) {
            this.media = media;
            this.group = group;
            groupFinished = finished;
        }
    }
}
