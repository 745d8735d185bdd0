/*
 * Media-selection step of album creation: it reuses the Shuidi media picker and overrides what
 * happens on confirm. A non-empty selection is copied into the shared AlbumCreator in selection
 * order, and music selection opens with request 28. RESULT_OK from that step closes this screen as
 * well.
 */
package cn.bridaren.shuidi.ui.album;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.bridaren.shuidi.logic.album.AlbumCreator;
import cn.bridaren.shuidi.logic.media.MediaItem;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.ui.basic.ActivitySelectMediaFromShuidi;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class ActivityAlbumSelectMedia extends ActivitySelectMediaFromShuidi {
	private AlbumCreator albumStore;

	@Override
	protected void returnSelection() {
		// An empty selection only shows a toast and stays open.
		if (selectedMedia.isEmpty()) {
			Toast.makeText(this, "一张照片都没有 做不了影集呢！！", Toast.LENGTH_SHORT)
					.show();
		} else {
			ArrayList<MediaItem> items = new ArrayList<MediaItem>();
			// selectedMedia is treated as a LinkedHashSet, so the list keeps the order in which
			// items were picked.
			for (MediaItem item : (LinkedHashSet<MediaItem>) selectedMedia) {
				items.add(item);
			}
			albumStore.setMediaList(items);
			startActivityForResult(new Intent(this, ActivitySelectMusic.class),
					28);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 28) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The creator is fetched after super.onCreate. It is the shared instance that
		// ActivityAlbumList reset before opening this screen.
		albumStore = ShuiDi.getInstance().getAlbumSource().getAlbumCreator();
	}
}
