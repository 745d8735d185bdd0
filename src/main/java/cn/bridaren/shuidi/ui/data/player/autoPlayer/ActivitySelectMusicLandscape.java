/*
 * Lets the user pick a background track from the album music manager's list, previewing each
 * choice in a looping MediaPlayer and downloading it first when needed. The chosen id and title go
 * back to the caller as the activity result. The manager's update callback refreshes the list, and
 * item clicks keep one checked cell and one selected music in step while moving the download
 * listener to the new choice. A track imported from the SD card is passed straight back as this
 * activity's own result. onPause stops the preview and detaches the download listener, and
 * onDestroy closes every created cell and releases the player.
 */
package cn.bridaren.shuidi.ui.data.player.autoPlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.album.AlbumMusic;
import cn.bridaren.shuidi.background.data.album.IAlbumMusicManager;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.data.more.album.edit.CellMusicForSelect;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ActivitySelectMusicLandscape extends ActivityClearDrawables implements
        View.OnClickListener,
        AdapterView.OnItemClickListener, IAlbumMusicManager.UpdateMusicListListener,
        AlbumMusic.DownloadListener {

    /**
     * Extra keys under which the submit button returns the chosen music's id and title.
     */
    public static final String kKeyResultSelectMusicId = "selected_music_id";
    public static final String kKeyResultSelectMusicName = "selected_music_name";
    private static final int kReqNextStep = 28;
    /**
     * Request code for the SD-card import screen; an OK result from it is forwarded unchanged.
     */
    private static final int kReqSDMusic = 29;
    private IAlbumMusicManager musicMgr;
    private MusicAdapter adapter;
    private AlbumMusic selectedMusic;
    private NavigationBar navbar;
    private ListView listMusics;
    private MediaPlayer musicPlayer;

    /**
     * Static and shared by every instance; it holds the request code given to the last open()
     * call.
     */
    private static int kRequestCode = 0;

    /**
     * The one cell currently drawn as checked. It is cleared when that view is recycled for a row
     * whose music is not the selection.
     */
    private CellMusicForSelect checkedItem = null;
    private Intent importIntent = null;

    public static void open(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivitySelectMusicLandscape.class);
        kRequestCode = requestCode;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select_music);
        initDatas();
        getViews();
        initViews();
        setListener();
    }

    private void initDatas() {
        musicMgr = ShuiDi.controller().getIAlbumMusicManager();
        // The listener is registered before update() so that the finished-update callback reaches
        // this screen and redraws the list.
        musicMgr.setUpdateMusicListListener(this);
        musicMgr.update();
        musicPlayer = new MediaPlayer();
    }

    private void setLayoutOritation() {
        // Only a request from the auto player forces landscape; other callers keep the default
        // orientation.
        if (kRequestCode == ActivityAutoPhotoPlay.kReqChangeMusic) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes each cell the adapter ever created and detaches from the manager so later list
        // updates do not reach a destroyed screen.
        adapter.close();
        musicMgr.setUpdateMusicListListener(null);
        musicPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the preview, and the selected track's download listener is
        // removed so a finishing download does not start playback in the background.
        stopPlay();
        if (selectedMusic != null) {
            selectedMusic.unregisterDownloadListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void stopPlay() {
        // When the preview is playing, stop then reset returns the player to the idle state, from
        // which setDataSource can be called again.
        if (musicPlayer.isPlaying()) {
            musicPlayer.stop();
            musicPlayer.reset();
        }
    }

    /**
     * Loops the preview. Errors are only logged and start() still runs, so a bad file shows up as
     * an IllegalStateException from start(), which is logged and the player reset.
     */
    public void play(File musicFile) {
        stopPlay();
        musicPlayer.setLooping(true);
        try {
            musicPlayer.setDataSource(musicFile.getAbsolutePath());
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            musicPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            musicPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            musicPlayer.reset();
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
        findViewById(R.id.bnSelectSdMusic).setOnClickListener(this);
        listMusics.setOnItemClickListener(this);
    }

    @Override
    public void onUpdateMusicListFinished(boolean res, String failReason) {
        // Redraws whether or not the update succeeded; getCount reads the manager's current count
        // each time.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAlbumMusicDownloadProgressUpdate(int current, int total) {

    }

    @Override
    public void onAlbumMusicDownloadFinish(boolean res) {
        // On success the selected track's downloaded file is previewed, otherwise a toast reports
        // the failure. The listener is removed in both cases, so each registration yields one
        // callback.
        if (res) {
            play(selectedMusic.musicFile());
        } else {
            Toast.makeText(this, "下载音乐失败", Toast.LENGTH_SHORT).show();
        }
        selectedMusic.unregisterDownloadListener(this);
    }

    private class MusicAdapter extends BaseAdapter {
        /**
         * Every cell built by getView is kept here so close() can shut down each one, including
         * views the list has since recycled.
         */
        private final ArrayList<CellMusicForSelect> musicCells = new ArrayList<CellMusicForSelect>();

        @Override
        public int getCount() {
            return musicMgr.musicCount();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            CellMusicForSelect cms = null;
            // A new cell is created only when the list has no recycled view to offer; otherwise
            // the given view is reused for this position.
            if (convertView == null) {
                cms = new CellMusicForSelect(ActivitySelectMusicLandscape.this);

                musicCells.add(cms);
            } else {
                cms = (CellMusicForSelect) convertView;
            }
            // A recycled view may have been the checked cell; the reference is dropped and set
            // again below only if this row shows the selected music.
            if (checkedItem == cms) {
                checkedItem = null;
            }
            cms.setFirstItem(position == 0);
            cms.setTitle(musicMgr.musicTitleAtIndex(position));
            AlbumMusic music = musicMgr.musicWithID(musicMgr
                    .musicIDAtIndex(position));
            cms.setMusic(music);
            // Compared by reference with the AlbumMusic chosen in onItemClick, so the check mark
            // follows the selected track as rows scroll.
            if (music == selectedMusic) {
                cms.setChecked(true);
                checkedItem = cms;
            } else {
                cms.setChecked(false);
            }
            return cms;
        }

        public void close() {
            for (CellMusicForSelect cms : musicCells) {
                cms.close();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnSelectSdMusic: {
                // The import screen's OK result is returned by onActivityResult as this activity's
                // result.
                ActivityAlbumImportMusicLandscape.open(this, kReqSDMusic);
                break;
            }
            case R.id.bnNavbarLeft:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.bnNavbarRight:
                // Submitting without a selection only shows a toast and keeps the screen open;
                // otherwise the id and title go back with RESULT_OK.
                if (selectedMusic == null) {
                    Toast.makeText(this, "请选择一个背景音乐吧~", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(kKeyResultSelectMusicId, selectedMusic._musicID);
                    intent.putExtra(kKeyResultSelectMusicName, selectedMusic.getTitle());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the next step finishes with RESULT_OK but no data, while the import
        // screen's data intent is passed back unchanged.
        if (requestCode == kReqNextStep) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == kReqSDMusic) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int postion,
                            long arg3) {
        // Tapping the already-checked cell does nothing, so its preview keeps playing.
        if (view == this.checkedItem) {

        } else {
            if (this.checkedItem != null) {
                this.checkedItem.setChecked(false);
            }
            this.checkedItem = (CellMusicForSelect) view;
            this.checkedItem.setChecked(true);
            // The download listener moves from the old selection to the new one, so a download of
            // the earlier track finishing later does not trigger playback.
            if (selectedMusic != null) {
                selectedMusic.unregisterDownloadListener(this);
            }
            selectedMusic = musicMgr.musicWithID(musicMgr
                    .musicIDAtIndex(postion));
            // A track that is not yet on the device stops the current preview and is downloaded by
            // its cell; onAlbumMusicDownloadFinish then plays it. A track already present plays at
            // once.
            if (selectedMusic.needDownload()) {
                stopPlay();
                selectedMusic.registerDownloadListener(this);
                this.checkedItem.downloadMusic();
            } else {
                play(selectedMusic.musicFile());
            }
        }
    }
}
