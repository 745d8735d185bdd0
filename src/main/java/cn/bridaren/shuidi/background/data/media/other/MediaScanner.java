/*
 * Finds media added to external storage since the last reset time. It queries MediaStore for
 * videos and then for images, skipping one bucket by name. Results are gathered into a list that
 * getNewMedias exposes while the scan fills it, with access locked on the list. sacn starts one
 * background ScanTask unless no child is available or a scan is already running. reset empties the
 * list and moves the reset time to now, and allScan rescans from time 0. The reset time is kept in
 * SharedPreferences, and a finished scan publishes its count only if that time did not change
 * meanwhile.
 */
package cn.bridaren.shuidi.background.data.media.other;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import cn.cydevex.util.LogEx;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.background.data.media.other.IMediaImporter.MediaInfo;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.child.ChildManager;

import java.io.IOException;
import java.util.ArrayList;

public class MediaScanner implements IMediaScanner {
    private static final String kIsActivated = "MediaScanner.ia";
    private static final String kLastResetTime = "MediaScanner.lrt";

    private IMediaScanner.Listener _listener;

    /**
     * Milliseconds; only media added after this time count as new.
     */
    private long _lastResetTime;

    private int _newMediaCount;
    private ScanTask _scanTask;
    
    public MediaScanner() {
        SharedPreferences pf = ShuiDi.instance().getCommonPreference();
        // With no stored value, the reset time defaults to construction time, so media added
        // before the first run are not counted.
        _lastResetTime = pf.getLong(kLastResetTime, System.currentTimeMillis());
    }
    
    private void savePreference() {
        SharedPreferences.Editor editor = ShuiDi.instance().getCommonPreference().edit();
        editor.putLong(kLastResetTime, _lastResetTime);
        editor.commit();
    }

    @Override
    public int newMediaCount() {
        ChildManager cmgr = ShuiDi.instance().getChildManager();
        // Reports 0 while the user has no own or editable child, whatever the last scan found.
        return (cmgr.myChildCount() == 0 && cmgr.editableChildCount() == 0) ? 0 : _newMediaCount;
    }

    private class ScanTask extends AsyncTask<Void, Void, Void> {
        private final long lastResetTime;
        private final ArrayList<MediaInfo> medias;
        int mediaCount = 0;
        
        ScanTask() {
            // The reset time is captured at start, so onPostExecute can tell whether reset() or
            // allScan() ran during the scan.
            lastResetTime = _lastResetTime;
            // Each scan replaces the shared list, so getNewMedias returns the list this task is
            // filling.
            medias = newMedias =  new ArrayList<MediaInfo>();
            mediaCount = 0;
        }
        
        @Override
        protected Void doInBackground(Void... params) {
           
            // Any exception ends the scan silently, keeping whatever was collected. onPostExecute
            // still runs and publishes that partial count.
            try {
                doScan();
            } catch (Exception e) {
            }
            
            return null;
        }

