package cn.bridaren.openutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;

/**
 * Base screen for editing a share; it reads the pending share data from the OpenUtils singleton,
 * so OpenUtils.init must run first.
 */
abstract public class ActivityShareEdit extends Activity implements OpenUtils.ResultCallback{

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	protected void finishEdit(){
		OpenUtils.getInstance().finishShareEdit(this);
	}
	
	protected void startShare(String title, String text){
		OpenUtils.getInstance().startShare(title, text,this);
	}

	protected String getShareTitle() {
		return OpenUtils.getInstance().getShareTitle();
	}

	protected OpenUtils.PlatformType getPlatformType() {
		return OpenUtils.getInstance().getPlatformType();
	}

	protected String getShareText() {
		return OpenUtils.getInstance().getShareText();
	}

	protected Bitmap getShareImage(){
		return OpenUtils.getInstance().getShareImage();
	}

	protected String getPlatformName(){
		return OpenUtils.getInstance().getPlatformName();
	}

	protected Bundle getExtras(){
		return OpenUtils.getInstance().getExtras();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through finishEdit so the pending result callback is cleared along with
		// closing the screen.
		finishEdit();
	}
	
	@Override
	protected void onDestroy(){
		// Recycles the shared bitmap when the editor closes, so getShareImage returns null
		// afterwards.
		OpenUtils.getInstance().recycleImage();
		super.onDestroy();
	}
}
