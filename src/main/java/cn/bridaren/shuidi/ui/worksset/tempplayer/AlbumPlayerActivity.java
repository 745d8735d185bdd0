/*
 * Plays an AlbumBo from the launch intent through a TemplatePlayer drawn on the container's
 * SurfaceView, and connects the on-screen controls to it. initDatas builds the player, registers
 * this activity as its finish and loading listener, and starts it. The play checkbox means
 * "paused" when checked. Tapping the surface while paused unchecks it to resume, and tapping
 * during playback shows or hides the control bar. Leaving the screen checks the box so playback
 * pauses, destroying the activity releases the player, and both the stop button and the end of
 * playback close the activity.
 */
package cn.bridaren.shuidi.ui.worksset.tempplayer;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.entity.AlbumBo;
import cn.bridaren.shuidi.ui.album.PlayerFrameLayout;
import cn.bridaren.shuidi.ui.widget.viewpager.LoadingView;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 播放作品集 (object 为 AlbumBo)：素材下载完后按模板播放；点画面显示或隐藏控制栏，可暂停、静音、停止
 */
@Route(path = "/worksset/album_player_activity")
public class AlbumPlayerActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        TemplatePlayer.PlayFinishListener, TemplatePlayer.OnNotifyLoadingViewVisibleListener {

    PlayerFrameLayout playerContatiner;
    CheckBox ckPlay;
    CheckBox ckVoice;
    View bnStop;
    LoadingView loadingView;
    FrameLayout controlFrameLayout;

    /**
     * Stays null until initDatas finds an album, which is why onPause and onDestroy test for null
     * before using it.
     */
    private TemplatePlayer player;

    @Override
    public int getContentView() {
        return R.layout.activity_album_player;
    }

    @Override
    protected void initViews() {
        // Keeps the display awake for the whole time this window is shown, so the screen does not
        // dim during long playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ckPlay.setOnCheckedChangeListener(this);
        ckVoice.setOnCheckedChangeListener(this);
        bnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playerContatiner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box only changes if it is currently checked (paused); unchecking it goes
                // through onCheckedChanged, which restarts playback and hides the bar.
                if (!player.isPlaying()) {
                    ckPlay.setChecked(false);
                } else {
                    controlFrameLayout.setVisibility(controlFrameLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        Bundle bundle = getIntent().getBundleExtra(CommonConstants.OBJECT);
        AlbumBo album = bundle == null ? null : (AlbumBo) bundle.getSerializable(CommonConstants.OBJECT);
        if (album == null) {
            finish();
            return;
        }
        // The player renders into the holder of the SurfaceView inside the container, so the
        // layout must provide that surfaceView before this runs.
        player = new TemplatePlayer(this, playerContatiner.surfaceView.getHolder(), album);
        player.setPlayFinishListener(this);
        player.setNotifyLoadingViewVisibleListener(this);
        // The bar starts hidden and only appears when the surface is tapped during playback.
        controlFrameLayout.setVisibility(View.INVISIBLE);
        player.start();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // A checked ckPlay means paused. The isPlaying tests make a repeated setChecked, such as
        // one from onPause or the surface tap, neither pause twice nor restart a running player.
        if (button == ckVoice) {
            player.setMute(checked);
        } else if (button == ckPlay) {
            if (checked) {
                if (player.isPlaying()) {
                    player.pause();
                }
            } else if (!player.isPlaying()) {
                player.start();
                // Resuming hides the controls again so the picture is unobstructed.
                controlFrameLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void notifyLoadingViewVisible(boolean visible, String loadingText) {
        // Only the visibility flag drives the spinner; the text argument is not shown.
        if (visible) {
            loadingView.startLoading();
        } else {
            loadingView.stopLoading();
        }
    }

    @Override
    public void onPlayFinished() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Checking ckPlay routes through onCheckedChanged to pause. On return the box still shows
        // the paused state, and the user unchecks it to resume.
        if (player != null && player.isPlaying()) {
            ckPlay.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // The player is released before super.onDestroy, while the activity and its surface
            // still exist.
            player.release(true);
        }
        super.onDestroy();
    }
}
