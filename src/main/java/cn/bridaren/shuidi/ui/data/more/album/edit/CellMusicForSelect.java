/*
 * Shows one music track in a selectable list row: a title, a check flag drawn with one of two
 * radio drawables, and a percent label that is visible only while the bound AlbumMusic is
 * downloading. setMusic binds a track and moves the download-listener registration from the
 * previous track to the new one. downloadMusic starts a download and registers this cell, and the
 * two listener callbacks then update or hide the label. close drops the registration, and
 * setFirstItem insets the divider for the first row.
 */
package cn.bridaren.shuidi.ui.data.more.album.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.album.AlbumMusic;

/**
 * List cell for choosing an album music track; shows a check flag and, while its track downloads,
 * a percent label fed by AlbumMusic listener callbacks.
 */
public class CellMusicForSelect extends LinearLayout implements Checkable, AlbumMusic.DownloadListener{
	private TextView titleView;
	private View flagView;
	private TextView percentView;

	@Override
	public void onAlbumMusicDownloadFinish(boolean res) {
		// The label is hidden whether the download succeeded or failed.
		setPercentVisible(false);
	}
	
	/**
	 * Null until setMusic is called; downloadMusic reads it without a null check, so setMusic must
	 * come first.
	 */
	public AlbumMusic musicTask;
	private boolean checked = false;
	
	public CellMusicForSelect(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_cell_music_for_select, this, true);
		sideSpace = getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
		titleView = (TextView)findViewById(R.id.textMusicName);
		flagView = findViewById(R.id.flagMusicChecked);
		dividerView = findViewById(R.id.divider);
		percentView = (TextView)findViewById(R.id.percent);
		this.setBackgroundResource(R.drawable.bn_jump_selector);
	}
	
	private void setPercentVisible(boolean visible) {
		if (visible) {
			percentView.setVisibility(VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the label's space, so the title does not shift when
			// a download starts or ends.
			percentView.setVisibility(INVISIBLE);
		}
	}
	
	/**
	 * Without this the track keeps this cell as a listener and keeps writing progress into it
	 * after the row is no longer in use.
	 */
	public void close() {
		if (musicTask != null) {
			musicTask.unregisterDownloadListener(this);
		}
	}
	
	@Override
	public void onAlbumMusicDownloadProgressUpdate(int totalSize, int sentSize) {
		// Integer math with the multiply done first, so 512 of 2048 bytes gives 51200 / 2048 = 25,
		// shown as "25%".
		percentView.setText((sentSize * 100 / totalSize) + "%");
	}
	
	public void downloadMusic() {
		// A track that is already downloading is left alone, so a second tap neither restarts it
		// nor registers this cell twice.
		if (!musicTask.isDownloading()) {
			musicTask.download();
			musicTask.registerDownloadListener(this);
			setPercentVisible(true);
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}
	
	@Override
	public void toggle() {
		setChecked(!isChecked());
	}

	private View dividerView;
	private int sideSpace;
	/**
	 * Starts true to match the divider margins as inflated, so a first call with true changes
	 * nothing.
	 */
	private boolean firstItem = true;
	
	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		if (checked) {
			flagView.setBackgroundResource(R.drawable.radio_select);
		} else {
			flagView.setBackgroundResource(R.drawable.radio_not_select);
		}
	}
	
	public void setFirstItem(boolean isFirst) {
		// Skips the layout update when the state is unchanged, which is the usual case when rows
		// are rebound.
		if (firstItem == isFirst) {
			return;
		}
		
		firstItem = isFirst;
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
		if (firstItem) {
			lp.leftMargin=sideSpace;
			lp.rightMargin=sideSpace;
		} else {
			lp.leftMargin=0;
			lp.rightMargin=0;
		}
		dividerView.setLayoutParams(lp);
	}
	
	/**
	 * Supports rebinding a reused cell: the old track stops reporting to it, and the label is
	 * shown only if the new track is already mid-download.
	 */
	public void setMusic(AlbumMusic newTask) {
		if (musicTask != null) {
			musicTask.unregisterDownloadListener(this);
		}
		this.musicTask = newTask;
		if (newTask.isDownloading()) {
			newTask.registerDownloadListener(this);
			setPercentVisible(true);
		} else {
			setPercentVisible(false);
		}
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
}
