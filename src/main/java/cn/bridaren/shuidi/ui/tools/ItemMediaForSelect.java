/*
 * Square grid cell that shows a media thumbnail, with a check flag in its top-right corner, for
 * the media selection grid. setMedia clears the previous binding and sets the checked state. It
 * then loads the thumbnail path with Glide if the thumbnail decodes, or registers itself as a
 * download listener and starts a download, so that onFileDownloadFinish loads the image later.
 * Changes to the checked state redraw the flag through refreshCheckFlag, which does nothing while
 * the flag is hidden.
 */
package cn.bridaren.shuidi.ui.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.cydevex.ui.bitmap.BitmapCache;
import cn.cydevex.ui.widget.CheckFlagOwner;
import cn.cydevex.ui.widget.ViewClearable;
import cn.cydevex.ui.widget.SDImageView;
import cn.cydevex.ui.widget.SDSquareImageView;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ItemMediaForSelect extends FrameLayout implements Checkable, ViewClearable, CheckFlagOwner, IFile.FileDownloadListener {
	public MediaGroup group;
	public IMedia media;

	private boolean checked;
	private Context context;
	private SDImageView imageView;
	private SDImageView checkFlag;
	
	public ItemMediaForSelect(Context context) {
		super(context);
		this.context = context;
		this.imageView = new SDSquareImageView(context);		
		this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		this.addView(this.imageView, lp);

		this.checkFlag = new SDImageView(context);
		int size = getResources().getDimensionPixelSize(R.dimen.photo_check_flag_size);
		lp = new FrameLayout.LayoutParams(size, size);
		lp.gravity = Gravity.TOP|Gravity.RIGHT;
		int marginTpoRight = getResources().getDimensionPixelSize(R.dimen.select_media_flag_margin_top_right);
		lp.topMargin = marginTpoRight;
		lp.rightMargin = marginTpoRight;
		addView(this.checkFlag, lp);

		// Starting at true and toggling makes setChecked see a change to false, so
		// refreshCheckFlag draws the unchecked bitmap right away.
		this.checked = true;
		toggle();
	}

	@Override
	public void clear() {
		// Unregistering from the old thumbnail keeps a late download from loading the previous
		// item's image into this reused cell.
		if (this.media != null) {
			this.media.thumbnail().unregisterDownloadListener(this);
			this.media = null;
		}
		this.imageView.recycle();
	}

	@Override
	public void onFileDownloadFinish(IFile.FileType file, boolean success) {
		// On success the image is loaded with the same Glide options as in setMedia: centre crop,
		// the default placeholder, no memory cache, and a disk cache of the transformed result.
		if (success) {
			this.media.thumbnail().bitmap();
			Glide.with(context)
			.load(this.media.thumbnail().path())
			.centerCrop()
			.placeholder(R.mipmap.default_photo)
			.skipMemoryCache(true)
			.diskCacheStrategy(DiskCacheStrategy.RESULT)
			.into(this.imageView);
		}
	}

	@Override
	public void refreshCheckFlag() {
		// A hidden flag is not redrawn; showCheckFlag refreshes it when it is shown again.
		if (checkFlag.getVisibility() == View.VISIBLE) {
			if (checked) {
				checkFlag.setSdBitmap(BitmapCache.instance().loadRes(getResources(), R.drawable.select_normal_2x));
			} else {
				checkFlag.setSdBitmap(BitmapCache.instance().loadRes(getResources(), R.drawable.select_gray_2x));
			}
		}
	}

	public void hideCheckFlag() {
		checkFlag.setVisibility(GONE);
	}

	public void showCheckFlag() {
		checkFlag.setVisibility(VISIBLE);
		refreshCheckFlag();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		// The flag bitmap is reloaded only when the state actually changes.
		if (checked != this.checked) {
			this.checked = checked;
			refreshCheckFlag();
		}
	}

	public void setMedia(MediaGroup group, IMedia item, boolean checked) {
		clear();
		// A null item leaves the cell cleared, with no image and its checked state unchanged.
		if (item == null) return;
		setChecked(checked);
		this.group = group;
		this.media = item;
		
		// A null decode means the thumbnail is not local yet, so the view waits for onFileDownloadFinish
		// before loading it.
		if (item.thumbnail().bitmap() == null) {
			item.thumbnail().registerDownloadListener(this);
			item.thumbnail().download();
		} else {
			Glide.with(context)
			.load(item.thumbnail().path())
			.centerCrop()
			.placeholder(R.mipmap.default_photo)
			.skipMemoryCache(true)
			.diskCacheStrategy(DiskCacheStrategy.RESULT)
			.into(this.imageView);
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
