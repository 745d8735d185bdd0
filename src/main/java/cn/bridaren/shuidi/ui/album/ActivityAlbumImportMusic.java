/*
 * Lets the user choose a background track from the device's audio library, either to return its id
 * to the caller or to continue album creation. onCreate builds the list and player, then starts
 * ScanMusicTask on a background executor; scanMusic fills scannedMusic from the MediaStore. A tap
 * on a row checks it, records selectedPosition and plays the track on a looping MediaPlayer. Save
 * resolves the track to an id through MusicRepository. In select-return mode the id goes back as
 * the "selected_music_id" result extra. Otherwise it is stored in the AlbumCreator and the
 * name-input step opens with request code 28, whose RESULT_OK closes this screen too.
 */
package cn.bridaren.shuidi.ui.album;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.logic.album.AlbumCreator;
import cn.bridaren.shuidi.logic.album.MusicRepository;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * NewApi lint is suppressed because executeOnExecutor is only called behind the SDK_INT check in
 * onCreate.
 */
@SuppressLint("NewApi")
public class ActivityAlbumImportMusic extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Index of the checked row, or -1 while nothing is chosen; the save branch of onClick tests
     * for -1 before reading musicItems.
     */
    int selectedPosition = -1;

    /**
     * The row view currently shown as checked, so a new tap can uncheck it; a tap on this same
     * view is ignored.
     */
    MusicItemView checkedView = null;

    ArrayList<MusicItem> scannedMusic;

    ArrayList musicItems = null;

    MusicAdapter adapter;


    //MediaPlayer相关
    private MediaPlayer player;

    private ListView listView;


    SDNavigationBar navigationBar;

    private AlbumCreator albumCreator;

    /**
     * 提供背景音乐的唯一标识
     */
    private MusicRepository musicRepository;

    /**
     * Read from the "is_slect_return" extra. When true, the picked id is returned to the caller
     * and albumCreator stays null.
     */
    private boolean selectReturn = false;

    /**
     * Queries external audio ordered by TITLE_KEY and appends one MusicItem per row, copying only
     * title and file path. scannedMusic must already exist, which onCreate ensures. A null cursor
     * or an empty result adds nothing.
     */
    final void scanMusic() {
        ContentResolver resolver = getContentResolver();

        String[] columns = new String[]{
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DISPLAY_NAME
        };
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Audio.Media.TITLE_KEY);

        // moveToFirst is false on an empty cursor, so the do-while only runs when at least one row
        // exists.
        if (cursor != null && cursor.moveToFirst()) {
            int iTitle = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int iData = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int iDuration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int iSize = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
            int iDisplayName = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
            do {
                MusicItem item = new MusicItem(this);
                item.title = cursor.getString(iTitle);
                item.path = cursor.getString(iData);
                scannedMusic.add(item);
            } while (cursor.moveToNext());
        }
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.musicListView);
        navigationBar = (SDNavigationBar) findViewById(R.id.navigationBar);
    }

    private void setupList() {
        adapter = new MusicAdapter(this);
        listView.setAdapter(adapter);
        if (selectReturn) {
            Button btn = (Button) navigationBar.getRightBn();
            btn.setText(R.string.ok);
        }
    }

    private void bindListeners() {
        navigationBar.getLeftBn().setOnClickListener(this);
        navigationBar.getRightBn().setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Plays one file in a loop on the shared player. The player is stopped and reset first if it
     * is playing, so that setDataSource is called on an idle player.
     */
    public void playMusic(File f) {

        if (player.isPlaying()) {
            player.stop();
            player.reset();
        }

        player.setLooping(true);

        // Failures are only printed and the method goes on to prepare and start regardless.
        try {

            player.setDataSource(f.getAbsolutePath());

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 28 is the name-input step. Its RESULT_OK is passed up and this screen closes, so
        // the whole creation flow unwinds; any other result keeps the list open.
        if (requestCode == 28) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The navigation bar buttons are mapped to the button_save and button_back ids, so a
        // single switch handles them whatever ids the bar gives its own buttons.
        switch (v == navigationBar.getRightBn() ? R.id.button_save
                : v == navigationBar.getLeftBn() ? R.id.button_back : v.getId()) {
            case R.id.button_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.button_save:
                if (-1 == selectedPosition) {
                    Toast.makeText(this, "请选择一个背景音乐吧~", Toast.LENGTH_SHORT).show();
                    break;
                }
                MusicItem ci = (MusicItem) musicItems.get(selectedPosition);
                if (selectReturn) {
                    Intent intent = new Intent();
                    // The repository turns the chosen title and path into the numeric id that the
                    // caller or the creator stores.
                    long id = musicRepository.getMusicId(ci.title, ci.path);
                    intent.putExtra("selected_music_id", id);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    long id = musicRepository.getMusicId(ci.title, ci.path);
                    albumCreator.setMusic(id);
                    startActivityForResult(new Intent(this, ActivityCreateInputName.class), 28);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // scannedMusic is created before the scan task starts, because scanMusic appends to it.
        scannedMusic = new ArrayList<MusicItem>();

        musicRepository = ShuiDi.getInstance().getMusicRepository();
        setContentView(R.layout.activity_create_album_step2);
        selectReturn = getIntent().getBooleanExtra("is_slect_return", false);
        // Only the creation flow needs the shared AlbumCreator; the select-return save branch
        // never touches it.
        if (!selectReturn)
            albumCreator = ShuiDi.getInstance().getAlbumSource().getAlbumCreator();

        player = new MediaPlayer();
        findViews();
        setupList();
        bindListeners();

        ScanMusicTask task = new ScanMusicTask(this);
        navigationBar.titleView.setText("加载中");
        // From Honeycomb on, execute() runs tasks serially, so the thread pool executor is
        // requested explicitly to let the scan run in parallel with other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onDestroy() {
        // stop is only legal while playing; release then frees the player in any state.
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == checkedView) {
            return;
        }
        if (checkedView != null)
            checkedView.setChecked(false);
        checkedView = (MusicItemView) view;
        checkedView.setChecked(true);
        // The position indexes musicItems, which both the save branch and the playback line below
        // read.
        selectedPosition = position;
        File file = new File(((MusicItem) musicItems.get(selectedPosition)).path);
        playMusic(file);
    }

    @Override
    protected void onPause() {
        // Stopping and resetting on pause leaves the player idle. Nothing keeps playing in the
        // background, and the next playMusic can set a new source.
        if (player.isPlaying()) {
            player.stop();
        }
        player.reset();
        super.onPause();
    }
}
