/*
 * Shows the album music list from the shared music manager, lets the user preview tracks, and
 * returns the chosen track's id and title. Tracks that still need a download play only after it
 * finishes. A button opens the local-file importer with request code 29, and an OK result from it
 * is forwarded unchanged to this screen's caller. initMusic registers this activity as the
 * list-update listener and triggers an update; the callback refreshes the adapter. selectedTrack
 * is shared by the click handler, the adapter (which seeds it from initialIndex) and the download
 * callback.
 */
package cn.bridaren.shuidi.ui.data.more.album.edit;

import android.app.Activity;
import android.content.Intent;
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
import cn.bridaren.shuidi.ui.widget.NavigationBar;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ActivitySelectMusic extends ActivityClearDrawables implements View.OnClickListener,
        AdapterView.OnItemClickListener, AlbumMusic.DownloadListener, IAlbumMusicManager.UpdateMusicListListener {
    private ListView musicList;
    private NavigationBar navBar;

    private IAlbumMusicManager musicManager;
    private ActivitySelectMusic.SelectMusicAdapter adapter;
    private AlbumMusic selectedTrack;
    private MediaPlayer player;
    /**
     * Passed to musicWithID in getView when no track is selected yet.
     */
    private int initialIndex;
    private CellMusicForSelect selectedView = null;

    /**
     * Carries selectIndex from open to onCreate, which copies it and resets it to 0.
     */
    private static int pendingIndex;

    public static void open(Activity a, int requestCode, int selectIndex) {
        pendingIndex = selectIndex;
        Intent i = new Intent(a, ActivitySelectMusic.class);
        a.startActivityForResult(i, requestCode);
    }

    private void initMusic() {
        musicManager = ShuiDi.instance().getIAlbumMusicManager();
        musicManager.setUpdateMusicListListener(this);
        // The list is refreshed by onUpdateMusicListFinished whenever the update reports back.
        musicManager.update();
        player = new MediaPlayer();
    }

    private void findViews() {
        musicList = (ListView) findViewById(R.id.listMusics);
        navBar = (NavigationBar) findViewById(R.id.navBar);
    }

    private void setupAdapter() {
        adapter = new SelectMusicAdapter();
        musicList.setAdapter(adapter);
        navBar.setRightBn(0, getResources().getString(R.string.submit));
    }

    private void setListeners() {
        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);
        findViewById(R.id.bnSelectSdMusic).setOnClickListener(this);
        musicList.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select_music);
        initialIndex = pendingIndex;
        pendingIndex = 0;
        initMusic();
        findViews();
        setupAdapter();
        setListeners();
    }

    @Override
    public void onUpdateMusicListFinished(boolean success, String alydFileURLOrErrorInfo) {
        // Refreshes whether or not the update succeeded, so on failure the adapter just redraws
        // the existing list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAlbumMusicDownloadFinish(boolean success) {
        // On success the current selectedTrack's file plays. In both cases the listener is removed
        // afterwards, so each registration yields one callback.
        if (success)
            playPreview(selectedTrack.musicFile());
        else
            Toast.makeText(this, getString(R.string.download_music_fail), Toast.LENGTH_SHORT).show();
        selectedTrack.unregisterDownloadListener(this);
    }

    @Override
    public void onAlbumMusicDownloadProgressUpdate(int pos, int total) {
    }

    @Override
    protected void onDestroy() {
        // Closes every cell the adapter ever created, not only the visible ones.
        adapter.recycleViews();
        // Cleared so the manager no longer calls back into this finished activity.
        musicManager.setUpdateMusicListListener(null);
        player.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the preview and detaches from any pending download, so onAlbumMusicDownloadFinish
        // is no longer called for that track.
        stopPreview();
        if (selectedTrack != null)
            selectedTrack.unregisterDownloadListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * If setting the source or preparing throws, the method returns before start. The player stays
     * in the state stopPreview left it in.
     */
    public void playPreview(File musicFile) {
        stopPreview();

        player.setLooping(true);
        try {
            player.setDataSource(musicFile.getAbsolutePath());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        try {
            player.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        player.start();
    }

    /**
     * Stops a running preview, then always resets the player so the next preview starts from idle.
     */
    public void stopPreview() {
        if (player.isPlaying()) {
            player.stop();
        }
        player.reset();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bnNavbarLeft:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.bnNavbarRight:
                // selectedTrack can already be set by getView from initialIndex, so submit can
                // succeed without any tap.
                if (selectedTrack == null) {
                    Toast.makeText(this, getString(R.string.select_bg_music), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent i = new Intent();
                i.putExtra("selected_music_id", selectedTrack._musicID);
                i.putExtra("selected_music_name", selectedTrack.getTitle());
                setResult(RESULT_OK, i);
                finish();
                break;
            case R.id.bnSelectSdMusic:
                // The importer's result arrives in onActivityResult under request code 29.
                ActivityAlbumImportMusic.start(this, 29);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (view == selectedView)
            return;
        if (selectedView != null)
            selectedView.setChecked(false);
        selectedView = (CellMusicForSelect) view;
        selectedView.setChecked(true);

        // The previous track's listener is removed before switching, so its late download cannot
        // start playback of the wrong track.
        if (selectedTrack != null)
            selectedTrack.unregisterDownloadListener(this);

        // The position is mapped to an id, and the id to the track object.
        selectedTrack = musicManager.musicWithID(musicManager.musicIDAtIndex(i));
        // Tracks that are not local yet play from onAlbumMusicDownloadFinish; the current preview stops
        // meanwhile.
        if (selectedTrack.needDownload()) {
            stopPreview();
            selectedTrack.registerDownloadListener(this);
            // The cell starts the download; playback follows in onAlbumMusicDownloadFinish.
            selectedView.downloadMusic();
        } else {
            playPreview(selectedTrack.musicFile());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 28) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // The importer's data, including its id and name extras, is passed through as this
            // screen's result. The superclass is still called afterwards.
            if (requestCode == 29 && resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    private class SelectMusicAdapter extends BaseAdapter {
        /**
         * Every cell created is kept here so recycleViews can close all of them on destroy.
         */
        private final ArrayList<CellMusicForSelect> views = new ArrayList<CellMusicForSelect>();

        public void recycleViews() {
            for (CellMusicForSelect v : views) {
                v.close();
            }
        }

        @Override
        public int getCount() {
            return musicManager.musicCount();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CellMusicForSelect v;
            if (view == null) {
                v = new CellMusicForSelect(ActivitySelectMusic.this);
                views.add(v);
            } else {
                v = (CellMusicForSelect) view;
            }

            // A recycled cell loses its selected status first. It is marked selected again below
            // only if its new track is the selected one.
            if (selectedView == v)
                selectedView = null;

            // Only position 0 is flagged as the first item.
            v.setFirstItem(i == 0);
            v.setTitle(musicManager.musicTitleAtIndex(i));

            AlbumMusic m = musicManager.musicWithID(musicManager.musicIDAtIndex(i));
            v.setMusic(m);

            // The first getView call made while nothing is selected seeds selectedTrack from
            // initialIndex. Later calls compare against that track.
            if (selectedTrack == null)
                selectedTrack = musicManager.musicWithID(initialIndex);

            // The check compares object identity, so it relies on musicWithID returning the same
            // instance for the same id.
            if (m == selectedTrack) {
                v.setChecked(true);
                selectedView = v;
            } else {
                v.setChecked(false);
            }
            return v;
        }
    }
}
