/*
 * Adds a no-argument execute() that runs tasks serially before Honeycomb and on the shared thread
 * pool from Honeycomb on.
 */
package cn.cydevex.util;

import android.os.AsyncTask;
import android.os.Build;

public abstract class SimpleAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	public void execute() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			super.execute();
		else
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
