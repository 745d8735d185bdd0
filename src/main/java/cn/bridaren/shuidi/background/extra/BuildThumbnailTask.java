/*
 * Runs once in the background over the media the manager holds when the task is built. For each
 * uploaded media it reads only the size of the cached thumbnail. When that size is 1200 pixels or
 * more in width or height, it reports the large image as downloaded to the media. After the task
 * ends, a default-preference flag is set to false. needPerform returns that flag with a default of
 * true, so it answers true until the first completed run.
 */
package cn.bridaren.shuidi.background.extra;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.DefaultPerference;
import cn.bridaren.shuidi.background.base.file.FileBase;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.media.Media;

import java.io.File;
import java.util.ArrayList;

public class BuildThumbnailTask extends AsyncTask<Void, Void, Void> {
    final public static String kKeyRebuildThumbnail = "rebuildThumbnail";

    private ArrayList<Media> medias;

    public BuildThumbnailTask() {
        // The list is taken on the constructing thread, so media added after construction are not
        // scanned.
        medias = ShuiDi.instance().getMediaManager().allMedia();
    }

    public static boolean needPerform() {
        return DefaultPerference.perference().getBoolean(kKeyRebuildThumbnail, true);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (medias != null && !medias.isEmpty()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            for (Media m : medias) {
                // One Options object is reused for every media, so the sample size left by the
                // previous media is reset here.
                opt.inSampleSize = 1;
                // Only media with a positive server id are checked.
                if (m.serverID() > 0) {
                    try {
                        String path = m.image().path();
                        if (path != null) {
                            String thumb = ((FileBase) m.thumbnail()).cachePath();
                            File f = new File(thumb);
                            if (f.exists()) {
                            }
                            // rebuild the thumbnail when it is much larger than needed
                            opt.inJustDecodeBounds = true;
                            // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight
                            // without allocating a bitmap.
                            BitmapFactory.decodeFile(thumb, opt);
                            // Integer division by 600 gives the scale. A 1800x1200 thumbnail gives
                            // max(3, 2) = 3 and is handled. A 1000x700 one gives max(1, 1) = 1 and
                            // is skipped.
                            opt.inSampleSize = Math.max(opt.outWidth / 600, opt.outHeight / 600);
                            if (opt.inSampleSize > 1) {
                                m.onFileDownloadFinish(IFile.FileType.kFileLargeImage, true);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception for one media, such as a missing image or cache path,
                        // skips just that media.
                        continue;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the main thread after doInBackground, whether or not any media was skipped.
        // commit writes the flag synchronously.
        DefaultPerference.perference().edit().putBoolean(kKeyRebuildThumbnail, false).commit();
    }
}
