/*
 * Shows a single album that a friend shared in the feed. onCreate reads the album id and author
 * from the launching intent and closes at once if the id is missing; otherwise it builds the
 * views, shows a progress overlay and starts a QueryAlbum. When the query succeeds, the loader
 * itself becomes the album and its details are bound to the views. Tapping play either opens the
 * player or, if the album is not ready, swaps the button for a progress bar and asks the album to
 * prepare. Once preparation finishes, playOrDownload runs again. The album field stays null until
 * a query succeeds.
 */
package cn.bridaren.shuidi.ui.friendDynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.album.IAlbum;
import cn.bridaren.shuidi.background.data.album.QueryAlbum;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.data.player.originalPlayer.ActivityAlbumPlay;
import cn.bridaren.shuidi.widget.FixedWHRatioFrameLayout;
import cn.bridaren.shuidi.ui.views.ViewLoadFailNew;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

public class ActivityDynamicAlbumShowForFriendDynamic extends BaseActivity implements View.OnClickListener, QueryAlbum.OnAlbumQueriedFinishedListener, IAlbum.AlbumPreparePlayListener {
    /**
     * Intent extra keys written by start and read back in onCreate; both sides must use the same
     * key.
     */
    private static String EXTRA_ALBUM_ID = "dynamic_album_id", EXTRA_AUTHOR = "author";

    private SDNavigationBar navigationBar;
    private FixedWHRatioFrameLayout coverLayout;
    private TextView authorText, timeText;
    View  playButton;
    ProgressBar progressBar;
    ViewLoadFailNew loadFailView;

    private long albumId;
    private String author;
    private void initViews(){
        navigationBar=(SDNavigationBar)findViewById(R.id.share_navigation_bar);
        coverLayout=(FixedWHRatioFrameLayout) findViewById(R.id.cover_layout);
        progressBar=(ProgressBar)findViewById(R.id.download_progress);
        playButton=(Button)findViewById(R.id.play_button);
        authorText=(TextView)findViewById(R.id.from_text);
        timeText=(TextView)findViewById(R.id.create_time);
        loadFailView = (ViewLoadFailNew) findViewById(R.id.load_fail);
    }
    /**
     * onCreate treats an album id of -1 as missing, so passing -1 here opens a screen that closes
     * straight away.
     */
    public static void  start(Activity activity,long albumId,String author){
        Intent i=new Intent(activity,ActivityDynamicAlbumShowForFriendDynamic.class);
        i.putExtra(EXTRA_ALBUM_ID,albumId);
        i.putExtra(EXTRA_AUTHOR, author);
        activity.startActivity(i);
    }

    private void bindListeners() {
        navigationBar.getLeftBn().setOnClickListener(this);
        playButton.setOnClickListener(this);
        loadFailView.setOnLoadFailRetryClickedListener(new ShowRetryListener(this));
    }

    /**
     * Needs album to be non-null, so it is only called from a successful OnAlbumQueriedFinished.
     */
    private void bindData(){
        navigationBar.titleView.setText(album.title());
        authorText.setText(author);
        // 1.7777778 is 16/9, giving the cover a 16:9 shape.
        coverLayout.setWHRatio(1.7777778f);
        // Formats the album's own publish time with a month, day, hour and minute pattern.
        timeText.setText(DateFormat.format("M\u6708dd\u65e5 kk:mm", album.getPublishTime()));
    }

    QueryAlbum albumLoader;
    IAlbum album;

    //>-------------------------------------------------------------------------------------
    //> 点击播放按钮的显示逻辑
    //>------------------------------------------------------------------------------------
    /**
     * 需要播放，先检查是否已经下载完了，没有下载完就先要下载
     */
    private void playOrDownload() {
        // Guards taps on play that arrive before the query has succeeded.
        if (album == null) {
            return;
        }
        if (!album.isReadyToPlay()) {
            // The progress bar takes the play button's place while preparing;
            // albumPreparePlayFinish swaps them back on success.
            progressBar.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            album.preparePlay(this);
        }
        else {
            // Reached only when the album reports it is ready, either on the first tap or after a
            // successful prepare.
            ActivityAlbumPlay.start2(this, album);
        }
    }

    //>------------------------------------------------------------------------------------
    //> 实现相册信息下载完成的监听
    //>------------------------------------------------------------------------------------
    @Override
    public void OnAlbumQueriedFinished(boolean success, String des, int errCode) {
        SDProgressHUD.dismiss(this);

        if (success) {
            // The QueryAlbum loader is itself an IAlbum, so the queried object becomes the album
            // that is bound and played.
            album = albumLoader;
            bindData();
        } else {
            Toast.makeText(this, des, Toast.LENGTH_SHORT).show();
            // The load-fail view is shown in place of content; its retry goes through
            // ShowRetryListener.
            loadFailView.setVisibility(View.VISIBLE);
        }
    }

    //>------------------------------------------------------------------------------------
    //> 影集在下载的时候需要同时显示进度条
    //>------------------------------------------------------------------------------------
    @Override
    public void albumPreparePlayProgressUpdate(int progress) {
        // The progress value is passed through unchanged, so it is read against the progress bar's
        // own maximum.
        progressBar.setProgress(progress);
    }

    //>------------------------------------------------------------------------------------
    //> 影集下载结束的时候，替换显示的图标
    //>------------------------------------------------------------------------------------
    @Override
    public void albumPreparePlayFinish(boolean success) {
        if (success) {
            progressBar.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            // Calls playOrDownload again, which opens the player if the album is now ready, or
            // starts another prepare if it is not.
            playOrDownload();
        } else {
            // On failure the progress bar stays visible and the button stays hidden; the dialog's
            // retry is handled by DownloadRetryListener.
            SDAlertDlg.showDlg(null, "影集下载失败，重试一下？", this, new DownloadRetryListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_left_nav_button:
                finish();
                break;
            case R.id.play_button:
                playOrDownload();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the default when the extra is absent and is used as the "no album" sentinel below.
        albumId = this.getIntent().getLongExtra(EXTRA_ALBUM_ID, -1);
        author = this.getIntent().getStringExtra(EXTRA_AUTHOR);

        if (-1 == albumId) {
            finish();
        } else {
            setContentView(R.layout.activity_dynamic_album);
            initViews();
            bindListeners();

            SDProgressHUD.showProgressHUB(this);
            albumLoader = new QueryAlbum(albumId);
            albumLoader.query(this);
        }
    }
}
