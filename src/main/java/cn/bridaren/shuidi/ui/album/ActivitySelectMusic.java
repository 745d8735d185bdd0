/*
 * Lists background music tracks, previews the tapped one on a looping MediaPlayer and returns the
 * pick. In return mode (is_slect_return true) the chosen id goes back to the caller as
 * selected_music_id. Otherwise it is stored on the shared AlbumCreator and the flow continues to
 * ActivityCreateInputName. Tracks that need downloading are fetched first, and the update callback
 * then starts playback unless the screen is paused. OK results from the name step and the import
 * screen are passed up, so the whole chain closes together.
 */
package cn.bridaren.shuidi.ui.album;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.business.album.AlbumCreator;
import cn.bridaren.shuidi.business.album.MusicListener;
import cn.bridaren.shuidi.business.album.MusicRepository;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.model.music.MusicItem;
import cn.bridaren.shuidi.model.music.MusicListCallback;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ActivitySelectMusic extends BaseActivity implements OnClickListener, OnItemClickListener, MusicListener,
		MusicListCallback {

	private SDNavigationBar navBar;
	private ListView musicList;

	/**
	 * Repository shared through ShuiDi; onCreate registers this activity as its listener and loads
	 * the list, which onMusicListLoaded turns into the adapter.
	 */
	MusicRepository musicRepository;

	private AlbumCreator albumCreator;
	private MediaPlayer player;
	private MusicListAdapter musicAdapter;

	ArrayList musicItems;
	/**
	 * The currently chosen track. This activity is added as its listener when a download is
	 * started, and removed on each reselection and in onDestroy.
	 */
	MusicItem selectedMusic;
	MusicItemView selectedView = null;

	private boolean returnMode = false;
	/**
	 * Set in onPause so that an update arriving while in the background does not start audio.
	 */
	private boolean paused = false;

	private void bindViews() {
		musicList = (ListView) findViewById(R.id.activity_select_music_list);
		navBar = (SDNavigationBar) findViewById(R.id.navigationBar);
	}

	private void updateTitle() {

		if (returnMode)
			((Button) navBar.getRightBn()).setText(R.string.ok);
	}

	private void bindListeners() {
		navBar.getLeftBn().setOnClickListener(this);
		navBar.getRightBn().setOnClickListener(this);
		findViewById(R.id.activity_slect_music_add_music).setOnClickListener(this);
		musicList.setOnItemClickListener(this);
	}

	@Override
	public void onLoadProgress(int progress, int speed) {
	}

	public void playFile(File f) {
		// A playing player is stopped and reset so that setDataSource runs from the idle state.
		if (player.isPlaying()) {
			player.stop();
			player.reset();
		}
		player.setLooping(true);
		try {
			player.setDataSource(f.getAbsolutePath());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Failures are only logged; start() is called only if preparation succeeded.
		boolean prepared = false;
		try {
			player.prepare();
			prepared = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reset on failure returns the player to idle, so the next call can set a new data source.
		if (prepared)
			player.start();
		else
			player.reset();
	}

	@Override
	public void onMusicListLoaded(boolean ok, String message) {
		// A new adapter is built and attached whenever the list loads, whether or not ok is true.
		musicAdapter = new MusicListAdapter(this);
		musicList.setAdapter(musicAdapter);
	}

	@Override
	public void onMusicListUpdated(boolean ok, String message) {
		// Plays the selected track's file unless paused; onItemClick sets selectedMusic before it
		// starts any download.
		if (!paused)
			playFile(selectedMusic.getFile());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 28 is the name step: OK there means the album was created, so this screen closes
		// with OK too. Request 29 is the import screen, whose OK intent is forwarded unchanged as
		// this screen's result.
		if (requestCode == 28) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else {
			if (29 == requestCode) {
				if (resultCode == RESULT_OK) {
					setResult(resultCode, data);
					finish();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigationBnLeft:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.navigationBnRight:
			// Confirming with nothing selected shows a toast and stays on the screen.
			if (selectedMusic == null) {
				Toast.makeText(this, "请选择一个背景音乐吧~", Toast.LENGTH_SHORT).show();
				break;
			}
			// done selection
			if (returnMode) {
				Intent intent = new Intent();
				intent.putExtra("selected_music_id", selectedMusic.id);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				albumCreator.setMusicId(selectedMusic.id);
				Intent intent = new Intent(this, ActivityCreateInputName.class);
				startActivityForResult(intent, 28);
			}
			break;
		case R.id.activity_slect_music_add_music: {
			// The import screen is launched with the same return-mode flag this screen received.
			Intent intent = new Intent(this, ActivityAlbumImportMusic.class);
			intent.putExtra("is_slect_return", returnMode);
			startActivityForResult(intent, 29);
		}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The repository is reset before this screen's listener is attached and the list is
		// loaded.
		ShuiDi.getInstance().getMusicRepository().reset();

		setContentView(R.layout.activity_select_music);

		// Defaults to creation mode. albumCreator is fetched only in that mode and stays null in
		// return mode, where the confirm branch does not touch it.
		returnMode = getIntent().getBooleanExtra("is_slect_return", false);
		if (!returnMode) {
			albumCreator = ShuiDi.getInstance().getAlbumManager().getAlbumCreator();
		}

		musicRepository = ShuiDi.getInstance().getMusicRepository();
		musicRepository.setListener(this);
		musicRepository.loadMusicList();

		player = new MediaPlayer();

		bindViews();
		updateTitle();
		bindListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Before the activity goes away, the player is stopped and released, the adapter is
		// released and the listener is removed from the selected track.
		player.stop();
		player.release();
		if (musicAdapter != null)
			musicAdapter.release();
		if (selectedMusic != null) {
			selectedMusic.removeListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Tapping the row that is already checked does nothing. Otherwise the check mark moves,
		// the old track's listener is dropped, and the new track is either downloaded (silencing
		// the current preview) or played straight from its file.
		if (view != selectedView) {
			// icon update
			if (selectedView != null)
				selectedView.setChecked(false);

			selectedView = (MusicItemView) view;
			selectedView.setChecked(true);

			// music download and play
			if (selectedMusic != null)
				selectedMusic.removeListener(this);
			// The position is mapped to an id and then to the item, while playFile below takes the
			// file directly by position.
			selectedMusic = musicRepository.getMusic(musicRepository.getMusicId(position));
			if (selectedMusic.needsDownload()) {

				if (player.isPlaying()) {
					player.stop();
					player.reset();
				}
				selectedMusic.addListener(this);
				selectedMusic.download();
			} else {
				playFile(musicRepository.getMusicFile(position));
			}
			// Refreshes the list so the rows reflect the new selection.
			musicAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		// Playback stops and resets on pause, and paused keeps onMusicListUpdated from restarting
		// it until onResume clears the flag; nothing here resumes playback on its own.
		paused = true;
		player.stop();
		player.reset();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		paused = false;
	}
}
