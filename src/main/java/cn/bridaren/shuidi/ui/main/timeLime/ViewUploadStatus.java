/*
 * Displays the upload manager's current state: a thumbnail of the media being uploaded, an on/off
 * switch, a progress bar or a status text, and a title line. The constructor fetches the manager
 * from ShuiDi.controller(), registers this view as its MediaUploadListener and runs
 * onMediaUploadStateUpdate once, so the view starts in sync. From then on, the manager's callbacks
 * refresh the widgets and the switch starts or stops uploading. clear() detaches the listener, and
 * the userSet flag keeps switch changes made by the code from being sent back to the manager.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cydevex.ui.UiUtil;
import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.ViewClearable;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.IUploadManager;
import cn.bridaren.shuidi.background.data.media.IMedia;

public class ViewUploadStatus extends LinearLayout implements CompoundButton.OnCheckedChangeListener, IUploadManager.MediaUploadListener, ViewClearable {
	private TextView textUploadTitle;
	private TextView textUploadStatus;
	private ImageView imageUploding;
	private CheckBox bnUpload;
	private ProgressBar progressbar;
	
	/**
	 * Set from getMeasuredHeight() right after UiUtil.measureView(this) in initViews.
	 */
	private int height;//界面高度
	
	private IUploadManager uploadMgr;
	
	public ViewUploadStatus(Context context) {
		super(context);
		LayoutInflater layoutInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_uploading, this, true);
		
		// The manager must be assigned before setListener and the first state update, because both
		// call it.
		uploadMgr = ShuiDi.controller().getIUploadManager();
		getViews();
		initViews();
		setListener();
		
		onMediaUploadStateUpdate();
	}
	
	private void getViews(){
		imageUploding = (ImageView) findViewById(R.id.imgUploding);
		textUploadStatus = (TextView) findViewById(R.id.textUploadStatus);
		textUploadTitle = (TextView) findViewById(R.id.textUploadTitle);
		bnUpload = (CheckBox) findViewById(R.id.bnUploadSwitch);
		progressbar = (ProgressBar) findViewById(R.id.progressUpoad);
	}
	
	private void initViews(){
		// With a maximum of 100, the value from uploadMgr.progress() fills the bar as a
		// percentage, e.g. 42 fills 42 percent.
		progressbar.setMax(100);
		
		UiUtil.measureView(this);
		height = getMeasuredHeight();
	}
	
	private void setListener(){
		bnUpload.setOnCheckedChangeListener(this);
		uploadMgr.setMediaUploadListener(this);
	}
	
	@Override
	public void clear() {
		// Clearing the listener stops the manager from calling back into a view that is being
		// discarded.
		if (uploadMgr != null) {
			uploadMgr.setMediaUploadListener(null);
		}
	}

	/**
	 * True only while onMediaUploadStateUpdate sets the switch itself; without it, mirroring the
	 * state with setChecked(true) would trigger onCheckedChanged and call startUpload again.
	 */
	private boolean userSet = false; 
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(!userSet) {
			if (isChecked) {
				uploadMgr.startUpload();
			} else {
				uploadMgr.stopUpload();
			}
		}
	}

	private IMedia currentMedia;
	private SDBitmap bitmap;
	@Override
	public void onMediaUploadStateUpdate() {
		// When no media is being uploaded, nothing changes and the widgets keep their last state.
		final IMedia media = uploadMgr.currentUploadMedia();
		if (media != null) {
			// Compared by reference, so the thumbnail is reloaded only for a different media
			// object; the old SDBitmap is released before the new one replaces it.
			if (media != currentMedia) {
				if (bitmap != null) {
					bitmap.release();
					bitmap = null;
				}
				currentMedia = media;
				bitmap = currentMedia.thumbnail().bitmap();
				imageUploding.setImageBitmap(bitmap.bitmap());
			}
			userSet = true;
			bnUpload.setChecked(uploadMgr.isUploading());
			userSet = false;
			// INVISIBLE rather than GONE keeps both widgets' space, so the progress bar and the
			// status text swap in place without a layout shift.
			if(uploadMgr.isUploading()){
				progressbar.setVisibility(View.VISIBLE);
				progressbar.setProgress(uploadMgr.progress());
				textUploadStatus.setVisibility(View.INVISIBLE);
			} else{
				progressbar.setVisibility(View.INVISIBLE);
				textUploadStatus.setVisibility(View.VISIBLE);
			} 
			textUploadTitle.setText(uploadMgr.needUploadMediaStatus());
			textUploadStatus.setText(uploadMgr.uploadStatus());
		} 
	}

	@Override
	public void onMediaUploadProgressUpdate() {
		// Progress callbacks update only the bar; the visibility and texts change through
		// onMediaUploadStateUpdate.
		progressbar.setProgress(uploadMgr.progress());
	}
	
}
