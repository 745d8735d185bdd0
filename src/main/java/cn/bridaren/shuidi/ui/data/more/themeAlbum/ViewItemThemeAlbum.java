/*
 * Displays one theme album as a cover image with its name, or as the entry for creating a new
 * album, and can be marked as checked. A thumbnail bitmap that is already loaded is shown
 * directly. Otherwise a default image is shown while the thumbnail downloads, and this view,
 * registered as listener, swaps in the result. clear drops that registration and releases the held
 * bitmap, and setAsAdd and setThumbnail call it before showing anything new.
 */
package cn.bridaren.shuidi.ui.data.more.themeAlbum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.ViewClearable;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbum;
import cn.bridaren.shuidi.ui.config.GloalViewConfig;

public class ViewItemThemeAlbum extends FrameLayout implements IFile.FileDownloadListener, Checkable, ViewClearable {
	public TextView textView;  
	public ImageView imgCover;
	private View checkedFlag;

	private ThemeAlbum album;
	private IThumbnail thumbnail;
	private SDBitmap bitmap;


	public ViewItemThemeAlbum(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_item_theme_album, this, true);
		textView = (TextView)findViewById(R.id.textAlbumName);
		imgCover = (ImageView) findViewById(R.id.imgAlbumCover);
		checkedFlag = findViewById(R.id.imgCheckedFlag);
	}

	public void setAsAdd() {
		clear();
		imgCover.setImageResource(R.drawable.img_create_album);
		album = null;
		textView.setText("新建主题相册");
	}

	@Override
	public void clear() {
		if (thumbnail != null) {
			thumbnail.unregisterDownloadListener(this);
			thumbnail = null;
		}
		if (bitmap != null) {
			bitmap.release();
			bitmap = null;
		}
	}

	private void setThumbnail(IThumbnail thumbnail) {
		clear();
		this.thumbnail = thumbnail;
		if (thumbnail == null) {
			imgCover.setImageBitmap(GloalViewConfig.defaultPhotoThumbnail());
		} else {
			bitmap = thumbnail.bitmap();
			// Bitmap not loaded yet: the listener is registered before download starts so the
			// finish callback reaches this view.
			if (bitmap == null) {
				thumbnail.registerDownloadListener(this);
				imgCover.setImageBitmap(GloalViewConfig.defaultPhotoThumbnail());
				thumbnail.download();
			} else {
				imgCover.setImageBitmap(bitmap.bitmap());
			}
		}
		
	}

	public void setAlbum(ThemeAlbum album) {
		this.album = album;
		// A null album is stored, but the name and cover already shown stay as they are.
		if (album != null) {
			textView.setText(album.getName());
			setThumbnail(album.getCover());
		}
	}

	@Override
	public void onFileDownloadFinish(IFile.FileType type, boolean succ) {
		// On failure the default image stays; on success the bitmap is read again from the
		// thumbnail kept since registration.
		if (succ) {
			bitmap = thumbnail.bitmap();
			imgCover.setImageBitmap(bitmap.bitmap());
		}
	}

	@Override
	public void setChecked(boolean ck) {
		if (ck) {
			checkedFlag.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the flag's space in the layout; the checked state exists only as
			// this visibility, which isChecked reads back.
			checkedFlag.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean isChecked() {
		return checkedFlag.getVisibility() == View.VISIBLE;
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());	
	}

	public ThemeAlbum getAlbum(){
		return album;
	}
}
