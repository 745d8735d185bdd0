/*
 * A screen that creates or edits a photo album and previews it with a template player. onCreate
 * reads the album that start() left in a static field and picks one of three modes from the
 * "isEdited" extra and the album's template id. It then builds the template grid and the working
 * album, binds views, creates the player and downloads a missing template. The user edits the
 * title, photos, captions, music, cover and template. Each change is written into workingAlbum
 * before playback or saving. Two Handlers deliver template download progress: one feeds the grid
 * items and the player, the other the modal loading dialog.
 */
package cn.bridaren.shuidi.ui.data.more.album.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.widget.list.ItemListAdapter;
import cn.cydevex.ui.widget.list.RefreshList;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.album.IAlbum;
import cn.bridaren.shuidi.background.data.album.AlbumMusic;
import cn.bridaren.shuidi.background.data.album.Album;
import cn.bridaren.shuidi.background.data.album.AlbumMusicManager;
import cn.bridaren.shuidi.background.data.album.IAlbumFrame;
import cn.bridaren.shuidi.background.data.album_template.template.DAlbumsTemplateList;
import cn.bridaren.shuidi.background.data.album_template.template.DAlbumsTemplateManager;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.background.data.album_template.template.downloader.TDownloadHolder;
import cn.bridaren.shuidi.background.data.album_template.template.downloader.TemplateDownloader;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.data.more.album.ActivityShare;
import cn.bridaren.shuidi.ui.data.more.album.PlayerNonFullscreenFrameLayout;
import cn.bridaren.shuidi.ui.data.player.templatePlayer.TemplatePlayer;
import cn.bridaren.shuidi.ui.tools.ActivitySelectMediaFromFamily;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;
import cn.bridaren.shuidi.ui.widget.ViewDAlbumTemplateItem;
import cn.bridaren.shuidi.ui.widget.ViewImediaSquareImageView;
import cn.bridaren.shuidi.ui.widget.viewpager.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself as the listener for clicks, the surface, the loading-dialog
 * cancel, the old-album tip, photo deletion and player status and finish events. So most of the
 * flow below is these callbacks reacting to one another.
 */
