/*
 * Lists device audio files smaller than an online-configured size limit, lets the user pick one
 * with a looping preview, and returns it to the caller. onCreate builds the views first, then a
 * background task queries the media store and fills allMusic. When the task finishes, shownMusic
 * points at that list and the adapter refreshes. Tapping a row checks its cell and plays the file.
 * Submit registers the chosen file with the album music manager and returns its id and title as
 * extras. The player is reset on pause and released on destroy.
 */
package cn.bridaren.shuidi.ui.data.more.album.edit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.album.IAlbumMusicManager;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ActivityAlbumImportMusic extends ActivityClearDrawables implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView musicList;
    private NavigationBar navBar;

    private class MusicItem {
        String title;
        String path;
    }

    private ArrayList<MusicItem> allMusic;
    private ImportMusicAdapter musicAdapter;
    /**
     * -1 means no row has been chosen yet; submit checks this before reading shownMusic.
     */
    private int selectedIndex = -1;
    /**
     * The cell currently drawn as checked. Because ListView recycles cells, getView clears this
     * when the cell is rebound to another row.
     */
    private CellMusicForSelect selectedView = null;
    /**
     * Stays null until the scan finishes, which keeps getCount at 0 while allMusic is still being
     * filled.
     */
    private ArrayList<MusicItem> shownMusic = null;
    private IAlbumMusicManager musicManager;
    private MediaPlayer player;

    /**
     * The caller receives "selected_music_id" and "selected_music_name" extras with RESULT_OK, or
     * no result if the user backs out.
     */
    public static void start(Activity a, int requestCode) {
        Intent i = new Intent(a, ActivityAlbumImportMusic.class);
        a.startActivityForResult(i, requestCode);
    }

    /**
     * Runs on the worker thread of LoadMusicTask and only appends to allMusic, which onCreate has
     * already created.
     */
    private void loadMusicFiles() {
        ContentResolver cr = getContentResolver();
        String[] columns = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DISPLAY_NAME
        };
        // The query may return null, and the code checks for that before and after the loop.
        Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

        // The limit is compared with File.length, so it is read as a byte count. For example, with
        // a limit of 5,000,000, a 4,800,000-byte file is kept and a 5,000,000-byte file is
        // dropped, because the test is strictly less than.
        int musicSizeLimit = ShuiDi.controller().getIOnlineConfig().maxMusicSize();
        // moveToFirst is false for an empty result, so nothing is added and the cursor is only
        // closed.
        if (c != null && c.moveToFirst()) {
            final int titleIdx = c.getColumnIndex(columns[0]);
            final int dataIdx = c.getColumnIndex(columns[1]);
            final int durIdx = c.getColumnIndex(columns[2]);
            final int sizeIdx = c.getColumnIndex(columns[3]);
            final int nameIdx = c.getColumnIndex(columns[4]);

            do {
                MusicItem m = new MusicItem();
                m.title = c.getString(titleIdx);
                m.path = c.getString(dataIdx);
                File f = new File(m.path);
                // File.length returns 0 for a path that does not exist, so such an entry passes
                // the size test.
                if (f.length() < musicSizeLimit)
                    allMusic.add(m);
            } while (c.moveToNext());
        }

        if (c != null)
            c.close();
    }

    private void findViews() {
        musicList = (ListView) findViewById(R.id.listMusics);
        navBar = (NavigationBar) findViewById(R.id.navBar);
    }

    private void setupList() {
        musicAdapter = new ImportMusicAdapter();
        musicList.setAdapter(musicAdapter);
        navBar.setRightBn(0, getResources().getString(R.string.submit));
    }

    private void setListeners() {
        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);
        musicList.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allMusic = new ArrayList<MusicItem>();
        musicManager = ShuiDi.instance().getIAlbumMusicManager();
        setContentView(R.layout.activity_album_import_music);
        player = new MediaPlayer();
        findViews();
        setupList();
        setListeners();
        LoadMusicTask loader = new LoadMusicTask();
        // The title shows the in-progress text until onScanned replaces it.
        navBar.setTitle(getString(R.string.uploading));
        // From Honeycomb on, the thread-pool executor runs the scan in parallel instead of queuing
        // it behind other AsyncTasks on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            loader.execute();
    }

    /**
     * Stops and resets the player only if it is playing. It then sets the new source, prepares
     * synchronously on the calling thread, and starts looping playback.
     */
    public void playPreview(File musicFile) {
        if (player.isPlaying()) {
            player.stop();
            player.reset();
        }

        player.setLooping(true);
        try {
            player.setDataSource(musicFile.getAbsolutePath());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            player.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
            case R.id.bnNavbarRight:
                // No row has been tapped, so the user gets a prompt and the activity stays open.
                if (-1 == selectedIndex) {
                    Toast.makeText(this, getString(R.string.select_bg_music), Toast.LENGTH_SHORT).show();
                    return;
                }

                MusicItem item = shownMusic.get(selectedIndex);
                Intent i = new Intent();
                // The id returned by addLocalMusic for this title and path is the value handed
                // back to the caller.
                i.putExtra("selected_music_id", musicManager.addLocalMusic(item.title, item.path));
                i.putExtra("selected_music_name", item.title);
                setResult(RESULT_OK, i);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Tapping the row that is already checked does nothing, so its preview is not restarted.
        if (view == selectedView)
            return;
        if (selectedView != null)
            selectedView.setChecked(false);
        selectedView = (CellMusicForSelect) view;
        selectedView.setChecked(true);
        selectedIndex = i;
        // i is a position in shownMusic, which is the same list the adapter draws from.
        playPreview(new File(shownMusic.get(selectedIndex).path));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 28, an OK result is passed up and this activity closes. Any other code
        // goes to the superclass.
        if (requestCode == 28) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // reset runs even when nothing is playing, so the player is back in its idle state before
        // the next setDataSource.
        if (player.isPlaying()) {
            player.stop();
        }
        player.reset();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Release happens once here. The player must not be used after this.
        player.release();
        super.onDestroy();
    }

    private class LoadMusicTask extends AsyncTask<Void, Void, Void> {
        /**
         * Called from doInBackground, so the media store query never runs on the main thread.
         */
        protected Void scanMusic(Void... voids) {
            loadMusicFiles();
            return null;
        }

        /**
         * Called from onPostExecute on the main thread, which is why it may touch the adapter and
         * navigation bar.
         */
        protected void onScanned(Void aVoid) {
            // shownMusic is assigned only here, after the scan has completed, so the adapter never
            // reads a list that is still growing.
            shownMusic = allMusic;
            musicAdapter.notifyDataSetChanged();
            navBar.setTitle(getString(R.string.select_phone_music));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return scanMusic(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onScanned(aVoid);
        }
    }

    private class ImportMusicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shownMusic == null ? 0 : shownMusic.size();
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
                v = new CellMusicForSelect(ActivityAlbumImportMusic.this);
            } else {
                v = (CellMusicForSelect) view;
            }

            // A recycled cell loses its selected status first. It is marked selected again below
            // only if this row is the chosen one.
            if (selectedView == v)
                selectedView = null;

            MusicItem item = shownMusic.get(i);
            v.setTitle(item.title);

            if (i == selectedIndex) {
                v.setChecked(true);
                selectedView = v;
            } else {
                v.setChecked(false);
            }

            v.setBackgroundColor(Color.WHITE);
            return v;
        }
    }
}
