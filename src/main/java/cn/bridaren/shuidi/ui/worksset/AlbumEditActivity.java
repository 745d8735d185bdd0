/*
 * Edits an existing dynamic album or creates a new one across two tabs: basic info (title, music,
 * cover) and scenes held in the ViewMomentContainer. initDatas loads the album from the intent and
 * seeds the container with per-scene photo counts and texts. Picked photos come back through
 * onActivityResult, and music, cover and deletion choices come back through event bus messages;
 * each updates the shared album and, where needed, drops the preview. The preview TemplatePlayer
 * is built lazily on play. On completion, the scenes are written into the album, posted to the
 * server, stored locally and announced with a refresh event.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.db.AlbumDaoImp;
import cn.bridaren.shuidi.entity.AlbumBo;
import cn.bridaren.shuidi.entity.AlbumTemplateBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.entity.template.Frame;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.ui.widget.viewpager.LoadingView;
import cn.bridaren.shuidi.ui.worksset.tempplayer.TemplatePlayer;
import cn.bridaren.shuidi.utils.DialogUtils;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.bridaren.shuidi.widget.PlayerNonFullscreenFrameLayout;
import cn.bridaren.shuidi.widget.SDImageView;
import cn.bridaren.shuidi.widget.ViewMomentContainer;
import cn.bridaren.shuidi.widget.ViewMomentInEdit;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑动态相册 (object 为 AlbumBo，boolean1 为 true 时修改已有相册，false 时新建)：
 * 基本信息页改名称、音乐、封面，场景页增删照片和文字；完成后提交服务器并存入本地
 */
