/*
 * Plays a DynamicAlbum full screen with the screen kept on, using an AlbumPlayer that draws on the
 * layout's SurfaceView. The album is handed over through the static pendingMedia set by start.
 * Playback starts only in surfaceCreated, once the surface exists. Tapping the player while it
 * plays toggles the pause, mute and close controls. Tapping it while paused unchecks the pause
 * box, which resumes play and hides the controls. Close, back and the end of playback all finish
 * the activity; close and back release the player first.
 */
package cn.bridaren.shuidi.ui.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.logic.album.DynamicAlbum;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.album.player.AlbumPlayer;
import cn.bridaren.shuidi.ui.album.player.PlayerCallback;

public class ActivityAlbumPlay extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, CompoundButton.OnCheckedChangeListener, PlayerCallback {


    private PlayerFrameLayout playerView;
    private AlbumPlayer player;
    private CheckBox muteCheckBox;
    private CheckBox pauseCheckBox;
    private View closeView;

    private DynamicAlbum media;

    /**
     * Written by start and cleared in onCreate, so each launch plays exactly the album it was
     * started with.
     */
    public static DynamicAlbum pendingMedia;

    public static void start(Context context, DynamicAlbum media) {
        Intent intent = new Intent(context, ActivityAlbumPlay.class);
        pendingMedia = media;
        context.startActivity(intent);
    }


    private void findViews() {
        playerView = (PlayerFrameLayout) findViewById(R.id.player);
        muteCheckBox = (CheckBox) findViewById(R.id.check_mute);
        pauseCheckBox = (CheckBox) findViewById(R.id.check_pause);
        closeView = findViewById(R.id.close);
    }

    private void bindListeners() {
        closeView.setOnClickListener(this);
        muteCheckBox.setOnCheckedChangeListener(this);
        pauseCheckBox.setOnCheckedChangeListener(this);
        playerView.setOnClickListener(this);
        player.setCallback(this);
    }

    /**
     * The callback is registered before the player is built, so surfaceCreated can start it once
     * the surface is ready.
     */
    private void initPlayer() {
        playerView.surfaceView.getHolder().addCallback(this);
        player = new AlbumPlayer(this, playerView.surfaceView.getHolder(), media);
    }

    private void showControls() {
        pauseCheckBox.setVisibility(View.VISIBLE);
        muteCheckBox.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.VISIBLE);
    }

    private void hideControls() {
        pauseCheckBox.setVisibility(View.INVISIBLE);
        muteCheckBox.setVisibility(View.INVISIBLE);
        closeView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPlaybackFinished() {
        finish();
    }

    @Override
    public void onBackPressed() {
        player.release();
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.check_mute) {
            player.setMuted(isChecked);
        } else if (buttonView.getId() == R.id.check_pause) {
            // Checking the box only pauses a playing player; unchecking resumes a stopped one and
            // hides the controls again.
            if (isChecked) {
                if (player.isPlaying())
                    player.pause();
            } else {
                if (!player.isPlaying()) {
                    player.play();
                    hideControls();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            player.release();
            finish();
        } else {
            // While paused, a tap unchecks the pause box, and onCheckedChanged does the resume.
            // While playing, a tap toggles the controls, using the pause box's visibility as the
            // shown flag.
            if (!player.isPlaying()) {
                pauseCheckBox.setChecked(false);
            } else {
                if (pauseCheckBox.getVisibility() == View.VISIBLE) {
                    hideControls();
                } else
                    showControls();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_play);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        media = pendingMedia;
        pendingMedia = null;
        // Without a pending album there is nothing to play, so the screen closes before views or
        // the player are set up.
        if (media == null) {
            finish();
        } else {
            findViews();
            initPlayer();
            bindListeners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Initialisation and playback wait until the surface exists, because the player renders into
     * this holder.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.init();
        player.play();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
