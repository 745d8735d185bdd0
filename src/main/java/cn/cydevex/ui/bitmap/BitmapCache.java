/*
 * Shares decoded resource bitmaps by id. loadRes decodes each id once, stores the SDBitmap in a
 * map and returns it retained. The cache registers itself as each entry's recycle listener. Once
 * an entry's refCount is at or below zero, onRecycled recycles its pixels and drops it from the
 * map. One instance is created lazily and held in a static field until release() clears it.
 */
package cn.cydevex.ui.bitmap;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class BitmapCache implements SDBitmap.OnRecycleListener{
	public static BitmapCache sInstance;
	private HashMap<Integer,SDBitmap> resSDBitmapHashMap;
	
	private static String kTag = "bmpCache";
	public static BitmapCache instance(){
		if(sInstance == null){
			sInstance = new BitmapCache();
		}
		return sInstance;
	}
	/**
	 * Returns null until instance() has run, and again after release().
	 */
	public static BitmapCache getInstance() {return sInstance;}
	public static void release(){
		if(sInstance != null)
			sInstance = null;
	}
	private BitmapCache(){
		resSDBitmapHashMap = new HashMap<Integer, SDBitmap>();
	}
	public void printCacheBmp(){
	}
	/**
	 * A hit returns the stored entry. A miss decodes the resource with BitmapFactory and registers
	 * this cache as the recycle listener. Either way retain() is applied before returning, so each
	 * call takes one reference.
	 */
	public SDBitmap loadRes(Resources res,Integer resId){
		SDBitmap bit = resSDBitmapHashMap.get(resId);
		if(null == bit){
			bit = new SDBitmap(SDBitmap.Type.kRes);
			bit.bitmap = BitmapFactory.decodeResource(res, resId);
			bit.resId = resId;
			bit.setRecycleListener(this);
			resSDBitmapHashMap.put(resId, bit);
		}
		return bit.retain();		
	}
	/**
	 * Forgets every entry, so the next load of an id decodes it anew; bitmaps still held stay valid
	 * and are recycled when their last holder releases them.
	 */
	public void clear(){
		resSDBitmapHashMap.clear();
	}
	public Drawable loadDrawable(Resources res,Integer resId){
		return res.getDrawable(resId);
	}

	@Override
	public void onRecycled(SDBitmap bitmap) {
		if(bitmap.refCount <= 0){
            bitmap.bitmap.recycle();
			// The two-argument remove deletes only if the id still maps to this very object, so an
			// entry decoded again after clear() for the same id is kept.
			resSDBitmapHashMap.remove(bitmap.resId, bitmap);
		}		
	}
	
}