public class ActivityShowAndEditAlbum extends ActivityClearDrawables implements SurfaceHolder.Callback, View.OnClickListener, LoadingTemplateDialogFragment.CancelListener, OldAlbumTipDialogFragment.TipListener,
        ViewMomentContainer.DeletePhotoListener,
        TemplatePlayer.StatusListener, TemplatePlayer.PlayFinishListener {

    /**
     * kCreate edits the passed album itself. kEdit edits a working album and, on save, writes it
     * back into the original. kCreateFromEditOldAlbum turns an album with template id 0 into a new
     * album with an auto template.
     */
    private enum KEditMode {
        kCreate, kEdit, kCreateFromEditOldAlbum
    }

    // -----------------------------------UI views----------------------------------------//
    private TextView tabOne;
    private TextView tabTwo;
    private TextView tabThree;
    private ScrollView basicInfoScroll;
    private RefreshList refreshList;
    private ScrollView framesScroll;
    protected NavigationBar navBar;
    // edit views
    private EditText nameEdit;
    private ImageView deleteNameIcon;
    private FrameLayout changeMusicLayout;
    private FrameLayout changeCoverLayout;
    private ViewMomentContainer momentContainer;
    private ViewImediaSquareImageView coverImage;
    private TextView musicNameText;
    private Button addPhotoButton;
    // player views
    private PlayerNonFullscreenFrameLayout playerLayout;
    private View pauseFlag;
    private FrameLayout playClickLayout;
    // -----------------------------------UI views----------------------------------------//

    // ----------------------------------- data members ----------------------------------------//
    private List<ViewDAlbumTemplateItem> templateItems = new ArrayList<ViewDAlbumTemplateItem>();
    private ActivityShowAndEditAlbum.TemplateAdapter templateAdapter;
    private AlbumMusicManager albumStore;
    /**
     * Set once in onCreate before initData runs. saveToServer, finishWithResult, fillMoments and
     * setupViews all branch on it.
     */
    private KEditMode editMode;
    private DAlbumsTemplateList templateList;

    /**
     * Static hand-off from start() to onCreate. initAlbumState clears it, so a second creation of
     * this activity without a new start() call finishes at once.
     */
    private static Album pendingAlbum;
    /**
     * workingAlbum receives every edit. originalAlbum is set only in kEdit mode and is the target
     * of updateByAlbum on save.
     */
    private Album workingAlbum;
    private Album originalAlbum;
    private DialogFragment oldAlbumTipDialog;
    private SDAlertDlg dropEditDialog;
    // ----------------------------------- data members ----------------------------------------//

    // ----------------------------------- player members ----------------------------------------//
    private TemplatePlayer templatePlayer;
    private cn.bridaren.shuidi.ui.widget.viewpager.LoadingView loadingView;
    private TemplateDownloader templateTask;
    private LoadingTemplateDialogFragment loadingDialog;

    /**
     * Shared by the player and by template downloads started from the grid; arg1 1 carries a
     * TDownloadHolder, arg1 123 ends loading and reloads the player.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == TDownloadHolder.PBAR_MESSAGE) {
                TDownloadHolder progress = (TDownloadHolder) msg.obj;

                // Type 1 is progress, 2 is finished and 3 is failure; every created grid item is
                // told, and each item filters by template id.
                switch (progress.type) {
                    case TDownloadHolder.PBAR_MESSAGE:
                        notifyItemsChanged(progress.templateId, progress.downloadBytes);
                        break;
                    case TDownloadHolder.DISMISS_COVER_MESSAGE:
                        notifyItemsById(progress.templateId);
                        break;
                    case TDownloadHolder.ERROR_MESSAGE:
                        notifyItemsSelected(progress.templateId);
                        Toast.makeText(ActivityShowAndEditAlbum.this, progress.templateId + getString(cn.bridaren.shuidi.R.string.module_download_fail), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } else if (msg.arg1 == CommonConstants.RESET_TEMPLATE_PLAYER) {
                loadingView.stopLoading();
                startPlayback();
            }
        }
    };

    /**
     * Drives the modal loading dialog for the working album's own template, started by
     * startTemplateDownload. Only messages whose arg1 is PBAR_MESSAGE are handled.
     */
    private Handler downloadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == TDownloadHolder.PBAR_MESSAGE) {
                TDownloadHolder progress = (TDownloadHolder) msg.obj;
                switch (progress.type) {
                    case TDownloadHolder.PBAR_MESSAGE:
                        loadingDialog.updateProgress(progress.downloadBytes);
                        break;
                    case TDownloadHolder.DISMISS_COVER_MESSAGE:
                        loadingDialog.dismiss();
                        notifyItemsById(progress.templateId);
                        break;
                    // On failure the activity finishes instead of letting editing go on without
                    // the template.
                    case TDownloadHolder.ERROR_MESSAGE:
                        Toast.makeText(ActivityShowAndEditAlbum.this, progress.templateId + getString(cn.bridaren.shuidi.R.string.module_download_fail), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private ItemListAdapter.OnItemClickedListener itemClickListener;

    /**
     * The media chosen as cover. It is read from the album in setupViews, replaced by a result
     * from the cover picker, and converted to a server id only in saveCover.
     */
    private IMedia coverMedia;
    private Rect playerRect;

    // ----------------------------------- player members ----------------------------------------//

    private void showFramesTab() {
        tabOne.setSelected(false);
        tabTwo.setSelected(false);
        tabThree.setSelected(true);
        basicInfoScroll.setVisibility(View.GONE);
        refreshList.setVisibility(View.GONE);
        framesScroll.setVisibility(View.VISIBLE);
    }

    /**
     * The clip rect is set only once, from the player layout's size at the first play. Calling
     * this at play time rather than in onCreate means the layout has already been measured.
     */
    private void initPlayerRect() {
        if (templatePlayer.getClipRect() == null) {
            int width = playerLayout.getWidth();
            int height = playerLayout.getHeight();
            playerRect = new Rect(0, 0, width, height);
            templatePlayer.setClipRect(playerRect);
        }
    }

    /**
     * The moments are saved first so that saveCover searches the current media list. The server
     * step runs last, after cover and name are set.
     */
    private void saveAlbum() {
        saveMoments();
        saveCover();
        saveName();
        saveToServer();
    }

    /**
     * Both checks must pass before saveAlbum. The container must hold at least one photo, and the
     * trimmed title must be non-empty; for example, "   " is rejected.
     */
    private boolean validateInput() {
        if (!momentContainer.hasContent()) {
            Toast.makeText(this, getString(cn.bridaren.shuidi.R.string.add_one_img), Toast.LENGTH_SHORT).show();
            return false;
        }

        String title = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, getString(cn.bridaren.shuidi.R.string.title_not_empty), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void saveMoments() {
        momentContainer.saveTo(workingAlbum);
    }

    /**
     * The chosen cover is matched with equals against the album's media after saveMoments. For
     * example, if the cover photo was deleted, the first media's server id becomes the cover. The
     * list is non-empty because validateInput rejected an empty container.
     */
    private void saveCover() {
        for (int i = 0; i < workingAlbum.getIMedia().size(); i++) {
            if (workingAlbum.getIMedia().get(i).equals(coverMedia)) {
                workingAlbum.setCover(coverMedia.serverID());
                return;
            }
        }

        // the chosen cover is no longer in the album, fall back to the first media
        long first = workingAlbum.getIMedia().get(0).serverID();
        workingAlbum.setCover(first);
    }

    private void saveName() {
        String title = nameEdit.getText().toString().trim();
        workingAlbum.setTitle(title);
    }

    /**
     * In kEdit the working album's data is written into the original album object. Both create
     * modes register workingAlbum as a new album with the album manager.
     */
    private void saveToServer() {
        if (editMode == KEditMode.kEdit) {
            originalAlbum.updateByAlbum(workingAlbum);
        } else {
            ShuiDi.instance().getIAlbumManager().addCreatedAlbum(workingAlbum);
        }
    }

    /**
     * The "needFinish" extra is added only when an old album was converted into a new one. Both
     * branches report RESULT_OK.
     */
    private void finishWithResult() {
        if (editMode == KEditMode.kCreateFromEditOldAlbum) {
            Intent intent = new Intent();
            intent.putExtra("needFinish", true);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_OK);
        }
    }

    private void pausePlayback() {
        templatePlayer.stop(false);
    }

    /**
     * Writing the container into workingAlbum before setAlbum makes the player load the current
     * photos and captions, not the state from when editing began.
     */
    private void startPlayback() {
        setPauseFlagVisible(true);
        playerLayout.setCoverFile(coverMedia);
        momentContainer.saveTo(workingAlbum);
        templatePlayer.setAlbum(workingAlbum);
    }

    private boolean isPlayerBusy() {
        return templatePlayer.isPlaying() || templatePlayer.isPaused();
    }

    /**
     * pause() is used here rather than stop, so that playOrResume can continue from the same
     * point.
     */
    private void stopPlayback() {
        templatePlayer.pause();
        setPauseFlagVisible(true);
    }

    private void playOrResume() {
        initPlayerRect();
        templatePlayer.play();
        setPauseFlagVisible(false);
    }

    private void applyMusic(int id, String name) {
        setAlbumMusicId(id);
        setAlbumName(name);
        setMusicName(name);
    }

    /**
     * Despite the name, this tells each grid item that the download for sceneId failed.
     */
    private void notifyItemsSelected(long sceneId) {
        for (int i = 0; i < templateItems.size(); i++) {
            templateItems.get(i).onDownloadFailed(sceneId);
        }
    }

    private void notifyItemsChanged(long sceneId, int progress) {
        for (int i = 0; i < templateItems.size(); i++) {
            templateItems.get(i).updateProgress(progress, sceneId);
        }
    }

    /**
     * The album goes through a static field rather than the Intent. It must be an Album, because
     * the cast throws ClassCastException for any other IAlbum.
     */
    static public void start(Activity activity, IAlbum album, int requestCode, boolean isEdited) {
        pendingAlbum = (Album) album;
        Intent intent = new Intent(activity, ActivityShowAndEditAlbum.class);
        intent.putExtra("isEdited", isEdited);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Nothing happens when the clicked template is already in use. Otherwise the template id and
     * the template's music are applied. The title is replaced only if it still equals some
     * template's name: a title like the old template name becomes the new template name, but a
     * custom title is kept. The frames and the grid are then refreshed and the player is reset.
     */
    private void applyTemplate(DAlbumTemplate template) {
        if (!workingAlbum.getTemplate().equals(template)) {
            setAlbumTemplateId(template.id);
            setAlbumStyle(template.musicServerId);
            setAlbumName(template.musicName);
            setMusicName(template.musicName);

            if (hasMatchingTitle()) {
                setNameText(template.name);
            }

            refreshMoments();
            notifyAdapter();
            refreshMoments();
            onPhotoDeleted();
        }

    }

    private void setAlbumName(String name) {
        workingAlbum.setMusicName(name);
    }

    private void notifyItemsById(long sceneId) {
        for (int i = 0; i < templateItems.size(); i++) {
            templateItems.get(i).onDownloadFinished(sceneId);
        }
    }

    private void setMusicName(String name) {
        musicNameText.setText(name);
    }

    /**
     * The album's stored music name is preferred. When it is null or empty, the title is looked up
     * by local music id, and the result is still null or empty if that id is unknown.
     */
    private String getSceneTitle(int id) {
        String result = workingAlbum.getMusicName();
        if (result == null || result.equals("")) {
            AlbumMusic item = albumStore.musicWithID(id);
            if (item != null) {
                result = item.getTitle();
            }
        }

        return result;
    }

    private void setNameText(String name) {
        nameEdit.setText(name);
    }

    /**
     * VISIBLE is set only when the flag is not already visible, while hiding always sets GONE.
     */
    private void setPauseFlagVisible(boolean isVisible) {
        if (isVisible) {
            if (pauseFlag.getVisibility() != View.VISIBLE) {
                pauseFlag.setVisibility(View.VISIBLE);
            }
        } else {
            pauseFlag.setVisibility(View.GONE);
        }
    }

    private void setAlbumTemplateId(int id) {
        workingAlbum.setTemplateId((long) id);
    }

    /**
     * The template stores a server music id. albumStore maps it to the local music id that the
     * album keeps.
     */
    private void setAlbumStyle(int id) {
        int style = albumStore.musicIDWithServerID((long) id);
        workingAlbum.setMusicID(style);
    }

    private void setAlbumMusicId(int id) {
        workingAlbum.setMusicID(id);
    }

    /**
     * The screen width and two columns size the template grid. The grid lists the recommended
     * templates followed by the expected ones, concatenated in that order.
     */
    private void initData() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;

        albumStore = ShuiDi.instance().getAlbumMusicManager();

        templateList = new DAlbumsTemplateList();
        DAlbumsTemplateList list1 = ShuiDi.instance().getDAlbumsTemplateManager().getDAlbumsTemplateRec();
        DAlbumsTemplateList list2 = ShuiDi.instance().getDAlbumsTemplateManager().getDAlbumsTemplateExpectedRec();
        templateList.getDAlbumTemplates().addAll(list1.getDAlbumTemplates());
        templateList.getDAlbumTemplates().addAll(list2.getDAlbumTemplates());


        int margin = getResources().getDimensionPixelSize(R.dimen.item_space);
        int leftRight = getResources().getDimensionPixelSize(R.dimen.sticker_ll_left_right_padding);
        templateAdapter = new TemplateAdapter(2, margin, leftRight, leftRight, width, this);

        ViewMomentInEdit.buildSize(this);

        // This runs last because kCreateFromEditOldAlbum needs templateList to pick its template.
        initAlbumState();
    }

    /**
     * pendingAlbum is consumed here in all branches and then set to null.
     */
    private void initAlbumState() {
        if (editMode == KEditMode.kCreate) {
            workingAlbum = pendingAlbum;
        } else if (editMode == KEditMode.kCreateFromEditOldAlbum) {
            workingAlbum = Album.fromCopyAlbum(pendingAlbum);
            // The first template with auto equal to 1 in the grid order supplies the template and
            // music. If none matches, the copied album keeps its template id.
            for (DAlbumTemplate template : templateList.getDAlbumTemplates()) {
                if (template.auto == 1) {
                    setAlbumTemplateId(template.id);
                    setAlbumStyle(template.musicServerId);
                    break;
                }
            }
        } else if (editMode == KEditMode.kEdit) {
            originalAlbum = pendingAlbum;
            workingAlbum = Album.fromCopyAlbum(pendingAlbum);
        } else {
            finish();
        }

        pendingAlbum = null;
    }

    /**
     * The adapter is refreshed when the pull ends, whether or not it succeeded.
     */
    private void loadTemplates() {
        DAlbumsTemplateManager manager = ShuiDi.instance().getDAlbumsTemplateManager();
        manager.setListener(new DAlbumsTemplateManager.DAlbumsTemplateManagerListener() {
            @Override
            public void pullFinished(boolean success, String msg) {
                notifyAdapter();
            }
        });
        manager.doPull();
    }

    /**
     * The first tab starts selected. The drop-edit dialog closes the activity without saving on
     * confirm and only dismisses itself otherwise.
     */
    private void bindViews() {
        tabOne = (TextView) findViewById(R.id.rbOne);
        tabOne.setSelected(true);
        tabTwo = (TextView) findViewById(R.id.rbTwo);
        tabThree = (TextView) findViewById(R.id.rbThree);
        framesScroll = (ScrollView) findViewById(R.id.scroll_frames_container);
        refreshList = (RefreshList) findViewById(R.id.refreshlist_container);
        basicInfoScroll = (ScrollView) findViewById(R.id.scroll_basicInfo_container);
        navBar = (NavigationBar) findViewById(R.id.navBar);
        momentContainer = (ViewMomentContainer) findViewById(R.id.commentContainer);
        momentContainer.setOnDeletePhotoListener(this);
        addPhotoButton = (Button) findViewById(R.id.bn_add_photo);
        bindEditViews();
        playerLayout = (PlayerNonFullscreenFrameLayout) findViewById(R.id.view_ActivityEditAlbum_player);
        pauseFlag = findViewById(R.id.bnPauseFlag);
        playClickLayout = (FrameLayout) findViewById(R.id.play_framelayout_click);

        oldAlbumTipDialog = new OldAlbumTipDialogFragment();
        loadingDialog = new LoadingTemplateDialogFragment();
        loadingDialog.setCancelListener(this);

        getSupportFragmentManager().beginTransaction().addToBackStack(null);

        dropEditDialog = new SDAlertDlg(null, getString(R.string.drop_edit_film), this, new SDAlertDlg.SDAlertDlgClickListener() {
            @Override
            public void onAlertDlgClicked(boolean confirmed) {
                if (confirmed) {
                    finish();
                } else {
                    dropEditDialog.dismiss();
                }
            }
        });
    }

    private void bindEditViews() {
        nameEdit = (EditText) findViewById(R.id.et_text_name);
        deleteNameIcon = (ImageView) findViewById(R.id.tv_delete_name);
        changeMusicLayout = (FrameLayout) findViewById(R.id.fl_change_music);
        changeCoverLayout = (FrameLayout) findViewById(R.id.fl_change_cover);
        coverImage = (ViewImediaSquareImageView) findViewById(R.id.iv_cover);
        musicNameText = (TextView) findViewById(R.id.tv_music_name);
    }

    /**
     * The order matters. The container and cover are filled from workingAlbum before the player is
     * built on it. The player shares progressHandler for reset messages. In old-album mode the tip
     * decides about the template download; in the other modes a missing template is downloaded at
     * once.
     */
    private void setupViews() {
        fillMoments();
        refreshList.setAdapter(templateAdapter);
        setMusicName(getSceneTitle(workingAlbum.getMusicId()));
        nameEdit.setText(workingAlbum.title());

        coverMedia = workingAlbum.getCoverIMedia();
        coverImage.setThumbnail(coverMedia);

        loadingView = (cn.bridaren.shuidi.ui.widget.viewpager.LoadingView) findViewById(R.id.viewLoading);

        templatePlayer = new TemplatePlayer(this, playerLayout.surfaceView.getHolder(), workingAlbum);
        templatePlayer.setProgressHandler(progressHandler);

        if (editMode == KEditMode.kEdit) {
            navBar.setRightBn(0, getString(R.string.complete));
        }

        playerLayout.surfaceView.getHolder().addCallback(this);

        if (editMode == KEditMode.kCreateFromEditOldAlbum) {
            showOldAlbumTip();
        } else if (!workingAlbum.getTemplate().hasDownloaded()) {
            startTemplateDownload();
        }
    }

    /**
     * New albums carry no captions, so only edit modes copy each frame's text, in frame order,
     * into the container.
     */
    private void fillMoments() {
        momentContainer.setScenePhotoConfig(workingAlbum.getTemplate().getFramesFormat());
        momentContainer.appendMedias(workingAlbum.getIMedia());
        if (editMode == KEditMode.kCreate) {
            return;
        }

        ArrayList<String> texts = new ArrayList<String>();
        for (IAlbumFrame frame : workingAlbum.frames()) {
            texts.add(frame.text());
        }
        momentContainer.setTexts(texts);
    }

    /**
     * The downloader is fetched once and reused on later calls. The dialog is shown before the
     * download starts, and onCancel relies on templateTask having been set here.
     */
    private void startTemplateDownload() {
        if (templateTask == null) {
            templateTask = workingAlbum.getTemplate().getDownloader();
        }

        loadingDialog.show(getSupportFragmentManager(), null);
        templateTask.setHandler(downloadHandler);
        templateTask.download();
    }

    /**
     * The tip is shown unless the user chose not to be reminded; when it is skipped, a missing
     * template download is started here.
     */
    private void showOldAlbumTip() {
        SharedPreferences prefs = UserPerferences.perference();
        if (!prefs.getBoolean("oldAlbum_tips", false)) {
            oldAlbumTipDialog.show(getSupportFragmentManager(), null);
        } else if (!workingAlbum.getTemplate().hasDownloaded()) {
            startTemplateDownload();
        }
    }

    private void bindListeners() {
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        addPhotoButton.setOnClickListener(this);

        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);

        deleteNameIcon.setOnClickListener(this);
        changeMusicLayout.setOnClickListener(this);
        changeCoverLayout.setOnClickListener(this);
        createTemplateListener();

        playClickLayout.setOnClickListener(this);

        templatePlayer.setFinishListener((TemplatePlayer.PlayFinishListener) this);
        templatePlayer.setStatusListener((TemplatePlayer.StatusListener) this);
    }

    /**
     * A downloaded template is applied at once. Otherwise its download reports to progressHandler
     * so that the grid item shows progress; a finished download only updates the items, and a
     * second click applies the template.
     */
    private void createTemplateListener() {
        itemClickListener = new ItemListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(View view) {
                ViewDAlbumTemplateItem templateItem = (ViewDAlbumTemplateItem) view;
                DAlbumTemplate template = templateItem.getTemplate();

                if (template.hasDownloaded()) {
                    applyTemplate(template);
                } else {
                    templateItem.showDownloading();
                    template.setHandler(progressHandler);
                    template.download();
                }
            }
        };

        templateAdapter.setOnItemClickedListener(itemClickListener);
    }

    /**
     * The untrimmed title must equal a template name exactly, for example with the same letter
     * case and spaces.
     */
    private boolean hasMatchingTitle() {
        String title = nameEdit.getText().toString();
        for (DAlbumTemplate template : templateList.getDAlbumTemplates()) {
            if (template.name.equals(title)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The captions are read before the frame format changes and restored afterwards, so switching
     * templates keeps what the user typed.
     */
    private void refreshMoments() {
        ArrayList<String> texts = momentContainer.getTexts();
        momentContainer.setScenePhotoConfig(workingAlbum.getTemplate().getFramesFormat());
        momentContainer.setTexts(texts);
    }

    private void notifyAdapter() {
        templateAdapter.notifyDataSetChanged();
    }

    /**
     * Each tab method selects one tab label and shows exactly one of the three panels.
     */
    private void showBasicTab() {
        tabOne.setSelected(true);
        tabTwo.setSelected(false);
        tabThree.setSelected(false);
        basicInfoScroll.setVisibility(View.VISIBLE);
        refreshList.setVisibility(View.GONE);
        framesScroll.setVisibility(View.GONE);
    }

    private void showMomentsTab() {
        tabOne.setSelected(false);
        tabTwo.setSelected(true);
        tabThree.setSelected(false);
        basicInfoScroll.setVisibility(View.GONE);
        refreshList.setVisibility(View.VISIBLE);
        framesScroll.setVisibility(View.GONE);
    }

    /**
     * A true success value starts the loading indicator and false stops it. Any non-null message
     * is shown as a toast in either case.
     */
    @Override
    public void onStatusChanged(boolean success, String errMsg) {
        if (success) {
            loadingView.startLoading();
        } else {
            loadingView.stopLoading();
        }

        if (errMsg != null) {
            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTipConfirmed(boolean doNotReminder) {
        // Storing doNotReminder under "oldAlbum_tips" makes showOldAlbumTip skip the dialog next
        // time when it is true.
        SharedPreferences prefs = UserPerferences.perference();
        prefs.edit().putBoolean("oldAlbum_tips", doNotReminder).commit();

        if (!workingAlbum.getTemplate().hasDownloaded()) {
            startTemplateDownload();
        }
    }

    /**
     * This is reachable only from the loading dialog, which startTemplateDownload shows after
     * setting templateTask. Cancelling abandons the whole screen.
     */
    @Override
    public void onCancel() {
        templateTask.cancel();
        loadingDialog.dismiss();
        ActivityShowAndEditAlbum.this.finish();
    }

    /**
     * This also serves as the general player reset, used by applyTemplate and onPause. A busy
     * player is stopped and the loading view stays on until the reset branch of progressHandler or
     * onStatusChanged(false) clears it. An idle player is reloaded with the current album right
     * away.
     */
    @Override
    public void onPhotoDeleted() {
        if (isPlayerBusy()) {
            loadingView.startLoading();
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * The cover and pause flag are restored, so the next tap on the player starts a new playback.
     */
    @Override
    public void onPlayFinished() {
        templatePlayer.stop(false);
        playerLayout.setCoverFile(coverMedia);
        setPauseFlagVisible(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are 28 for the photo picker, 29 for the music picker and 30 for the cover
        // picker, matching the calls in onClick. Other results and non-OK results only reach
        // super.
        if (resultCode == RESULT_OK) {
            if (requestCode == 28) {
                // The picker hands back its selection through a static list, not through the
                // result Intent.
                momentContainer.appendMedias(cn.bridaren.shuidi.ui.tools.ActivitySelectMediaFromFamily.selectedMedias);
            } else if (29 == requestCode) {
                // A missing id reads as -1. The music is changed only when the id differs from the
                // current one.
                int id = data.getIntExtra("selected_music_id", -1);
                if (id != workingAlbum.getMusicId()) {
                    applyMusic(id, data.getStringExtra("selected_music_name"));
                }
            } else if (30 == requestCode) {
                // The index refers to momentContainer's media list as it was passed to
                // ActivitySetCover; -1 leaves the cover unchanged.
                int idx = data.getExtras().getInt("coverIndex");
                if (idx != -1) {
                    coverMedia = momentContainer.getContainerMedias().get(idx);
                    coverImage.setThumbnail(coverMedia);
                    playerLayout.setCoverFile(coverMedia);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back toggles the drop-edit dialog: it opens on the first press and closes on the next.
        if (dropEditDialog.isShown()) {
            dropEditDialog.dismiss();
        } else {
            dropEditDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbOne:
                showBasicTab();
                break;
            case R.id.rbTwo:
                showMomentsTab();
                break;
            case R.id.rbThree:
                showFramesTab();
                break;
            case R.id.bnNavbarLeft:
                dropEditDialog.show();
                break;
            case R.id.bnNavbarRight:
                // After a valid save, both create modes also open the share screen before the
                // result is set and this activity finishes. Edit mode only returns its result.
                if (validateInput()) {
                    saveAlbum();
                    if (editMode == KEditMode.kCreate || editMode == KEditMode.kCreateFromEditOldAlbum) {
                        ActivityShare.start(this, workingAlbum);
                    }
                    finishWithResult();
                    finish();
                }
                break;
            case R.id.bn_add_photo: {
                // At most 100 photos are allowed across all moments. For example, 96 present gives
                // leftCount 4 for the picker, while 100 shows the limit toast and opens nothing.
                int count = 0;
                for (IAlbum.MomentInfo momentInfo : momentContainer.getMomentInfos()) {
                    count += momentInfo.medias.size();
                }
                int leftCount = 100 - count;
                if (leftCount <= 0) {
                    Toast.makeText(this, getString(R.string.img_selection_can_not_above_100), Toast.LENGTH_SHORT).show();
                    break;
                }
                ActivitySelectMediaFromFamily.open(this, workingAlbum.familyId(), leftCount, 28, false);
            }
            break;
            case R.id.fl_change_music:
                ActivitySelectMusic.open(this, 29, workingAlbum.getMusicId());
                break;
            case R.id.fl_change_cover:
                ArrayList<IMedia> medias = momentContainer.getContainerMedias();
                if (medias.size() > 0) {
                    ActivitySetCover.start(this, 30, medias);
                } else {
                    Toast.makeText(this, getString(R.string.no_add_img_find), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_delete_name:
                nameEdit.setText("");
                break;
            // Any other registered view, such as the player click area, toggles playback. Clicks
            // are ignored while the loading view is active.
            default:
                if (loadingView.isLoading()) {
                    break;
                }
                if (templatePlayer.isPlaying()) {
                    stopPlayback();
                } else {
                    playOrResume();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_and_edit_album);

        boolean isEdited = false;
        Intent intent = getIntent();
        if (intent != null) {
            isEdited = intent.getBooleanExtra("isEdited", false);
        }

        // Without an album from start() the screen closes before any view or player is created.
        // onDestroy and onPause check templatePlayer for null because of this.
        if (pendingAlbum == null) {
            finish();
            return;
        }
        
        // For example, isEdited true with template id 0 gives kCreateFromEditOldAlbum, isEdited
        // true with any other id gives kEdit, and false gives kCreate.
        if (isEdited) {
            if (pendingAlbum.getTemplateId() == 0L) {
                editMode = KEditMode.kCreateFromEditOldAlbum;
            } else {
                editMode = KEditMode.kEdit;
            }
        } else {
            editMode = KEditMode.kCreate;
        }

        // The order is needed: data and workingAlbum before views, views before setupViews uses
        // them, and setupViews creates the player that bindListeners attaches to.
        initData();
        bindViews();
        setupViews();
        bindListeners();
        loadTemplates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (templatePlayer != null) {
            // stop(true) is used here, unlike the stop(false) used during editing, and the
            // listeners are cleared so that no callback reaches a destroyed activity.
            templatePlayer.stop(true);
            templatePlayer.setFinishListener((TemplatePlayer.PlayFinishListener) null);
            templatePlayer.setStatusListener((TemplatePlayer.StatusListener) null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (templatePlayer != null) {
            // Leaving the screen reuses the reset logic, which stops a busy player.
            onPhotoDeleted();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The cover image is shown as soon as the surface exists, before any playback.
        playerLayout.setCoverFile(coverMedia);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Feeds the template grid from templateList and marks the template the working album uses.
     */
    public class TemplateAdapter extends ItemListAdapter {
        public TemplateAdapter(int cols, int verticalSpace, int paddingLeft, int paddingRight, int displayWidth, Context context) {
            super(cols, verticalSpace, paddingLeft, paddingRight, displayWidth, context);
        }

        @Override
        public Object getItemData(int i) {
            return templateList.itemAt(i);
        }

        @Override
        public void setItemViewData(View v, Object item, int index) {
            ViewDAlbumTemplateItem templateItem = (ViewDAlbumTemplateItem) v;
            templateItem.setTemplate((DAlbumTemplate) item);
            if (templateItem.getTemplate() != null) {
                // INVISIBLE hides the use icon while keeping its layout space, so every item keeps
                // the same size.
                if (templateItem.getTemplate().id == workingAlbum.getTemplateId()) {
                    templateItem.findViewById(R.id.useIcon).setVisibility(View.VISIBLE);
                } else {
                    templateItem.findViewById(R.id.useIcon).setVisibility(View.INVISIBLE);
                }
            }

        }

        @Override
        public int getItemCount() {
            return templateList.itemCount();
        }

        /**
         * Each new view is recorded so the download handlers can reach it.
         */
        @Override
        public View getItemView() {
            ViewDAlbumTemplateItem templateItem = new ViewDAlbumTemplateItem(ActivityShowAndEditAlbum.this);
            templateItems.add(templateItem);
            return templateItem;
        }
    }

}
