/*
 * Lists audio files from the device's shared media store that are smaller than an
 * online-configured size limit. The user picks one while it previews on loop, and the pick is
 * registered as local album music before its id and title are returned. Loading runs on an
 * AsyncTask: loadMusic fills tmpMusics off the UI thread, and onPostExecute publishes the list to
 * musics for the adapter. currentIndex and checkedItem together track the selection: the index
 * survives row recycling, while checkedItem points at whichever row view currently shows it.
 */
package cn.bridaren.shuidi.ui.data.player.autoPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.album.IAlbumMusicManager;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.data.more.album.edit.CellMusicForSelect;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ActivityAlbumImportMusicLandscape extends ActivityClearDrawables
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * When the request with this code returns RESULT_OK, the result is passed up and this screen
	 * closes as well.
	 */
	private static final int kReqNextStep = 28;

	private NavigationBar navbar;
	private ListView listMusics;
	private IAlbumMusicManager musicMgr;
	private MusicAdapter adapter;

	private MediaPlayer musicPlayer;

	// music load
	private ArrayList<MusicInfo> tmpMusics;
	/**
	 * -1 means nothing has been picked yet; submit refuses to return until a row has been clicked.
	 */
	private int currentIndex = -1;
	private CellMusicForSelect checkedItem = null;
	private ArrayList<MusicInfo> musics = null;

	public static void open(Activity act, int reqCode) {
		Intent intent = new Intent(act, ActivityAlbumImportMusicLandscape.class);
		act.startActivityForResult(intent, reqCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tmpMusics = new ArrayList<MusicInfo>();
		musicMgr = ShuiDi.controller().getIAlbumMusicManager();
		setContentView(R.layout.activity_album_import_music);
		musicPlayer = new MediaPlayer();

		getViews();
		initViews();
		setListener();
		LoadMusicTask task = new LoadMusicTask();
		navbar.setTitle("加载中");
		// Uses the thread-pool executor where the API offers it; older releases fall back to
		// execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	@Override
	protected void onDestroy() {
		if (musicPlayer.isPlaying()) {
			musicPlayer.stop();
		}
		musicPlayer.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (musicPlayer.isPlaying()) {
			musicPlayer.stop();
		}
		// reset returns the player to idle so a later play can set a new data source.
		musicPlayer.reset();
		super.onPause();
	}

	/**
	 * Runs on the background thread and only appends to tmpMusics; the UI reads the list only
	 * after onPostExecute assigns it to musics. Rows come sorted by title key.
	 */
	private void loadMusic() {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME };

		Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Audio.Media.TITLE_KEY + "");
		int maxMusicSize = ShuiDi.controller().getIOnlineConfig()
				.maxMusicSize();
		if (cursor != null && cursor.moveToFirst()) {
			int colTitle = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			int colData = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
			cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
			cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
			do {
				MusicInfo info = new MusicInfo();
				info.title = cursor.getString(colTitle);
				info.path = cursor.getString(colData);
				// Size is compared in bytes and must be strictly below the limit: with a limit of
				// 5,000,000, a 4,900,000-byte file is kept and a 5,000,000-byte file is dropped. A
				// missing file reports length 0 and so passes.
				if (new File(info.path).length() < maxMusicSize) {
					tmpMusics.add(info);
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * A playing track is stopped and reset before the new one loads, and every failure path resets
	 * the player so the next click can reuse it.
	 */
	public void play(File file) {
		if (musicPlayer.isPlaying()) {
			musicPlayer.stop();
			musicPlayer.reset();
		}
		musicPlayer.setLooping(true);
		try {
			musicPlayer.setDataSource(file.getAbsolutePath());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			musicPlayer.reset();
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			musicPlayer.reset();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			musicPlayer.reset();
			return;
		}
		try {
			musicPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			musicPlayer.reset();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			musicPlayer.reset();
			return;
		}
		musicPlayer.start();
	}

	private class MusicInfo {
		String title;
		String path;
	}

	private class LoadMusicTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			loadMusic();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// getCount reports 0 until this assignment on the UI thread.
			musics = tmpMusics;
			adapter.notifyDataSetChanged();
			navbar.setTitle("选择手机音乐");
		}
	}

	private void getViews() {
		listMusics = (ListView) findViewById(R.id.listMusics);
		navbar = (NavigationBar) findViewById(R.id.navBar);
	}

	private void initViews() {
		adapter = new MusicAdapter();
		listMusics.setAdapter(adapter);
		navbar.setRightBn(0, getResources().getString(R.string.submit));
	}

	private void setListener() {
		navbar.getLeftBn().setOnClickListener(this);
		navbar.getRightBn().setOnClickListener(this);
		listMusics.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnNavbarLeft:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.bnNavbarRight:
			if (-1 == currentIndex) {
				Toast.makeText(this, "请选择一个背景音乐吧~", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The addLocalMusic return value is sent back as the selected music id, alongside the
			// title.
			MusicInfo info = musics.get(currentIndex);
			Intent data = new Intent();
			data.putExtra("selected_music_id",
					musicMgr.addLocalMusic(info.title, info.path));
			data.putExtra("selected_music_name", info.title);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == kReqNextStep) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private class MusicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return musics == null ? 0 : musics.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled, so checkedItem is cleared when it points at the reused view and is
		 * set again only if this row is the selected position; this keeps the check mark on the
		 * right cell.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellMusicForSelect view;

			if (convertView == null) {
				view = new CellMusicForSelect(ActivityAlbumImportMusicLandscape.this);
			} else {
				view = (CellMusicForSelect) convertView;
			}
			if (checkedItem == view) {
				checkedItem = null;
			}
			view.setTitle(musics.get(position).title);
			if (position == currentIndex) {
				view.setChecked(true);
				checkedItem = view;
			} else {
				view.setChecked(false);
			}
			view.setBackgroundColor(Color.WHITE);
			return view;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int postion,
			long arg3) {
		// Clicking the row that is already checked does nothing, so its preview does not restart.
		if (view != checkedItem) {
			if (checkedItem != null) {
				checkedItem.setChecked(false);
			}
			checkedItem = (CellMusicForSelect) view;
			checkedItem.setChecked(true);
			currentIndex = postion;
			play(new File(musics.get(currentIndex).path));
		}
	}
}
