/*
 * Shows one media thumbnail with a remove button inside a moment frame. setPhoto binds an IMedia
 * and shows its cached thumbnail bitmap. If none is cached yet, it registers for the thumbnail
 * download and fills the image when the download finishes. Touches on the image go through a
 * GestureDetector: a show-press starts a photo drag in the owning frame, and the remove button
 * asks the same frame to remove this tile.
 */
package cn.bridaren.shuidi.ui.data.more.album.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.media.IMedia;

/**
 * A photo tile inside a moment frame; taps and presses are passed up to the owning ViewMomentInEdit.
 */
public class ViewPhotoInMomentInEdit extends FrameLayout implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, IFile.FileDownloadListener {
	private IMedia photo;
	private ImageView photoImage;
	/**
	 * Owned by this tile and released when another photo is bound.
	 */
	private SDBitmap bitmap;
	private ViewMomentInEdit getMomentView() {
		// Depends on the layout nesting: the ViewMomentInEdit is exactly five parents up.
		return (ViewMomentInEdit)getParent().getParent().getParent().getParent().getParent();
	}
	
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_album_moment_photo_in_edit, this, true);
		photoImage = (ImageView)findViewById(R.id.imgAlbumMomentPhoto);
		findViewById(R.id.bnRemove).setOnClickListener(this);
		photoImage.setOnTouchListener(this);
		gestureDetector = new GestureDetector(context, this, null);
		// With long press off, onShowPress is the only callback here that starts a drag.
		gestureDetector.setIsLongpressEnabled(false);
	}
	
	public ViewPhotoInMomentInEdit(Context context)
	{
		super(context);
		init(context);
	}
	
	public ViewPhotoInMomentInEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		init(context);
	}

	public ViewPhotoInMomentInEdit(Context context, AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	
	@Override
	public void onFileDownloadFinish(IFile.FileType fileType, boolean isSucess) {
		// Fills the image only when a photo is still bound and no bitmap has been set since.
		if (isSucess && photo != null && bitmap == null) {
			SDBitmap loaded = photo.thumbnail().bitmap();
			if (loaded != null) {
				bitmap = loaded;
				photoImage.setImageBitmap(bitmap.getBitmap());
			}
		}
	}
	
	public ImageView getImgPhotoView() {
		return this.photoImage;
	}
	
	public IMedia getPhoto() {
		return this.photo;
	}
	
	public void setPhoto (IMedia photo) {
		this.photo = photo;
		// Releases the old bitmap before rebinding so a reused tile does not hold the previous
		// thumbnail.
		if (bitmap != null) {
			bitmap.release();
			bitmap = null;
		}
		if (photo == null) {
			photoImage.setImageBitmap(null);
		} else {
		    bitmap = photo.thumbnail().bitmap();
			if (bitmap != null) {
			    photoImage.setImageBitmap(bitmap.getBitmap());
			} else {
			    // When the thumbnail is not cached yet, the tile registers for onFileReady;
			    // download() is called after the listener is added so that readiness is reported to
			    // it.
			    photo.thumbnail().registerDownloadListener(this);
			    photo.thumbnail().download();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bnRemove) {
			getMomentView().removePhoto(this);
		}
	}

	private GestureDetector gestureDetector;


	@Override
	public boolean onDown(MotionEvent ev) {
		if (ev.getActionIndex() != 0) 
		{
			Log.v("ViewPhotoInMomentInEdit","no first point");
			return false;
		}
		// Returning true makes onTouch consume the down event, so the image keeps receiving the
		// gesture's later events.
		return true;
	} 

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	
	
	@Override
	public void onLongPress(MotionEvent ev) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float xDis,
			float yDis) {
		// Only logs; scroll movement during a drag is handled by ViewMomentContainer through its
		// intercept path.
		Log.v("ViewPhotoInMomentInEdit", "onScroll dx:" + xDis + "dy:" + yDis);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// Fires when a press stays down briefly without moving, which starts the drag of this
		// tile.
		getMomentView().beginMovePhoto(this, e);
	}
	

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
