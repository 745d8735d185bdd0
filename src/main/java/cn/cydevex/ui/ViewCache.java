/*
 * Holds a static pool of released views, with one list per exact runtime class, created lazily by
 * clsList. Views that implement ViewClearable are cleared when released. dequeView returns the
 * most recently released view of a class, prepared if it implements ViewReuseAble, or null when
 * none is pooled. Nothing bounds the pool's size; releaseClassView and releaseCache empty it.
 */
package cn.cydevex.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.cydevex.ui.widget.ViewClearable;
import cn.cydevex.ui.widget.ViewReuseAble;

import java.util.HashMap;
import java.util.LinkedList;

public class ViewCache {
	private static HashMap<Class<?>, LinkedList<View> > cacheViews = null;
	
	public static void releaseAllChildView(ViewGroup vg) {
		int count = vg.getChildCount();
		// The count is read once; the loop only pools the children, and removeAllViews detaches
		// them afterwards.
		for(int i = 0; i != count; i++) {
			releaseView(vg.getChildAt(i));
		}
		vg.removeAllViews();
	}
	
	public static void releaseView(View v) {
		LinkedList<View> views = clsList(v.getClass());
		try {
			// Views that do not implement ViewClearable fail the cast and are pooled unchanged.
			ViewClearable vc = (ViewClearable)v;
			vc.clear();
		} catch (Exception ex) {
			
		}
		views.add(v);
	}
	
	public static void releaseClassView(Class<?> cls) {
		if(null != cacheViews) {
			LinkedList<View> views = cacheViews.get(cls);
			if(null == views || views.isEmpty()) return;
			views.clear();
		}
	}
	
	public static View dequeView(Class<?> cls, Context ctxContext) {
		LinkedList<View> views = clsList(cls);
		View v = null;
		if(!views.isEmpty()) {
			// Taking from the end makes each class's pool last-in, first-out.
			v = views.removeLast();
			try {
				ViewReuseAble vc = (ViewReuseAble)v;
				vc.prepareForReuse();
			} catch(Exception ex) {
				
			}
		}
		return v;
	}
	
	public static void releaseCache() {
		if(null != cacheViews) {
			cacheViews.clear();
			cacheViews = null;
		}
	}
	
	private static LinkedList<View> clsList(Class<?> cls) {
		if(null == cacheViews) {
			cacheViews = new HashMap<Class<?>, LinkedList<View> >();
		}
		LinkedList<View> views = cacheViews.get(cls);
		if(null == views) {
			views = new LinkedList<View>();
			cacheViews.put(cls, views);
		}
		return views;
	}
}
