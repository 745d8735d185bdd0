/*
 * Shows one album's detail screen with its cover and title, opens the matching player, and offers
 * edit, delete and share actions through the inherited sdEditSheet. The album arrives through the
 * static pendingAlbum set by open or startById. An album already held locally binds at once in
 * onCreate; a QueryAlbum is fetched first, and OnAlbumQueriedFinished then either binds it or
 * reports the error. Playing and sharing may wait on the album. albumPreparePlayFinish and
 * albumPrepareShareFinish close the loading indicator or progress HUD shown before the request,
 * then continue the flow.
 */
package cn.bridaren.shuidi.ui.data.more.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.util.image.Util;
import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.album.IAlbum;
import cn.bridaren.shuidi.background.data.album.QueryAlbum;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.ui.ActivityShareEdit;
import cn.bridaren.shuidi.ui.config.TextFormater;
import cn.bridaren.shuidi.ui.data.ActivityDataBase;
import cn.bridaren.shuidi.ui.data.more.album.edit.ActivityShowAndEditAlbum;
import cn.bridaren.shuidi.ui.data.player.originalPlayer.ActivityAlbumPlay;
import cn.bridaren.shuidi.ui.data.player.templatePlayer.ActivityAlbumTemplatePlay;
import cn.bridaren.shuidi.ui.views.ViewAlbumOverView;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import com.umeng.analytics.MobclickAgent;

public class ActivityDynamicAlbumDesc extends ActivityDataBase implements IAlbum.AlbumPrepareShareListener, QueryAlbum.OnAlbumQueriedFinishedListener, IAlbum.AlbumPreparePlayListener {
    /**
     * Hands the album from open() to the new instance, because the Intent carries no extras. It
     * is cleared when the screen closes for good, so it holds only one launch.
     */
    private static IAlbum pendingAlbum;
    /**
     * The album on screen; almost every method dereferences it, so onCreate stops early when it is
     * null.
     */
    private IAlbum album;
    private ViewAlbumOverView overView;
    /**
     * The target chosen in shareTo, kept so shareLink, which runs later from the callback, knows
     * where to send the link.
     */
    private OpenUtils.PlatformType platform;
    
    private void findViews() {
        // Takes the album passed to open(); it is null if open() was not used or the screen it
        // was opened for has closed.
        album = pendingAlbum;

        addContentView();
    }

    private void addContentView() {
        // Copies the album into the inherited src field.
        src = album;
    }

    private void setListeners() {
        navigationBar.setTitle("有声影集");
        navigationBar.getRightBn().setOnClickListener(this);
    }

    private boolean showDeleteCommentSheet() {
        // True when the album can be played right away: either it has no template (id 0) or its
        // template is already loaded. For example, template id 5 with getTemplate() null gives
        // false, so onClick prepares playback first.
        return album.getTemplateId() == 0 //没有模板的情况
                || album.getTemplate() != null;
    }

    private void showReplyCommentSheet() {
        // Template id 0 opens the original player; any other id opens the template player.
        if (album.getTemplateId() == 0) {//原创播放器
            ActivityAlbumPlay.start2(this, album);
        } else {//带模板播放器
            ActivityAlbumTemplatePlay.start(this, album);
        }
    }