@Route(path = "/worksset/album_edit_activity")
public class AlbumEditActivity extends BaseActivity implements ViewMomentContainer.OnDeletePhotoListener,
        ViewMomentContainer.onWantPhotoListener, TemplatePlayer.PlayFinishListener, TemplatePlayer.OnNotifyLoadingViewVisibleListener {

    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.headview_nomal_edit)
    TextView edit;
    @BindView(R.id.rbOne)
    TextView rbOne;
    @BindView(R.id.rbThree)
    TextView rbThree;
    @BindView(R.id.scroll_frames_container)
    ScrollView svFrames;
    @BindView(R.id.scroll_basicInfo_container)
    ScrollView svBaiscInfo;
    @BindView(R.id.commentContainer)
    ViewMomentContainer momentContainer;
    @BindView(R.id.bn_add_photo)
    Button btnAddPhotos;
    @BindView(R.id.view_ActivityEditAlbum_player)
    PlayerNonFullscreenFrameLayout playerContatiner;
    @BindView(R.id.bnPauseFlag)
    View ckPlay;
    @BindView(R.id.viewLoading)
    LoadingView loadingView;
    @BindView(R.id.et_text_name)
    EditText etName;
    @BindView(R.id.tv_delete_name)
    ImageView ivDeleteName;
    @BindView(R.id.fl_change_music)
    FrameLayout flChangeMusic;
    @BindView(R.id.fl_change_cover)
    FrameLayout flChangeCover;
    @BindView(R.id.iv_cover)
    SDImageView ivCover;
    @BindView(R.id.top_cover)
    SDImageView topCover;
    @BindView(R.id.tv_music_name)
    TextView tvMusicName;

    /**
     * The one album object that every path here shares. The container writes scenes into it, the
     * event handlers change its music and cover, and saveAlbum sends and stores it.
     */
    private AlbumBo album;
    /**
     * Set from the BOOL1 extra. It decides the title, whether saved scene texts are restored,
     * which server script is called, and whether the album id or the family and child ids are
     * sent.
     */
    private boolean isEdit;
    /**
     * Null until the first play and again after resetPlayer. An existing player is reused, and it
     * is reloaded with the album only when it is not paused.
     */
    private TemplatePlayer player;

    @Override
    public int getContentView() {
        return R.layout.activity_album_edit;
    }

    @Override
    protected void initViews() {
        // Runs in initViews, before initDatas gives the container any photos.
        ViewMomentInEdit.buildSize(this);
        edit.setText(R.string.complete);
        momentContainer.setOnDeletePhotoListener(this);
        momentContainer.setOnWantPhotoListener(this);
        ivDeleteName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etName.setText("");
            }
        });
        // The basic info tab is the starting tab.
        showBasicTab();
    }

    @Override
    protected void initDatas() {
        Bundle bundle = getIntent().getBundleExtra(CommonConstants.OBJECT);
        album = bundle == null ? null : (AlbumBo) bundle.getSerializable(CommonConstants.OBJECT);
        isEdit = getIntent().getBooleanExtra(CommonConstants.BOOL1, false);
        if (album == null) {
            ToastUtils.showToast(this, R.string.can_not_find_this_film);
            finish();
            return;
        }
        title.setText(isEdit ? R.string.edit_film : R.string.my_dynamic_albums);
        etName.setText(album.getTitle());
        tvMusicName.setText(album.getMusicName());
        showCover();
        fillMoments();
    }

    /**
     * 每个场景的照片数取自模板；没有模板的旧相册按它原有的分帧
     */
    private void fillMoments() {
        List<Frame> frames = album.getFramesObjs();
        AlbumTemplateBo template = album.getTemplate();
        ArrayList<Integer> config = new ArrayList<>();
        ArrayList<String> texts = new ArrayList<>();
        if (frames != null) {
            for (Frame frame : frames) {
                // An empty frame still counts as one photo slot. Example: frames with 3, 0 and 2
                // keys give config [3, 1, 2].
                config.add(Math.max(1, frame.getKeys().size()));
                texts.add(frame.getText());
            }
        }
        if (template != null) {
            // A template's format replaces the config built from the frames, but the texts
            // gathered above are still kept.
            config = template.getFramesFormat();
        }
        // With no frames and no template, a single one-photo scene is used, so the container never
        // gets an empty config.
        if (config.isEmpty()) {
            config.add(1);
        }
        momentContainer.setScenePhotoConfig(config);
        // The keys are copied into a new list, so the container does not work on the album's own
        // key list.
        momentContainer.addPhotos(new ArrayList<>(album.getKeys()));
        // Texts are restored only when editing; a new album starts with empty scene texts.
        if (isEdit) {
            momentContainer.setTexts(texts);
        }
    }

    private void showCover() {
        String url = DownloadUrl.getThumbUrl(true, album.getCover());
        FrescoUtils.setImageURI(this, ivCover, url, String.valueOf(album.getCover()));
        // The same thumbnail goes into both the info-tab cover and the top cover.
        FrescoUtils.setImageURI(this, topCover, url, String.valueOf(album.getCover()));
    }

    private void showBasicTab() {
        rbOne.setSelected(true);
        rbThree.setSelected(false);
        svBaiscInfo.setVisibility(View.VISIBLE);
        svFrames.setVisibility(View.GONE);
    }

    private void showFramesTab() {
        rbOne.setSelected(false);
        rbThree.setSelected(true);
        svBaiscInfo.setVisibility(View.GONE);
        svFrames.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.headview_nomal_back, R.id.headview_nomal_edit, R.id.rbOne, R.id.rbThree, R.id.bn_add_photo,
            R.id.fl_change_music, R.id.fl_change_cover, R.id.play_framelayout_click})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                DialogUtils.showDialog(this, getString(R.string.tips), getString(R.string.drop_edit_film), getString(R.string.confirm),
                        getString(R.string.cancel), null, new DialogUtils.OnDialogClickLister() {
                            @Override
                            public void positiveButton() {
                                finish();
                            }

                            @Override
                            public void negativeButton() {

                            }

                            @Override
                            public void dismiss() {

                            }
                        });
                break;
            case R.id.headview_nomal_edit:
                if (validateInput()) {
                    saveAlbum();
                }
                break;
            case R.id.rbOne:
                showBasicTab();
                break;
            case R.id.rbThree:
                showFramesTab();
                break;
            case R.id.bn_add_photo:
                // Remaining picks are the album limit minus the photos already in the container;
                // at zero or below, the picker is not opened.
                int leftCount = CommonConstants.MAX_ALBUM_IMAGE_COUNT - momentContainer.getContainerMedias().size();
                if (leftCount <= 0) {
                    ToastUtils.showToast(this, R.string.img_selection_can_not_above_100);
                    break;
                }
                onWantPhoto(leftCount);
                break;
            case R.id.fl_change_music:
                // Passes the current music id; the choice comes back as an event handled in
                // onMessageEvent.
                ARouterConfig.Router("/worksset/music_list_activity", album.getMusic());
                break;
            case R.id.fl_change_cover:
                ArrayList<Long> medias = momentContainer.getContainerMedias();
                if (medias.size() > 0) {
                    // The container's photo ids are passed as a JSON array string; the chosen
                    // cover comes back as an event.
                    ARouterConfig.Router("/worksset/select_media_activity", JSON.toJSONString(medias));
                } else {
                    ToastUtils.showToast(this, R.string.no_add_img_find);
                }
                break;
            case R.id.play_framelayout_click:
                // 加载素材时不响应
                if (loadingView.isLoading()) {
                    break;
                }
                // A tap toggles: it pauses a playing preview and shows the pause flag, otherwise
                // it starts or resumes through play.
                if (player != null && player.isPlaying()) {
                    player.pause();
                    ckPlay.setVisibility(View.VISIBLE);
                } else {
                    play();
                }
                break;
        }
    }

    private void play() {
        // Writes the current scenes into album first, so the player uses the photos and texts now
        // on screen.
        momentContainer.resetAlbum(album);
        if (player == null) {
            player = new TemplatePlayer(this, playerContatiner.surfaceView.getHolder(), album);
            player.setPlayFinishListener(this);
            player.setNotifyLoadingViewVisibleListener(this);
        } else if (!player.isPaused()) {
            player.resetPhotoPlayer(album);
        }
        ckPlay.setVisibility(View.GONE);
        player.start();
    }

    private boolean validateInput() {
        // The photo check runs before the title check, and the first failing check shows its toast
        // and stops.
        if (!momentContainer.canSubmit()) {
            ToastUtils.showToast(this, R.string.add_one_img);
            return false;
        }
        if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            ToastUtils.showToast(this, R.string.title_not_empty);
            return false;
        }
        return true;
    }

    /**
     * 场景写回相册；封面不在相册照片中时改用第一张。新相册用 create_album.php，已有的用 modify_album.php
     */
    private void saveAlbum() {
        // Scenes are written back before the medias are read, so the cover check and the frames
        // loop below use what the user now sees.
        momentContainer.resetAlbum(album);
        ArrayList<Long> medias = momentContainer.getContainerMedias();
        // Example: with medias [11, 12] and cover 7, the cover becomes 11. saveAlbum is reached
        // only after validateInput's photo check has passed.
        if (!medias.contains(album.getCover())) {
            album.setCover(medias.get(0));
        }
        album.setTitle(etName.getText().toString().trim());

        JSONObject param = new JSONObject();
        try {
            JSONArray frames = new JSONArray();
            for (Frame frame : album.getFramesObjs()) {
                JSONObject f = new JSONObject();
                // Each frame becomes an object with "ids" and "text", and a null text is sent as
                // an empty string. The same array is also stored in the album's frames string.
                f.put("ids", new JSONArray(frame.getKeys()));
                f.put("text", frame.getText() == null ? "" : frame.getText());
                frames.put(f);
            }
            album.setFrames(frames.toString());

            JSONObject albumObj = new JSONObject();
            albumObj.put("title", album.getTitle());
            albumObj.put("tpl_id", album.getTpl_id());
            albumObj.put("cover", album.getCover());
            albumObj.put("music", album.getMusic());
            albumObj.put("musicName", album.getMusicName());
            albumObj.put("frames", frames);
            // Editing identifies the album by id. Creating instead sends the family id found for
            // the current child and the current child id, and keeps both on the album for local
            // storage.
            if (isEdit) {
                param.put("id", album.getId());
            } else {
                album.setFid(FamilyInfoManager.getFamilyIdByChild(this));
                album.setMid(BaseApplication.getInstances().getCurrentChildId());
                param.put("fid", album.getFid());
                param.put("mid", album.getMid());
            }
            param.put("album", albumObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.postJson(isEdit ? "modify_album.php" : "create_album.php", param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
                showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                try {
                    // The server's id is used when present, otherwise the existing id is kept.
                    // Data that is not JSON also keeps the old id and is only logged.
                    album.setId(new JSONObject(data).optLong("id", album.getId()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!isEdit) {
                    // For new albums only, the creation time is set locally in seconds since the
                    // epoch.
                    album.setCt(System.currentTimeMillis() / 1000);
                }
                // The album is stored before the refresh event is posted, so subscribers that
                // re-query by id, such as the detail screen, read the saved version.
                AlbumDaoImp.insertData(Collections.singletonList(album));
                EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_ALBUM));
                finish();
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(AlbumEditActivity.this, message);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    /**
     * 选择家庭云端照片，结果在 onActivityResult (3001) 中加到最后一个场景之后
     */
    @Override
    public void onWantPhoto(int limitCount) {
        // Opens the picker with no preselected items and with the caller's limit.
        ARouterConfig.RouterNetImageGrid(this, limitCount, new ArrayList<ImageItem>());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picker results for the image-file request are handled; all results still reach the
        // base class below.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == CommonConstants.REQUEST_IMAGE_FILE) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            ArrayList<Long> newAdd = new ArrayList<>();
            if (images != null) {
                for (ImageItem item : images) {
                    if (null != item) {
                        // Each picked item's name is parsed as a photo id. Null items are skipped,
                        // and a name that is not a number throws NumberFormatException.
                        newAdd.add(Long.parseLong(item.name));
                    }
                }
            }
            // The player is dropped only when something was added, so the next play loads the new
            // scenes.
            if (newAdd.size() > 0) {
                momentContainer.addPhotos(newAdd);
                resetPlayer();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 照片删除后停止预览，下次点播放时按新的场景重新加载
     */
    @Override
    public void resetPlayer() {
        if (player != null) {
            // Dropping the reference makes the next play build a new player from the current
            // album.
            player.release(false);
            player = null;
        }
        ckPlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayFinished() {
        resetPlayer();
    }

    @Override
    public void notifyLoadingViewVisible(boolean visible, String loadingText) {
        if (visible) {
            loadingView.startLoading();
        } else {
            loadingView.stopLoading();
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    /**
     * 2013 选定音乐 (object 为 AlbumBo，带 music 与 musicName)，2014 选定封面 (object 为照片 id)，
     * 2015 删除了照片 (object 为照片 id，删的是封面时改用第一张)
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.getMessageId()) {
            case CommonConstants.REQUEST_SELECTMUSIC:
                // Only music and musicName are taken from the carrier object. The preview is reset
                // so that the next play uses the new music.
                AlbumBo music = (AlbumBo) event.getObject();
                album.setMusic(music.getMusic());
                album.setMusicName(music.getMusicName());
                tvMusicName.setText(album.getMusicName());
                resetPlayer();
                break;
            case CommonConstants.REQUEST_CHANGECOVER:
                // Only the displayed cover changes; the preview player is left as it is.
                album.setCover((Long) event.getObject());
                showCover();
                break;
            case CommonConstants.REQUEST_DELECTCOVER:
                ArrayList<Long> medias = momentContainer.getContainerMedias();
                // The cover moves to the first remaining photo only when the deleted id was the
                // cover and photos remain; otherwise the cover is left unchanged.
                if (album.getCover() == (Long) event.getObject() && medias.size() > 0) {
                    album.setCover(medias.get(0));
                    showCover();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses a playing preview and shows the pause flag, so a later tap
        // resumes it.
        if (player != null && player.isPlaying()) {
            player.pause();
            ckPlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before the base class's onDestroy runs.
        if (player != null) {
            player.release(true);
        }
        super.onDestroy();
    }
}
