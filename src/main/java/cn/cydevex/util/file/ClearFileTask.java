/*
 * Deletes, on a background thread, every file under a directory tree whose last-modified time is
 * older than a cutoff fixed at construction. Directories themselves are kept, even when emptied.
 */
package cn.cydevex.util.file;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import cn.cydevex.util.LogEx;
import cn.cydevex.util.StrUtil;

import java.io.File;

public class ClearFileTask extends AsyncTask<Void, Void, Void> {
	private final String m_path;
	private final long m_time_threshold;
	
	public ClearFileTask(String path, long cache_time_ms) {
		m_path = path;
		// Cutoff is taken when the task is built, not when it runs.
		m_time_threshold = System.currentTimeMillis() - cache_time_ms;
		LogEx.i("path: " + path + ", cache_time_ms: " + cache_time_ms + ", threshold: " + StrUtil.getDateTimeStr(m_time_threshold));
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		clearFile(new File(m_path));
		return null;
	}
	
	private void clearFile(File file) {
		// listFiles returns null for a non-directory or on an I/O error, ending this branch.
		File[] sub_files = file.listFiles();
		if (null == sub_files)
			return;
		
		for (File sub : sub_files) {
			if (sub.isDirectory()) {
				clearFile(sub);
			} else {
				long last_modify = sub.lastModified();
				LogEx.v("file: " + sub.getPath() + ", lastModified: " + StrUtil.getDateTimeStr(last_modify));
				if (last_modify < m_time_threshold) {
					LogEx.i("delete expire file: " + sub.getPath());
					sub.delete();
				}
			}
		}
	}
	
    /**
     * Runs on the shared thread pool from Honeycomb on.
     */
    @SuppressLint("NewApi")
	public void execute() {
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    	    super.execute();
    	else {
    	    super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    }
}