    /**
     * 能找到该影集的背景(theme)，同时有该Album的frame
     */
    private boolean checkAlbumValid() {
        boolean result = false;
        // The checks run in order, playability first and frames second, and each failure shows its
        // own toast. The result is true only when both pass.
        if (!showDeleteCommentSheet()) {
            Toast.makeText(this, getString(R.string.this_album_wrong), Toast.LENGTH_SHORT).show();
        } else if (album.frames() == null || album.frames().isEmpty()) {
            Toast.makeText(this, getString(R.string.this_album_frame_wrong), Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    public static void startById(Context ctx, long id) {
        // An album the manager already holds is preferred over a remote query.
        IAlbum a = ShuiDi.instance().getIAlbumManager().albumWithId(id);
        // An id not found locally becomes a QueryAlbum; onCreate then loads it before binding.
        if (a == null) {
            a = new QueryAlbum(id);
        }
        open(ctx, a);
    }

    public static void open(Context ctx, IAlbum album) {
        // A single static slot: a later open call made before this screen is created replaces the
        // album.
        pendingAlbum = album;
        Intent intent = new Intent(ctx, ActivityDynamicAlbumDesc.class);
        ctx.startActivity(intent);
    }

    private void shareTo(OpenUtils.PlatformType platform) {
        // Sharing waits until the upload is finished; prepareShare answers through albumPrepareShareFinish,
        // which hides the progress HUD.
        if (!album.canShare()) {
            Toast.makeText(this, getString(R.string.film_uploading_share_later), Toast.LENGTH_SHORT).show();
        } else {
            this.platform = platform;
            SDProgressHUD.showProgressHUB(this);
            album.prepareShare(this);
        }
    }

    private void shareLink(String link) {
        // The thumbnail is decoded from the cover's local path at size 200, and the title is the
        // album prefix string plus the album title. Both WeChat targets go through
        // shareUrlToWechat, whose flag is true only for a chat session. Other platforms get a
        // Bundle with url, st 2 and at "user": QZone uses the cover URL, and the rest use the
        // local thumbPath.
        String thumbPath = album.cover().path();
        SDBitmap sdBitmap = new SDBitmap(Util.loadImage(thumbPath, 200));
        String titile = getString(R.string.shuidi_album) + album.title();
        if (OpenUtils.PlatformType.kPlatformWeixinSession == platform
                || OpenUtils.PlatformType.kPlatformWeixinTimeline == platform) {
            String summary = TextFormater.getShareAlbumText(album.title());
            OpenUtils.instance().shareUrlToWechat(link, titile, summary, sdBitmap,
                    OpenUtils.PlatformType.kPlatformWeixinSession == platform);
        } else {
            String summary = TextFormater.getShareAlbumText(album.title());

            Bundle data = new Bundle();
            data.putString("url", link);
            data.putInt("st", 2);
            data.putString("at", "user");

            if (OpenUtils.PlatformType.kPlatformQZoneShare == platform) {
                OpenUtils.instance().tryAddQzoneShare(this, titile, link, summary, album.coverUrl(), sdBitmap, data);
            } else {
                OpenUtils.instance().tryShare(this, platform, summary, thumbPath, sdBitmap, data);
            }
        }
    }

    @Override
    protected void reload() {
        ((QueryAlbum) album).query(this);
    }

    @Override
    public void albumPrepareShareFinish(boolean r, String link) {
        SDProgressHUD.dismiss(this);
        if (!r) {
            Toast.makeText(this, getString(R.string.ready_share_fail), Toast.LENGTH_SHORT).show();
        } else {
            shareLink(link);
        }
    }

    @Override
    public void OnAlbumQueriedFinished(boolean success, String reason, int errCode) {
        // The loading indicator is stopped in every case. Error code -1 shows an alert; any other
        // failure toasts the reason and calls onLoadFail.
        stopLoading();

        if (success) {
            updateViewByData();
        } else {
            if (errCode == -1) {
                showAlert();
            } else {
                Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
                onLoadFail();
            }
        }
    }

    @Override
    public void albumPreparePlayProgressUpdate(int progress) {
    }

    @Override
    public void albumPreparePlayFinish(boolean success) {
        stopLoading();
        // Called after the preparation finishes, even on failure; checkAlbumValid decides
        // whether the player opens.
        if (checkAlbumValid()) {
            showReplyCommentSheet();
        }
    }

    @Override
    protected void onEditSheetItemSelected(int type) {
        switch (type) {
            // Sheet ids must match the ones added in showExportSheet and showEditSheetForClickEditBn (23–27, 50).
            // Id 24 is cancel; 28 is not handled here.
            case 23:// 删除影集
                MobclickAgent.onEvent(this, "026");
                showRemoveConfirm();
                break;
            // Cases 25 to 27 record the share credit type and the album's source id before sharing
            // to QZone, Tencent Weibo or Sina.
            case 25:
                ActivityShareEdit.setShareTypeAndId(CreditManager.KGainCreditType.kShareAlbum, album.sourceId());
                shareTo(OpenUtils.PlatformType.kPlatformQZoneShare);
                break;
            case 26:
                ActivityShareEdit.setShareTypeAndId(CreditManager.KGainCreditType.kShareAlbum, album.sourceId());
                shareTo(OpenUtils.PlatformType.kPlatformTencentWeibo);
                break;
            case 27:
                ActivityShareEdit.setShareTypeAndId(CreditManager.KGainCreditType.kShareAlbum, album.sourceId());
                shareTo(OpenUtils.PlatformType.kPlatformSina);
                break;
            case 29:
                // Deletes the album with no confirmation step and closes the screen.
                ShuiDi.instance().getIAlbumManager().deleteAlbum(album);
                finish();
                break;
            case 50:// 编辑影集
                MobclickAgent.onEvent(this, "025");
                // Request code 101 is the one onActivityResult checks when the editor returns.
                ActivityShowAndEditAlbum.start(this, album, 101, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected long getTime() {
        // The album's publish time is the value given to the base screen.
        return album.getPublishTime();
    }

    @Override
    protected void updateViewByData() {
        // Title and cover are set before the base class binds the rest.
        navigationBar.setTitle(album.title());
        overView.setCoverFile(album.cover());
        super.updateViewByData();
    }

    @Override
    protected void showExportSheet() {
        // Items are cleared first because the same sheet also serves the edit menu. Share ids 28,
        // 25, 26 and 27 go to addShareToEditItem.
        sdEditSheet.removeAllEditItem();
        sdEditSheet.addNoteText(getString(R.string.share_suc_and_gain_fifth));
        sdEditSheet.addShareToEditItem(28, 25, 26, 27);
        sdEditSheet.addEditItem(getString(R.string.cancel), 24, SDEditSheet.EditType.kCancelAction);
        sdEditSheet.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 101 is handled. A true needFinish extra closes this screen;
        // otherwise the cover and title are read again from the album. The superclass sees every
        // result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (data != null && data.getBooleanExtra("needFinish", false)) {
                        finish();
                    } else {
                        overView.setCoverFile(album.cover());
                        navigationBar.setTitle(album.title());
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cover view and the play button take the same path.
            case R.id.album:
            case R.id.bnPlay:
                MobclickAgent.onEvent(this, "024");
                if (showDeleteCommentSheet()) {
                    if (checkAlbumValid()) {
                        showReplyCommentSheet();
                    }
                } else {
                    // The template is not loaded yet, so the album prepares it; albumPreparePlayFinish
                    // continues the flow.
                    showLoading();
                    album.preparePlay(this);
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void doClearWorkBeforeFinish() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();

        // With no album, the screen shows a toast and returns before any listener or binding runs.
        if (album == null) {
            Toast.makeText(this, getString(R.string.can_not_find_this_film), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setListeners();

        // A remote album binds only after query() reports back through OnAlbumQueriedFinished.
        if (album instanceof QueryAlbum) {
            showLoading();
            ((QueryAlbum) album).query(this);
        } else {
            updateViewByData();
        }
    }

    @Override
    protected void onDestroy() {
        // overView exists only if addMyViews ran, hence the null check.
        if (overView != null) {
            overView.clear();
        }
        // Kept while the screen is only recreated, so the new instance shows the same album.
        if (isFinishing() && pendingAlbum == album)
            pendingAlbum = null;

        super.onDestroy();
    }

    @Override
    protected View addMyViews() {
        overView = new ViewAlbumOverView(this);
        overView.albumView.setOnClickListener(this);
        overView.playButton.setOnClickListener(this);
        return overView;
    }

    @Override
    protected void showEditSheetForClickEditBn() {
        sdEditSheet.removeAllEditItem();
        sdEditSheet.addEditItem(getString(R.string.edit_film), 50, SDEditSheet.EditType.kNone);
        sdEditSheet.addEditItem(getString(R.string.delete_film), 23, SDEditSheet.EditType.kDestructAction);
        sdEditSheet.addEditItem(getString(R.string.cancel), 24, SDEditSheet.EditType.kCancelAction);
        sdEditSheet.show();
    }

    @Override
    protected boolean editAble() {
        return album.editable();
    }
}
