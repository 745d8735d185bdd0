/*
 * Thumbnail file that decodes its local image into an SDBitmap and shares decoded results through
 * the app's LRU thumbnail cache, keyed by file path. bitmap prefers the save path, then the cache
 * path, and returns null when neither file exists. reloadBitmap evicts the cache-path entry and
 * notifies download listeners so they fetch the bitmap again.
 */
package cn.bridaren.shuidi.background.base.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.cydevex.ui.bitmap.LruBitmapCache;
import cn.cydevex.ui.bitmap.SDBitmap;
import cn.bridaren.shuidi.background.ShuiDi;

import java.io.File;

public class Thumbnail extends FileBase implements IThumbnail {

    public Thumbnail(long serverID, String savePath, String cachePath) {
        super(IFile.FileType.kFileThumbnail, serverID, savePath, cachePath);
    }

    public void reloadBitmap() {
        if (!TextUtils.isEmpty(_cachePath)) {
            LruBitmapCache<String> cache = ShuiDi.instance().getThumbnailCache();
            // Listeners are notified only when an entry was actually removed; save-path entries
            // are not evicted here.
            if (cache.removeByKey(_cachePath)) {
                notifyDownloadedRes(true);
            }
        }
    }

    @Override
    public SDBitmap bitmap() {
        SDBitmap bm = null;
        if (!TextUtils.isEmpty(_savePath) && new File(_savePath).exists()) {
            bm = ShuiDi.instance().getThumbnailCache().get(_savePath);
            if (null == bm) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and drops alpha.
                option.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bmp = BitmapFactory.decodeFile(_savePath, option);
                bm = new SDBitmap(bmp);
                // Stored under the file path, so later calls for the same path skip decoding.
                ShuiDi.instance().getThumbnailCache().put(_savePath, bm);
            }
        } else if (!TextUtils.isEmpty(_cachePath) && new File(_cachePath).exists()) {
            bm = ShuiDi.instance().getThumbnailCache().get(_cachePath);
            if (null == bm) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bmp = BitmapFactory.decodeFile(_cachePath, option);
                bm = new SDBitmap(bmp);
                ShuiDi.instance().getThumbnailCache().put(_cachePath, bm);
            }
        }
        return bm;
    }
}
