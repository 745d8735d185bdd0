/*
 * Collects the file paths of videos and images whose date-added falls strictly between the saved
 * last scan time and now, and hands them to a listener. The scan time is read from preferences at
 * construction and changed only by updateScanTime, which also saves it. sacn runs one background
 * ScanTask at a time. The task records the scan time when it is created and fills the shared
 * newMedias list. Back on the main thread it reports the list only if it is still the current
 * task, the scan time has not changed in the meantime, and at least one path was found.
 */
package cn.bridaren.shuidi.ui.album;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import cn.bridaren.shuidi.utils.SPUtils;

import java.util.ArrayList;

/**
 * Finds images and videos added to external storage since the last scan time
 * 
 */
public class MediaScanner {
	public interface ScanListener {
		void onNewMediaCountUpdate(ArrayList<String> newMedias);
	}

	private final Context context;
	/**
	 * Non-null while a scan is running; onPostExecute sets it back to null.
	 */
	private ScanTask _scanTask;
	/**
	 * Milliseconds since the epoch; doScan turns it into seconds.
	 */
	private long _lastResetTime;
	private ArrayList<String> newMedias;
	private ScanListener listener;

    public MediaScanner(Context context, ScanListener listener) {
        this.context = context;
        this.listener = listener;
        this._lastResetTime = SPUtils.getMediaScanT(context);
    }

	/**
	 * Starts a scan for newly added media unless one is already running
	 * 
	 */
	@SuppressLint("NewApi")
	public void sacn() {
		if (_scanTask == null) {
            _scanTask = new ScanTask();
			// Running on the thread pool executor keeps this scan from waiting behind other
			// AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				_scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				_scanTask.execute();
			}
		}
	}

	private void updateNewMediaCount() {
        // An empty result makes no callback.
        if(listener != null && newMedias != null && newMedias.size()>0) {
            listener.onNewMediaCountUpdate(newMedias);
        }
	}

	/**
	 * Calling this during a scan makes that scan's result be dropped, because the task's recorded
	 * time no longer matches.
	 */
	public void updateScanTime() {
		_lastResetTime = System.currentTimeMillis();
		SPUtils.setMediaScanT(context, _lastResetTime);
	}

	private class ScanTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Recorded when the task is created, so onPostExecute can tell whether updateScanTime ran
		 * during the scan.
		 */
		private final long lastResetTime = _lastResetTime;
		int mediaCount = 0;

		ScanTask() {
			// A new list replaces the old one, so a list handed to the listener earlier is left as
			// it was.
			newMedias = new ArrayList<String>();
			mediaCount = 0;
		}

		@Override
		protected Void doInBackground(Void... param) {
			try {
				// An exception ends the scan early, but paths already collected stay in newMedias
				// and are still reported.
				doScan();
			} catch (Exception e) {
			}
			return null;
		}

		private void doScan() {
            // DATE_ADDED is in seconds, so both bounds are converted; the strict comparisons skip
            // items added in exactly the boundary seconds.
            long min = lastResetTime / 1000;
			long max = System.currentTimeMillis() / 1000;
			ContentResolver cr = context.getContentResolver();

			String[] projection = new String[] { MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media._ID, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA,MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE };
			String selection = MediaStore.Video.Media.DATE_ADDED + " > " + min + " and " + MediaStore.Video.Media.DATE_ADDED + " < " + max;

			Cursor os = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
			// moveToFirst returns false on an empty result, which skips the loop.
			if (os != null && os.moveToFirst()) {
				os.getColumnIndex(MediaStore.Video.Media._ID);
				os.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
				// Only the DATA column, the file path, is read from each row.
				int col_path = os.getColumnIndex(MediaStore.Video.Media.DATA);
				os.getColumnIndex(MediaStore.Video.Media.DURATION);
				os.getColumnIndex(MediaStore.Video.Media.SIZE);
				os.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
				do {
                    newMedias.add(os.getString(col_path));
				} while (os.moveToNext());
			}
			if (os != null)
				os.close();

			// The image query repeats the video steps and appends to the same list, so videos come
			// before images.
			selection = MediaStore.Images.Media.DATE_ADDED + " > " + min + " and " + MediaStore.Images.Media.DATE_ADDED + " < " + max;
			projection = new String[] { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE };
			os = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
			if (os != null && os.moveToFirst()) {
				os.getColumnIndex(MediaStore.Images.Media._ID);
				os.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
				int col_path = os.getColumnIndex(MediaStore.Images.Media.DATA);
				os.getColumnIndex(MediaStore.Images.Media.SIZE);
				os.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				do {
                    newMedias.add(os.getString(col_path));
				} while (os.moveToNext());
			}
			if (os != null)
				os.close();
		}

		@Override
		protected void onPostExecute(Void v) {
			// Clearing the running task before reporting lets a listener start the next scan from
			// its callback.
			if (_scanTask == this) {
				_scanTask = null;

				if (lastResetTime == _lastResetTime) {
					updateNewMediaCount();
				}
			}
		}
	}
}
