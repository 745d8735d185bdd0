/*
 * Plays the user's album frames full screen as an automatic slideshow, with a template and
 * background music, through an AutoPhotoPlayerImp that draws onto the container's surface. open()
 * passes frames, template and music through static fields, and onCreate copies them in initDatas
 * before it looks up and wires the views. The player is built only once the surface exists, in
 * surfaceCreated, and releasePlayer tears it down on back, on stop or on destroy. The player calls
 * back to show or hide loading, to set the scene title and to end the activity. Tapping the screen
 * toggles the control and title bars, and the music button pauses playback and opens a picker
 * whose result swaps the track.
 */
package cn.bridaren.shuidi.ui.data.player.autoPlayer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.data.album.AlbumMusic;
import cn.bridaren.shuidi.background.data.album.AlbumMusicManager;
import cn.bridaren.shuidi.background.data.album.IAlbumFrame;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.album.PlayerFrameLayout;
import cn.bridaren.shuidi.ui.data.more.album.edit.ActivitySelectMusic;
import cn.bridaren.shuidi.ui.widget.viewpager.LoadingView;

import java.util.ArrayList;

public class ActivityAutoPhotoPlay extends ActivityClearDrawables implements SurfaceHolder.Callback,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, AutoPhotoPlayerImp.PlayFinishListener,
        AutoPhotoPlayerImp.OnNotifyLoadingViewVisibleListener, AutoPhotoPlayerImp.OnSceneSwitchListener {
    private PlayerFrameLayout playerContatiner;
    private LoadingView loadingView;
    private FrameLayout controlFrameLayout;

    private CheckBox ckVoice;
    private ImageView bnImportMusic;
    private CheckBox ckPlay;
    private FrameLayout titleFrameLayout;
    private Button bnStop;
    private TextView tvTitle;

    // Handed over from open() to the started activity
    public static ArrayList<IAlbumFrame> _frames;
    public static DAlbumTemplate _template;
    public static AlbumMusic _music;

    private ArrayList<IAlbumFrame> frames;
    private DAlbumTemplate template;
    private AlbumMusic music;
    private AlbumMusicManager musicMgr;

    private AutoPhotoPlayerImp tPlayer;
    private Handler handler = new Handler();

    /**
     * Set just before the music picker opens, so that the onStop caused by the picker covering
     * this screen keeps the player instead of releasing it and finishing.
     */
    private boolean bnImportMusicClicked = false;

    /**
     * The data travels in static fields set before startActivity, so a second open() before the
     * first activity's onCreate overwrites what the first would read.
     */
    public static void open(Context context, ArrayList<IAlbumFrame> frames,
                            DAlbumTemplate template, AlbumMusic music) {
        Intent it = new Intent(context, ActivityAutoPhotoPlay.class);
        _frames = frames;
        _template = template;
        _music = music;
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Playback keeps the screen awake and hides the status bar for as long as this window is
        // shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_auto_play);
        initDatas();
        getViews();
        initView();
        setListener();
    }

    private void initDatas() {
        // Copies the hand-over into instance fields and clears the static template and music so
        // the next open() starts from its own values.
        frames = _frames;
        template = _template;
        _template = null;
        music = _music;
        _music = null;

        // The cast assumes the controller's manager is an AlbumMusicManager, whose musicWithID
        // resolves the picker's result in onActivityResult.
        musicMgr = (AlbumMusicManager) ShuiDi.controller().getIAlbumMusicManager();

    }

    private void getViews() {
        playerContatiner = (PlayerFrameLayout) findViewById(R.id.viewPlayContainer);
        loadingView = (LoadingView) findViewById(R.id.viewLoading);
        controlFrameLayout = (FrameLayout) findViewById(R.id.control_view);
        ckVoice = (CheckBox) findViewById(R.id.bnSwitchVoice);
        bnImportMusic = (ImageView) findViewById(R.id.bn_import_music);
        ckPlay = (CheckBox) findViewById(R.id.bnPausePlay);
        titleFrameLayout = (FrameLayout) findViewById(R.id.title_view);
        bnStop = (Button) findViewById(R.id.bn_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    private void initView() {
        // The player is not created here; it waits for surfaceCreated, because it needs a surface
        // to draw on.
        playerContatiner.surfaceView.getHolder().addCallback(this);
    }

    private void setListener() {
        playerContatiner.setOnClickListener(this);
        ckVoice.setOnCheckedChangeListener(this);
        bnImportMusic.setOnClickListener(this);
        ckPlay.setOnCheckedChangeListener(this);
        bnStop.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is used once: returning from the picker leaves the player intact, while any
        // other stop releases it and closes the screen, so playback never resumes from the
        // background.
        if (bnImportMusicClicked) {
            bnImportMusicClicked = false;
        } else {
            releasePlayer();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        // After release the listeners are detached and the field is nulled, so a second call, for
        // example onDestroy after onStop, does nothing.
        if (tPlayer != null) {
            tPlayer.release(true);
            tPlayer.setPlayFinishListener(null);
            tPlayer.setNotifyLoadingViewVisibleListener(null);
            tPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bn_back) {
            releasePlayer();
            finish();
        }
        if (v.getId() == R.id.bn_import_music) {
            bnImportMusicClicked = true;
            tPlayer.pause();
            // The request code matches the check in onActivityResult, which installs the chosen
            // track.
            ActivitySelectMusic.open(this, kReqChangeMusic, music._musicID);
        } else {
            // Clicks from any other registered view, such as the player container, flip both bars
            // according to the control bar's current visibility.
            if (v.getId() != R.id.control_view && v.getId() != R.id.title_view) {
                if (controlFrameLayout.getVisibility() == View.VISIBLE) {
                    hideControllViews();
                } else {
                    showControllViews();
                }
            }
        }
    }

    private void showControllViews() {
        controlFrameLayout.setVisibility(View.VISIBLE);
        titleFrameLayout.setVisibility(View.VISIBLE);
        // The bars lie over the SurfaceView, so each parent is asked to recompute the transparent
        // region and leave room for them.
        titleFrameLayout.getParent().requestTransparentRegion(titleFrameLayout);
        controlFrameLayout.getParent().requestTransparentRegion(
                controlFrameLayout);
    }

    private void hideControllViews() {
        controlFrameLayout.setVisibility(View.INVISIBLE);
        titleFrameLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Any earlier player is released first, so a recreated surface always gets a fresh player.
        // It is set up with photos, template, scene listener and music before start(), and the
        // finish and loading listeners are attached after it.
        releasePlayer();
        tPlayer = new AutoPhotoPlayerImp(this, playerContatiner.surfaceView
                .getHolder());
        tPlayer.setUserPhotos(frames);
        tPlayer.setTemplate(template);
        tPlayer.setOnSceneSwitchListener(this);
        tPlayer.setBgMusic(music);
        tPlayer.start();
        tPlayer.setPlayFinishListener(this);
        tPlayer.setNotifyLoadingViewVisibleListener(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.bnSwitchVoice) {
            // A checked voice box means muted.
            tPlayer.setMute(isChecked);
        } else if (buttonView.getId() == R.id.bnPausePlay) {
            // Chooses by the player's own isPlaying state rather than by isChecked; resuming also
            // hides the bars.
            if (tPlayer.isPlaying()) {
                tPlayer.pause();
            } else {
                tPlayer.start();
                hideControllViews();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("TEST", "TEST-TEST");
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onPlayFinished() {
        // Closing here leads to onDestroy, which releases the player.
        finish();
    }

    @Override
    public void notifyLoadingViewVisible(boolean isVisible, String tips) {
        // Shows or hides the spinner, and a non-null tip is also shown as a short toast.
        if (isVisible)
            loadingView.startLoading();
        else
            loadingView.stopLoading();
        if (tips != null)
            Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setTitle(final String title) {
        // Posted through the handler created with the activity, so the text view is updated on the
        // UI thread even if the player calls from another thread.
        handler.post(new Runnable() {
            public void run() {
                tvTitle.setText(title);
            }
        });
    }

    /**
     * Also compared by ActivitySelectMusicLandscape to decide whether to force landscape
     * orientation.
     */
    public static final int kReqChangeMusic = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked id is read from "selected_music_id", -1 if absent. It is saved for later
        // sessions, resolved to an AlbumMusic, and the player's music player is reset so it
        // switches to the new track.
        if (resultCode == RESULT_OK && requestCode == kReqChangeMusic) {
            int musicLocalId = data.getIntExtra("selected_music_id", -1);
            saveMusicLocalIdToPreference(musicLocalId);
            music = musicMgr.musicWithID(musicLocalId);
            tPlayer.setBgMusic(music);
            tPlayer.resetMusicPlayer();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void saveMusicLocalIdToPreference(int musicLocalId) {
        // commit() writes the preference synchronously before the new music is loaded.
        UserPerferences.perference().edit().putInt("auto_player_musicId", musicLocalId).commit();
    }
}
