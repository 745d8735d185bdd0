/*
 * Gives an editing screen access to the pending share held by OpenUtils and sends its actions back
 * there. Subclasses read the title, text, image, platform and extras through the getters, call
 * startShare to post, and call finishEdit to close.
 */
package cn.bridaren.openutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;

/**
 * Base screen for editing a share; it reads the pending share data from the OpenUtils singleton,
 * so OpenUtils.createInstance must run first.
 */
abstract public class ActivityShareEdit extends Activity implements OpenUtils.ResultCallback{

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	protected void finishEdit(){
		OpenUtils.instance().finishShareEdit(this);
	}
	
	protected void startShare(String title, String text){
		OpenUtils.instance().startShare(title, text,this);
	}

	protected String getShareTitle() {
		return OpenUtils.instance().getShareTitle();
	}

	protected OpenUtils.PlatformType getPlatformType() {
		return OpenUtils.instance().getPlatformType();
	}

	protected String getShareText() {
		return OpenUtils.instance().getShareText();
	}

	protected Bitmap getShareImage(){
		return OpenUtils.instance().getShareImage();
	}

	protected String getPlatformName(){
		return OpenUtils.instance().getPlatformName();
	}

	protected Bundle getExtras(){
		return OpenUtils.instance().getExtras();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through finishEdit, so the singleton drops its result callback as well as
		// closing the screen.
		finishEdit();
	}
	
	@Override
	protected void onDestroy(){
		// Releases the shared image when the editor goes away, so getShareImage returns null
		// afterwards.
		OpenUtils.instance().recycleImage();
		super.onDestroy();
	}
}
