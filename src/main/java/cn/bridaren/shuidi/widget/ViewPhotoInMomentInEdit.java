/*
 * A photo tile in a moment row: shows a thumbnail for a media id, offers a remove button, and
 * turns a held press on the image into a photo drag. Both actions go to the owning
 * ViewMomentInEdit, found by walking up the parent chain, which removes the photo or starts the
 * move through its container. All three constructors share commonInit, so the inflated layout and
 * listeners are the same however the tile is made.
 */
package cn.bridaren.shuidi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.utils.FrescoUtils;

public class ViewPhotoInMomentInEdit extends FrameLayout implements
		View.OnClickListener, View.OnTouchListener,
		GestureDetector.OnGestureListener {
	private static final String TAG = "ViewPhotoInMomentInEdit";
	private SDImageView imgPhoto;
	/**
	 * Media id shown here; null for an empty tile.
	 */
	private Long photo;
	private GestureDetector gestureDetector;
	private Context context;

	public ImageView getImgPhotoView() {
		return imgPhoto;
	}

	public ViewPhotoInMomentInEdit(Context context) {
		super(context);
		this.context = context;
		commonInit(context);
	}

	public ViewPhotoInMomentInEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		commonInit(context);
	}

	public ViewPhotoInMomentInEdit(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		commonInit(context);
	}

	private void commonInit(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_album_moment_photo_in_edit,
				this, true);
		imgPhoto = (SDImageView) findViewById(R.id.imgAlbumMomentPhoto);
		// The remove button and image touch are wired here, so every constructor gets them.
		findViewById(R.id.bnRemove).setOnClickListener(this);
		imgPhoto.setOnTouchListener(this);

		gestureDetector = new GestureDetector(context, this, null);
		// Long press is off, so a held press reaches onShowPress, which starts the photo drag.
		gestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * Builds a thumbnail URL from the id and loads it, keyed by the id as a string; null only
	 * clears the stored id and leaves the current image in place.
	 */
	public void setPhoto(Long photo) {
		this.photo = photo;
		if (photo != null) {
			String imageUrl = DownloadUrl.getThumbUrl(true, photo.longValue());
			FrescoUtils.setImageURI(context, imgPhoto, imageUrl, String.valueOf(photo));
		}
	}

	public Long getPhoto() {
		return photo;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bnRemove) {
			getMomentView().removePhoto(this);
		}
	}

	private ViewMomentInEdit getMomentView() {
		// the owning moment view sits five levels up the hierarchy
		ViewParent p1 = getParent();
		ViewParent p2 = p1.getParent();
		ViewParent p3 = p2.getParent();
		ViewParent p4 = p3.getParent();
		ViewParent p5 = p4.getParent();
		// The cast throws if the tile's nesting inside the moment layout changes depth.
		return (ViewMomentInEdit) p5;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Accepts the press only when the action index is 0; false makes the detector report the
		// event as not handled.
		return e.getActionIndex() == 0;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// A brief held press starts moving this photo through the owning row.
		getMomentView().beginMovePhoto(this, e);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