        private void doScan() {
            // MediaStore DATE_ADDED is in seconds, so both bounds are truncated: 5500 ms becomes
            // 5. Both comparisons are strict, so items added in exactly those seconds are
            // excluded.
            long min = lastResetTime/1000;
            long max = System.currentTimeMillis()/1000;
            
            ContentResolver cr = ShuiDi.instance().getContentResolver();
            Cursor cursor = null;
            
            // 扫描视频
            {
                String[] projection = {MediaStore.Video.VideoColumns.BUCKET_ID,
                        MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,						
						BaseColumns._ID,
                        MediaStore.Video.VideoColumns.DATE_TAKEN, 
                        MediaStore.Video.VideoColumns.DATA,
                        MediaStore.Video.VideoColumns.DURATION,
                        MediaStore.Video.VideoColumns.SIZE,
                        };
                String where =  MediaStore.Video.VideoColumns.DATE_ADDED + " > " + min 
                         + " and " + MediaStore.Video.VideoColumns.DATE_ADDED + " < " + max;
                // Videos are scanned before images, so video entries come first in the list.
                cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, where, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int IdColIndex = cursor.getColumnIndex(BaseColumns._ID);
                    int takenColIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
                    int pathColIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                    int durationColIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                    int sizeColIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
                    int bucketNameColIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);

                    do {
                        String bucketName = cursor.getString(bucketNameColIndex);
                        // A null bucket name is treated as not being the app's own bucket.
                        if (!"ShuiDi".equalsIgnoreCase(bucketName)) {
                            MediaInfo info = createMediaInfo(cursor,IdColIndex, false, takenColIndex, pathColIndex, durationColIndex, sizeColIndex);
                            synchronized (medias) {
                                medias.add(info);
                            }
                            mediaCount++;
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            
            // 扫描图片
            {
            	String[] projection = {MediaStore.Images.ImageColumns.BUCKET_ID,
                         MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                         BaseColumns._ID,
                         MediaStore.Images.ImageColumns.DATE_TAKEN,
                         MediaStore.Images.ImageColumns.DATA,
                         MediaStore.Images.ImageColumns.SIZE,
                         };
                 String where =  MediaStore.Images.ImageColumns.DATE_ADDED + " > " + min
                         + " and " + MediaStore.Images.ImageColumns.DATE_ADDED + " < " + max;
                 cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where,
                         null, null);
                 if (cursor != null && cursor.moveToFirst()) {
                     int IdColIndex = cursor.getColumnIndex(BaseColumns._ID);
                     int takenColIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                     int pathColIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                     int sizeColIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                     int bucketNameColIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

                     do {
                         String bucketName = cursor.getString(bucketNameColIndex);
                         // The same bucket filter as for videos.
                         if (!"ShuiDi".equalsIgnoreCase(bucketName)) {
                             // pathColIndex fills the duration slot, which createMediaInfo reads
                             // only for videos.
                             MediaInfo info = createMediaInfo(cursor, IdColIndex, true, takenColIndex, pathColIndex, pathColIndex, sizeColIndex);
                             synchronized (medias) {
                                 medias.add(info);
                             }
                             mediaCount++;
                         }
                     } while (cursor.moveToNext());
                 }
                 if (cursor != null) {
                     cursor.close();
                 }
            }
        }

        private MediaInfo createMediaInfo(Cursor cursor, int IdColIndex, boolean isPhoto, int takenColIndex, int pathColIndex, int durationColIndex, int sizeColIndex) {
            MediaInfo mediaInfo = new MediaInfo();

            mediaInfo.mediaID = cursor.getInt(IdColIndex);
            mediaInfo.isPhoto = isPhoto;
            // MediaStore's DATE_TAKEN is the default; for photos a positive EXIF capture time
            // replaces it.
            mediaInfo.dateTaken = cursor.getLong(takenColIndex);
            mediaInfo.path = cursor.getString(pathColIndex);
            if (!isPhoto) { // 视频
                // Milliseconds to whole seconds: 65432 becomes 65.
                mediaInfo.duration = cursor.getLong(durationColIndex) / 1000;
            } else { // 照片
                // 读取旋转角度
                try {
                    ExifInterface exif = new ExifInterface(mediaInfo.path);
                    mediaInfo.degree = Util.getExifDegree(exif);
                    // 获取Exif里的拍摄时间
                    long timeInMillis = Util.getExifDateMillis(exif);
                    if (timeInMillis > 0) {
                        mediaInfo.dateTaken = timeInMillis;
                    }
                } catch (IOException e) {
                    // do nothing
                }
            }
            
            mediaInfo.localID = genLocalID(mediaInfo.path, cursor.getInt(sizeColIndex));

            return mediaInfo;
        }
        
        /**
         * The same path and size always give the same ID, for example a path hash of 123 with size
         * 2048 gives "123.2048". Moving or changing a file gives a new ID.
         */
        private String genLocalID(String path, long size) {
            return path.hashCode() + "." + size;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // Results are ignored when this task was replaced, since allScan clears _scanTask.
            // They are also ignored when the reset time changed during the scan.
            if (_scanTask == this) {
                _scanTask = null;
                if (lastResetTime == _lastResetTime) {
                    // mediaCount holds the number of media this task added to its list.
                    updateNewMediaCount(mediaCount);
                }
            }
        }
    }
    
    /**
     * Null until the first scan starts.
     */
    private ArrayList<MediaInfo> newMedias;
    @Override
    public ArrayList<MediaInfo> getNewMedias() {
        return newMedias;
    }
    
    @Override
    public void setListener(Listener listener) {
        _listener = listener;
    }

    @SuppressLint("NewApi")
    @Override
    public void sacn() {
        LogEx.i("enter");

        ChildManager cmgr = ShuiDi.instance().getChildManager();
        // Only one scan runs at a time; a call while _scanTask is set does nothing.
        if ((cmgr.myChildCount() == 0 && cmgr.editableChildCount() == 0) || null != _scanTask) {
            return;
        }

        _scanTask = new ScanTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            _scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else 
            _scanTask.execute(); 

        // Writes the current reset time, which after allScan is 0.
        savePreference();
    }
    
	@Override
	public void reset() {
        LogEx.i("enter");
        if (newMedias != null) {
        	// Clears in place under the list's lock, so a running task's list is emptied too. That
        	// task will not publish, because the reset time changes below.
        	synchronized (newMedias) {
        		newMedias.clear();
        	}
        }
        updateNewMediaCount(0);
        
        _lastResetTime = System.currentTimeMillis();
        savePreference();
	}

	@Override
	public void allScan() {
		_lastResetTime = 0;
		// Dropping the reference lets sacn start at once even if a scan is still running; the old
		// task's result is then discarded.
		_scanTask = null;
		sacn();
	}
    
    private void updateNewMediaCount(int newMediaCount) {
        _newMediaCount = newMediaCount;
        LogEx.i("_newMediaCount update to: " + _newMediaCount);
        if (_listener != null) {
            // The listener receives the current media list, not the number just stored.
            _listener.onNewMediaCountUpdate(getNewMedias());
        }
    }
}
