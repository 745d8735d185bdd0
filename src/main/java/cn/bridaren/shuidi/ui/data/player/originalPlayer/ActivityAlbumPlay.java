/*
 * Plays an album full screen through a Player that draws onto the container's surface, with
 * overlay controls to mute, pause and stop. start2 hands the album over in a static field, and
 * onCreate takes it exactly once. The views are looked up, then the player is created, then the
 * listeners are bound; bindListeners needs the player, so this order must hold. Playback starts
 * when the surface is created. Status callbacks either toggle the loading view or show an error.
 * The end of play, the stop button, or leaving the foreground each release the player and finish
 * the activity.
 */
package cn.bridaren.shuidi.ui.data.player.originalPlayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.album.IAlbum;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.album.PlayerFrameLayout;
import cn.bridaren.shuidi.ui.widget.viewpager.LoadingView;

public class ActivityAlbumPlay extends ActivityClearDrawables implements
		SurfaceHolder.Callback, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		Player.PlayStatusListener, Player.PlayEndListener {
	private CheckBox voiceCheckBox, pauseCheckBox;
	private View stopView;
	private FrameLayout controlView;
	private LoadingView loadingView;
	private PlayerFrameLayout playerContainer;
	private IAlbum album;
	private Player player;

	/**
	 * Holds the album between start2 and onCreate. onCreate clears it, so a launch that did not go
	 * through start2 finishes at once instead of replaying an earlier album.
	 */
	private static IAlbum pendingAlbum;

	public static void start2(Context context, IAlbum album) {
		Intent intent = new Intent(context, ActivityAlbumPlay.class);
		// If start2 is called twice before the new activity's onCreate runs, the second album
		// replaces the first.
		pendingAlbum = album;
		context.startActivity(intent);
	}

	private void initViews() {
		playerContainer = (PlayerFrameLayout) findViewById(R.id.viewPlayContainer);
		voiceCheckBox = (CheckBox) findViewById(R.id.bnSwitchVoice);
		pauseCheckBox = (CheckBox) findViewById(R.id.bnPausePlay);
		stopView = findViewById(R.id.bnStop);
		loadingView = (LoadingView) findViewById(R.id.viewLoading);
		controlView = (FrameLayout) findViewById(R.id.control_view);
	}

	/**
	 * Must run after initPlayer, because player is null until then.
	 */
	private void bindListeners() {
		stopView.setOnClickListener(this);
		voiceCheckBox.setOnCheckedChangeListener(this);
		pauseCheckBox.setOnCheckedChangeListener(this);
		playerContainer.setOnClickListener(this);
		player.setPlayEndListener(this);
		player.setStatusListener(this);
	}

	private void initPlayer() {
		// Registers this activity for surface events; surfaceCreated later resets and starts the
		// player built on the next line.
		playerContainer.surfaceView.getHolder().addCallback(this);
		player = new Player(this, playerContainer.surfaceView.getHolder(), album);
	}

	/**
	 * 显示播放控制view
	 */
	private void showControls() {
		controlView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏播放控制view
	 */
	private void hideControls() {
		controlView.setVisibility(View.INVISIBLE);
	}

	/*--- implements PlayStatusListener ----*/
	@Override
	public void onStatus(boolean downloading, String error) {
		// 只是在加载才显示"加载中"。其它时候需要关掉
		if (null == error) {
			if (downloading) {
				loadingView.startLoading();
			} else {
				loadingView.stopLoading();
			}
		} else {
			// A non-null message takes this branch, including the "downloading" text that
			// Player.showLoading sends. Checking the pause box calls onCheckedChanged, which
			// pauses only if the player still reports playing.
			if (loadingView.isLoading())
				loadingView.stopLoading();
			showControls();
			pauseCheckBox.setChecked(true);
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		}
	}

	/* --- implements PlayEndListener ----*/
	@Override
	public void onPlayEnd() {
		finish();
	}

	/*---- implements OnCheckedChangeListener-----*/
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.bnSwitchVoice) {
			// Mutes or unmutes the system music stream, not only this player.
			player.setMute(isChecked);
		} else if (buttonView.getId() == R.id.bnPausePlay) {
			// Checked means paused. The isPlaying guards mean a programmatic setChecked from
			// onStatus or onClick never pauses or starts twice.
			if (isChecked) {
				if (player.isPlaying()) {
					player.pause();
				}
			} else {
				if (!player.isPlaying()) {
					player.play();
					hideControls();
				}
			}
		}
	}

	/*---implements OnClickListener---*/
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bnStop) {
			// onStop and onDestroy call release again later. Those calls skip the idle cleanup
			// because Player.release has already set its stopped flag.
			player.release();
			finish();
		} else {
			// A tap on the picture toggles the controls while playing. While paused it unchecks
			// the pause box, and onCheckedChanged then resumes play and hides the controls.
			if(player.isPlaying()){
				if(controlView.getVisibility() == View.VISIBLE){
					hideControls();
				}else showControls();
			}else pauseCheckBox.setChecked(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_play);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The ratio is always the long side over the short side, whatever the orientation. For
		// example, 1080x1920 and 1920x1080 both give 1920/1080 ≈ 1.78, stored in a static field
		// shared with Player.
		if (dm.widthPixels > dm.heightPixels) {
			Player.scaleRatio = dm.widthPixels * 1.0f / dm.heightPixels;
		} else {
			Player.scaleRatio = dm.heightPixels * 1.0f / dm.widthPixels;
		}
		album = pendingAlbum;
		pendingAlbum = null;

		// With no pending album the activity finishes without creating views or a player. player
		// stays null, which is why onStop and onDestroy check it.
		if (album == null)
			finish();
		else {
			initViews();
			initPlayer();
			bindListeners();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from showing.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			player.setPlayEndListener(null);
			player.setStatusListener(null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the foreground releases playback, detaches the listeners and finishes, so this
		// activity never resumes from the background.
		if (player != null) {
			player.release();
			player.setPlayEndListener(null);
			player.setStatusListener(null);
		}
		finish();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Each new surface reloads the frame list and drops saved moments before play. play either
		// starts a fresh play thread or downloads the music first.
		player.reset();
		player.play();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
