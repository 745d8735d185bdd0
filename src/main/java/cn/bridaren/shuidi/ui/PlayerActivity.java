/*
 * Plays one video in a VideoView with the standard MediaController. The path from the STRING1
 * intent extra is opened as a URI when it has a scheme and as a local file otherwise. Playback
 * pauses whenever the screen pauses.
 */
package cn.bridaren.shuidi.ui;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.File;

/**
 * 播放视频：string1 为网络地址或本地路径，string2 为视频id
 */
@Route(path = "/main/player_activity")
public class PlayerActivity extends BaseActivity {

    private VideoView videoView;

    @Override
    public int getContentView() {
        return R.layout.activity_player;
    }

    @Override
    protected void initViews() {
        videoView = (VideoView) findViewById(R.id.videoplayer);
        videoView.setMediaController(new MediaController(this));
    }

    @Override
    protected void initDatas() {
        String path = getIntent().getStringExtra(CommonConstants.STRING1);
        // Without a path there is nothing to play, so the screen closes at once.
        if (path == null) {
            finish();
            return;
        }
        videoView.setVideoURI(path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path)));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }
}
