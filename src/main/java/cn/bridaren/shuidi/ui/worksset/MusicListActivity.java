/*
 * Lets the user pick background music from the list the server returns, previewing a track once it
 * is downloaded. ids and names are parallel lists filled in one pass over the response, and the
 * adapter reads both by position. selectedMusic starts from the LONG1 extra and marks the checked
 * row. A tap stops any preview, marks the new choice and starts the cell's download; the resulting
 * play event makes onMessageEvent play the cached file if it exists. The single MediaPlayer is
 * reset before each preview, stopped on pause and released on destroy.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.entity.AlbumBo;
import cn.bridaren.shuidi.entity.other.CellMusicForSelect;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.file.PathManager;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品集背景音乐列表 (long1 为当前音乐 id)：点一首先下载再试听，完成时以 2013 事件交回所选音乐
 * (object 为 AlbumBo，带 music 与 musicName)
 */
@Route(path = "/worksset/music_list_activity")
public class MusicListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.listMusics)
    ListView listMusics;
    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.headview_nomal_edit)
    TextView edit;
    @BindView(R.id.bnSelectSdMusic)
    TextView bnSelectSdMusic;

    /**
     * Parallel to names: index i in both lists is the same track, and they stay in step because
     * they are only ever appended together.
     */
    private final List<Long> ids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    /**
     * 0 when the extra is missing. If it matches no listed id, finishing is refused with a toast.
     */
    private long selectedMusic;
    private MediaPlayer player;
    private MusicAdapter adapter;

    @Override
    public int getContentView() {
        return R.layout.activity_music_list;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.select_bg_music);
        edit.setText(R.string.complete);
        adapter = new MusicAdapter();
        listMusics.setAdapter(adapter);
        listMusics.setOnItemClickListener(this);
        // Created once and reused; stopPreview resets it so setDataSource can be called again.
        player = new MediaPlayer();
    }

    @Override
    protected void initDatas() {
        selectedMusic = getIntent().getLongExtra(CommonConstants.LONG1, 0L);
        HttpUtils.postJson("get_album_music_list.php", new JSONObject(), new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
                showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                try {
                    JSONArray musics = new JSONObject(data).optJSONArray("musics");
                    // A missing musics array leaves the lists empty. A malformed entry stops the
                    // loop there but keeps the tracks already added, and the adapter is notified
                    // either way.
                    for (int i = 0; musics != null && i < musics.length(); i++) {
                        JSONObject music = musics.getJSONObject(i);
                        ids.add(music.optLong("id"));
                        names.add(music.optString("title"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(MusicListActivity.this, message);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    @OnClick({R.id.headview_nomal_edit, R.id.headview_nomal_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.headview_nomal_edit:
                // The choice must be one of the listed ids; indexOf compares the boxed values with
                // equals.
                int index = ids.indexOf(selectedMusic);
                if (index < 0) {
                    ToastUtils.showToast(this, R.string.select_bg_music);
                    return;
                }
                // A bare AlbumBo carries only the music id and name to the subscriber.
                AlbumBo music = new AlbumBo();
                music.setMusic(selectedMusic);
                music.setMusicName(names.get(index));
                EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_SELECTMUSIC, music));
                finish();
                break;
            case R.id.headview_nomal_back:
                finish();
                break;
        }
    }

    /**
     * 选中后下载 (已下载的立即完成)，下载结束时 CellMusicForSelect 发 2012 事件开始试听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The preview stops before the list redraws, so the old track is silent while the new one
        // downloads.
        selectedMusic = ids.get(position);
        stopPreview();
        adapter.notifyDataSetChanged();
        ((CellMusicForSelect) view).downloadMusic();
    }

    private File musicFile(long music) {
        // onMessageEvent looks for the selected id's cached file at this path in the music
        // directory.
        return new File(PathManager.instance().musicDir(this) + "cache_" + music + ".m4a");
    }

    private void playPreview(File musicFile) {
        stopPreview();
        // Each preview loops until it is stopped.
        player.setLooping(true);
        try {
            player.setDataSource(musicFile.getAbsolutePath());
            player.prepare();
            player.start();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void stopPreview() {
        // stop is called only while playing; reset then always returns the player to the idle
        // state that setDataSource requires.
        if (player.isPlaying()) {
            player.stop();
        }
        player.reset();
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getMessageId() == CommonConstants.REQUEST_PLAYMUSIC) {
            // Uses the current selection, not the track the event came from, so a late event after
            // another tap plays the newer track only if it is already cached.
            File file = musicFile(selectedMusic);
            if (file.exists()) {
                playPreview(file);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview stops whenever the screen leaves the foreground.
        stopPreview();
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }

    private class MusicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ids.size();
        }

        @Override
        public Object getItem(int position) {
            return ids.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as CellMusicForSelect, so every field is set again for each
            // position.
            CellMusicForSelect cell = convertView == null ? new CellMusicForSelect(MusicListActivity.this) : (CellMusicForSelect) convertView;
            cell.setFirstItem(position == 0);
            cell.setTitle(names.get(position));
            cell.setMusic(ids.get(position));
            // The Long from ids is unboxed for the comparison, so values are compared and the
            // checked row is the one equal to selectedMusic.
            cell.setChecked(ids.get(position) == selectedMusic);
            return cell;
        }
    }
}
