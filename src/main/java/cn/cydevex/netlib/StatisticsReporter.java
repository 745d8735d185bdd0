/*
 * Collects device and app details into a JSON object and posts it to the public server as a
 * standalone PostTask that no manager tracks. start records a timestamp so that report can add the
 * whole seconds elapsed since then. Without a prior start, the t field is left out.
 */
package cn.cydevex.netlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import org.json.JSONObject;

public class StatisticsReporter {
	private long m_start_t;
	
	public void start() {
		m_start_t = System.currentTimeMillis();
	}
	
	public void report(Context ctx, String url, HttpEngine engine, JSONObject object) {
		// Any failure while filling fields is swallowed, so the post is still sent with whatever
		// fields were added before it.
		try {
			if(0 != m_start_t) {
				// Integer division: 2999 ms gives 1 second.
				object.put("t", (System.currentTimeMillis() - m_start_t)/1000);
			}
			object.put("model", Build.MODEL);
			object.put("sys_ver", Build.VERSION.RELEASE);
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			object.put("app_ver", info.versionName);
			WindowManager windowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			object.put("dw", display.getWidth());
			object.put("dh", display.getHeight());
		} catch(Exception ex) {
			
		}
		HttpTask http_task = new PostTask(url, engine, true, object, null);
		http_task.execute();
	}
}
