package cn.bridaren.shuidi.ui.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.cydevex.ui.widget.ViewClearable;
import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.ActivityRoot;
import cn.bridaren.shuidi.ui.account.prepare.ActivityGestureLock;

import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;

/**
 * 自定义的 {@link Activity} 。
 * 
 * <p>它处理以下事务：<p/>
 * <ol>
 * <li>维护Activity的生命周期数据，如显示页面计时。</li>
 * <li>防止背景的滥用，导致内存的大量浪费。</li>
 * <ol/>
 */
public abstract class ActivityClearDrawables extends FragmentActivity {

	/**
	 * Every instance is added in onCreate and removed in onDestroy, so this set holds the
	 * activities created but not yet destroyed; closeAll uses it to close them all.
	 */
	private static HashSet<Activity> activeActivities = new HashSet<Activity>();

	/**
	 * Walks the tree depth-first, detaching background callbacks and emptying every group so
	 * drawables stop referencing the views; a null root is ignored.
	 */
	private void recycleViewTree(View v) {
		if (v == null) {
			return;
		}

		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}

		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
				recycleViewTree(((ViewGroup) v).getChildAt(i));
			}
			// Some ViewGroup subclasses, such as AdapterView, throw UnsupportedOperationException
			// from removeAllViews, so that failure is ignored and the walk goes on.
			try {
				((ViewGroup) v).removeAllViews();
			} catch (UnsupportedOperationException e) {
			}
		}

		// The cast fails for views that are not ViewClearable, and the catch swallows it, so only
		// ViewClearable views run clear().
		try {
			((ViewClearable) v).clear();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		Log.e("activity", "onCreate: ---------------"
				+ this.getClass().getSimpleName());
	}

	/**
	 * 拥有并且需要自己控制背景的页面可重载这个函数，返回true，背景将不会被处理
	 */
	protected boolean specialBg() {
		return false;
	}

	public void closeAll() {
		// Iterates over a clone because finish() can lead to onDestroy, which removes the activity
		// from the live set during iteration.
		@SuppressWarnings("unchecked")
		HashSet<Activity> as = (HashSet<Activity>) (activeActivities.clone());
		for (Activity a : as) {
			a.finish();
		}
		activeActivities.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		OpenUtils.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		activeActivities.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activeActivities.remove(this);
		View v = findViewById(R.id.rootView);
		recycleViewTree(v);
		System.gc();
		cn.cydevex.ui.bitmap.BitmapCache.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Log.v("activity", "onPause");
		// ActivityRoot does not refresh the unlock time when it pauses; every other screen does.
		if (!(this instanceof ActivityRoot)) {
			ActivityGestureLock.updateLastUnlockTime();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.v("activity", "onResume");

		// The lock screen itself and ActivityRoot never launch the gesture lock, so resuming the
		// lock screen cannot reopen it again.
		if (!(this instanceof ActivityGestureLock)) {
			if (!(this instanceof ActivityRoot)) {
				if (ActivityGestureLock.isLockEnabled()) {
					startActivity(new Intent(this, ActivityGestureLock.class));
				}
			}
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// Assumes every layout passed here contains R.id.rootView; without it, root is null and
		// this call fails unless the subclass returns true from specialBg.
		if (!specialBg()) {
			View root = findViewById(R.id.rootView);
			root.setBackgroundColor(getResources().getColor(R.color.bgGray));
		}
	}

}
