/*
 * Full-screen, screen-on activity that plays an album through a TemplatePlayer on its player
 * layout's surface. start() parks the album in a static field, and onCreate() takes and clears it.
 * onCreate() then sets up views, player and listeners in that order. Playback begins only once the
 * surface is created. Player status drives the loading indicator and toasts, and a finished
 * playback closes the screen. Leaving the screen stops the player, frees its resources and
 * finishes the activity.
 */
package cn.bridaren.shuidi.ui.data.player.templatePlayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class ActivityAlbumTemplatePlay extends ActivityClearDrawables implements SurfaceHolder.Callback,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        TemplatePlayer.StatusListener, TemplatePlayer.PlayFinishListener {

    /**
     * Holds one album at a time; a second start() before the first onCreate() replaces it.
     */
    private static IAlbum pendingAlbum;

    private IAlbum album;

    private FrameLayout controlView;

    private CheckBox voiceCheck;
    private CheckBox pauseCheck;
    private View stopButton;
    private PlayerFrameLayout playerLayout;

    private TemplatePlayer player;

    private LoadingView loadingView;

    /**
     * The album travels through pendingAlbum rather than the intent, so it only reaches an
     * activity created in the same process.
     */
    public static void start(Context context,IAlbum album){
        Intent it = new Intent(context, ActivityAlbumTemplatePlay.class);
        pendingAlbum = album;
        context.startActivity(it);
    }

    private void findViews(){
        playerLayout = (PlayerFrameLayout) findViewById(R.id.viewPlayContainer);
        voiceCheck = (CheckBox) findViewById(R.id.bnSwitchVoice);
        pauseCheck = (CheckBox) findViewById(R.id.bnPausePlay);
        stopButton = findViewById(R.id.bnStop);
        loadingView = (LoadingView) findViewById(R.id.viewLoading);
        controlView = (FrameLayout) findViewById(R.id.control_view);
    }

    private void initPlayer(){
        // Registered before the player is built, since surfaceCreated() is what starts playback.
        playerLayout.surfaceView.getHolder().addCallback(this);

        player = new TemplatePlayer(this,playerLayout.surfaceView.getHolder(),this.album);
    }

    /**
     * Must run after initPlayer(), which creates the player these listeners attach to.
     */
    private void bindListeners(){
        stopButton.setOnClickListener(this);
        voiceCheck.setOnCheckedChangeListener(this);
        pauseCheck.setOnCheckedChangeListener(this);
        playerLayout.setOnClickListener(this);

        player.setFinishListener(this);
        player.setStatusListener(this);
    }

    private void showControls(){
        controlView.setVisibility(View.VISIBLE);
    }

    private void hideControls(){
        controlView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStatusChanged(boolean playing, String msg) {
        // The player passes true while downloading or waiting for a page, which shows the spinner;
        // a non-null message is also toasted.
        if (playing) loadingView.startLoading(); else loadingView.stopLoading();
        if (msg != null){
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPlayFinished() {
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (button.getId() == R.id.bnSwitchVoice){
            player.setMuted(checked);
        } else if (button.getId() == R.id.bnPausePlay){
            // Pausing or resuming acts only when the player is not already in that state; resuming
            // also hides the overlay.
            if (checked){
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

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bnStop){
            // Stopping with true also releases the player's MediaPlayer.
            player.stop(true);
            finish();
        } else {
            // A tap while not playing clears the pause checkbox, which resumes through
            // onCheckedChanged(); while playing it toggles the overlay.
            if (!player.isPlaying()){
                pauseCheck.setChecked(false);
            } else if (controlView.getVisibility() == View.VISIBLE){
                hideControls();
            } else {
                showControls();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_play);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The album is handed over through a static field set by launch().
        album = pendingAlbum;
        pendingAlbum = null;
        // With no pending album the screen closes without views or player, leaving player null for
        // onDestroy() and onStop().
        if (album == null) {
            finish();
        } else {
            findViews();
            initPlayer();
            bindListeners();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (player != null){
            player.stop(true);
            // Detaching listeners keeps status and finish callbacks from reaching a closed
            // activity.
            player.setFinishListener(null);
            player.setStatusListener(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null){
            player.stop(true);
            player.setFinishListener(null);
            player.setStatusListener(null);
        }
        // Leaving the foreground ends playback for good instead of pausing it.
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Drops saved scene players, so the new play thread starts from the first page.
        player.refreshPages();
        player.play();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }


}
