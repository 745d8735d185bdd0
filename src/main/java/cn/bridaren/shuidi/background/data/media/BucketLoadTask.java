/*
 * Scans the device's video and image collections on a background thread and groups their rows into
 * buckets keyed by folder id, keeping the results in static fields shared by every instance. A
 * caller sets the activity, may register a listener, then calls startLoad. The video pass runs
 * before the image pass, after which the main thread creates one album view per bucket and
 * notifies the listener once. clear() stops a running scan by nulling loadTask, which the scan
 * loops and onPostExecute both check, and then empties the shared collections under the class lock
 * the scan holds.
 */
package cn.bridaren.shuidi.background.data.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.SparseArray;

import cn.bridaren.shuidi.ui.data.media.ingress.ViewPhotoAlbum;

import java.util.ArrayList;
import java.util.HashMap;

public class BucketLoadTask {

    /**
     * Static and created by the first instance only, so every instance reads and fills the same
     * list; clear() empties it.
     */
    public static ArrayList<Bucket> buckets;
    public static HashMap<Integer, ViewPhotoAlbum> photoAlbums;
    public static Bucket dicmBucket;


    /**
     * Per-instance index from bucket id to the Bucket already added to buckets, so repeated rows
     * update one entry instead of adding duplicates.
     */
    private SparseArray<Bucket> mapBuckets = new SparseArray<Bucket>();
    private OnLoadFinishListener listener;

    public BucketLoadTask() {
        if (buckets == null) {
            buckets = new ArrayList<Bucket>();
            photoAlbums = new HashMap<Integer, ViewPhotoAlbum>();
        }
    }

    private Activity activity;

    /**
     * Must be called before startLoad, because loadBuckets reads the content resolver from this
     * activity on the background thread.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void regisiter(OnLoadFinishListener l) {
        this.listener = l;
    }

    public void unRegister() {
        this.listener = null;
    }

    /**
     * Doubles as a cancel flag: clear() sets it to null from another thread, and volatile makes
     * the scan loops see that change.
     */
    private volatile LoadTask loadTask;

    public void startLoad() {
        loadTask = new LoadTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }
    }

    public interface OnLoadFinishListener {
        public void notifyFinished();
    }

    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Holds the class lock for the whole scan, so clear() waits until loadBuckets returns
            // before emptying the collections.
            synchronized (BucketLoadTask.class) {
                loadBuckets();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Skips album creation and notification once clear() has nulled loadTask.
            if (loadTask != null) {
                initPhotoAblums();
                // Notifies a registered listener, if any; after the callback the listener is
                // dropped, so each load notifies only once.
                if (listener != null) {
                    listener.notifyFinished();
                }
                listener = null;
            }
        }
    }

    private void loadBuckets() {
        ContentResolver cr = activity.getContentResolver();
        Cursor cursor;
        String projection[] = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            int nameIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

            do {
                int bucketId = cursor.getInt(bucketIdIndex);
                String name = cursor.getString(nameIndex);
                // Rows whose bucket name matches kIgnoreBucketName, ignoring case, are left out
                // entirely.
                if (!IMedia.kIgnoreBucketName.equalsIgnoreCase(name)) {
                    Bucket bucket = mapBuckets.get(bucketId);
                    if (bucket == null) {
                        bucket = new Bucket();
                        bucket.bucketId = bucketId;
                        bucket.displayName = name;
                        mapBuckets.put(bucketId, bucket);
                        buckets.add(bucket);
                    }
                    bucket.count++;
                    // Overwritten on every row, so these fields end up holding the last row the
                    // cursor returned for this bucket.
                    bucket.lastMediaId = cursor.getInt(idIndex);
                    bucket.lastMediaPath = cursor.getString(dataIndex);
                    bucket.lastIsVideo = true;
                    // fixDiaplayName runs only for the bucket's first row, so the DCIM check uses
                    // that row's path.
                    if (!bucket.hasFixDisplayName) {
                        bucket.fixDiaplayName();
                        if (bucket.isDcimPath) {
                            dicmBucket = bucket;
                        }
                    }
                }
            } while (loadTask != null && cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // Image rows reuse buckets created by the video pass, so a folder holding 3 videos and 2
        // images ends with count 5 and its last fields taken from an image.
        projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            do {
                int bucketId = cursor.getInt(bucketIdIndex);
                String name = cursor.getString(nameIndex);
                if (!IMedia.kIgnoreBucketName.equalsIgnoreCase(name)) {
                    Bucket bucket = mapBuckets.get(bucketId);
                    if (bucket == null) {
                        bucket = new Bucket();
                        bucket.bucketId = bucketId;
                        bucket.displayName = cursor.getString(nameIndex);
                        mapBuckets.put(bucketId, bucket);
                        buckets.add(bucket);
                    }
                    bucket.count++;
                    bucket.lastMediaId = cursor.getInt(idIndex);
                    bucket.lastMediaPath = cursor.getString(dataIndex);
                    bucket.lastIsVideo = false;
                    if (!bucket.hasFixDisplayName) {
                        bucket.fixDiaplayName();
                        if (bucket.isDcimPath) {
                            dicmBucket = bucket;
                        }
                    }
                }
            } while (loadTask != null && cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Runs on the main thread from onPostExecute; put replaces any album already stored for the
     * same bucket id.
     */
    private void initPhotoAblums() {
        for (int i = 0; i < buckets.size(); ++i) {
            ViewPhotoAlbum a = new ViewPhotoAlbum();
            photoAlbums.put(buckets.get(i).bucketId, a);
        }
    }

    /**
     * Recycles each bucket's cached bitmap that has not been recycled yet and drops the reference.
     */
    private void clearBmps() {
        if (buckets != null) {
            for (Bucket b : buckets) {
                if (b.lastMediaBmp != null && !b.lastMediaBmp.isRecycled()) {
                    b.lastMediaBmp.recycle();
                    b.lastMediaBmp = null;
                }
            }
            dicmBucket = null;
        }
    }

    /**
     * Nulls loadTask before taking the lock, so a running scan leaves its loop after the current
     * row and releases the lock instead of finishing the full cursor.
     */
    public void clear() {
        loadTask = null;
        synchronized (BucketLoadTask.class) {
            clearBmps();
            buckets.clear();
            photoAlbums.clear();
            mapBuckets.clear();
            dicmBucket = null;
        }
    }
}
