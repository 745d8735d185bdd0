/*
 * Shows a finished album's cover with a play area and buttons that share it to QZone, Sina or
 * WeChat. The album arrives through the static pendingAlbum set by start; onCreate takes it and
 * clears the slot. The cover is read from its local file, and when that file has no path yet it is
 * downloaded first, after which onFileDownloadFinish loads it. Sharing asks the album to prepare a
 * link, and albumPrepareShareFinish passes that link to shareLink for the platform remembered in
 * shareTo.
 */
package cn.bridaren.shuidi.ui.data.more.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.util.image.Util;
import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.album.IAlbum;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.ui.ActivityShareEdit;
import cn.bridaren.shuidi.ui.config.TextFormater;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.data.player.originalPlayer.ActivityAlbumPlay;
import cn.bridaren.shuidi.ui.data.player.templatePlayer.ActivityAlbumTemplatePlay;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;

public class ActivityShare extends ActivityClearDrawables implements View.OnClickListener,
        IFile.FileDownloadListener, IAlbum.AlbumPrepareShareListener, SDEditSheet.OnEditItemSelectedListener {
    /**
     * Single hand-off slot. onCreate clears it, so a recreated instance finds null, shows a toast
     * and finishes.
     */
    private static IAlbum pendingAlbum;
    /**
     * Item ids for the WeChat sheet: 101 friend, 102 moment, 103 cancel.
     */
    private static int menuFriend = 101;
    private static int menuMoment = 102;
    private static int menuCancel = 103;
    private IAlbum album;
    private ImageView coverView;
    private OpenUtils.PlatformType platform;

    /**
     * The cover file this screen currently listens to; releaseFile detaches it before another is
     * set.
     */
    private IFile file;
    private Bitmap coverBitmap;
    protected SDEditSheet editSheet;
    protected NavigationBar navBar;

    public static void start(Context ctx, IAlbum album) {
        pendingAlbum = album;
        Intent intent = new Intent(ctx, ActivityShare.class);
        ctx.startActivity(intent);
    }

    private void shareTo(OpenUtils.PlatformType platform) {
        // Stores the platform, then asks the album for a share link; the answer arrives in
        // albumPrepareShareFinish.
        if (!album.canShare()) {
            Toast.makeText(this, getString(R.string.film_uploading_share_later), Toast.LENGTH_SHORT).show();
        } else {
            this.platform = platform;
            album.prepareShare(this);
        }
    }

    private void loadCover(String path) {
        // The cover image is decoded at 800 and handed to onBitmapLoaded tagged with file.
        onBitmapLoaded(file, Util.loadImage(path, 800));
    }

    private void shareLink(String link) {
        // Builds a 200-size thumbnail and picks the share call from platform. WeChat session and
        // timeline use shareUrlToWechat. Other platforms get url, st 2 and at "user" in a Bundle,
        // and QZone additionally gets the cover URL.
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

    private void initViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        findViewById(R.id.fl_player).setOnClickListener(this);
        coverView = (ImageView) findViewById(R.id.imageCover);
    }

    private void initListeners() {
        navBar.getRightBn().setOnClickListener(this);
        findViewById(R.id.shareToQQ).setOnClickListener(this);
        findViewById(R.id.shareToWechat).setOnClickListener(this);
        findViewById(R.id.shareToSina).setOnClickListener(this);
        setFile(album.cover());
    }


    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean r) {
        if (r) {
            loadCover(file.path());
        }
    }

    public void setFile(IFile f) {
        // The previous file is released first, so its download listener no longer reaches this
        // screen. A null path means the file is not local yet, so the screen registers and starts
        // the download; otherwise the cover loads at once. A null file leaves the current image in
        // place.
        releaseFile();

        file = f;

        if (file != null) {
            if (file.path() == null) {
                file.registerDownloadListener(this);
                file.download();
            } else {
                loadCover(file.path());
            }
        }
    }

    public void onBitmapLoaded(Object o, Bitmap b) {
        // The bitmap is shown only if it belongs to the current file; a load for a file that has
        // since been replaced is not displayed.
        if (file == o) {
            coverBitmap = b;
            coverView.setImageBitmap(coverBitmap);
        } else {
            if (b != null && !b.isRecycled()) {

            }
        }
    }

    @Override
    public void albumPrepareShareFinish(boolean r, String link) {
        if (!r) {
            Toast.makeText(this, getString(R.string.ready_share_fail), Toast.LENGTH_SHORT).show();
        } else {
            shareLink(link);
        }
    }

    private void releaseFile() {
        // Unregisters the listener and forgets both the file and the cover bitmap reference.
        if (file != null) {
            file.unregisterDownloadListener(this);
            file = null;
        }

        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap = null;
        }
    }

    private void openPlayer() {
        // Template id 0 opens the original player; any other id opens the template player.
        if (album.getTemplateId() == 0) {//原创播放器
            ActivityAlbumPlay.start2(this, album);
        } else {//带模板播放器
            ActivityAlbumTemplatePlay.start(this, album);
        }
    }

    protected void showShareSheet() {
        // Rebuilt each time so the sheet holds only the friend, moment and cancel items.
        editSheet.removeAllEditItem();
        editSheet.addEditItem(getString(R.string.share_to_friend), menuFriend, SDEditSheet.EditType.kOtherAction);
        editSheet.addEditItem(getString(R.string.share_to_moment), menuMoment, SDEditSheet.EditType.kOtherAction);
        editSheet.addEditItem(getString(R.string.cancel), menuCancel, SDEditSheet.EditType.kCancelAction);
        editSheet.show();
    }

    @Override
    public void onEditItemSelected(int action) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // QQ shares to QZone, Sina shares to Sina after recording the credit source id, WeChat
        // opens the friend or moment sheet, and the right navigation button closes the screen.
        switch (v.getId()) {
            case R.id.fl_player:
                openPlayer();
                break;
            case R.id.shareToQQ:
                ActivityShareEdit.setShareTypeAndId(CreditManager.KGainCreditType.kShareAlbum, album.sourceId());
                shareTo(OpenUtils.PlatformType.kPlatformQZoneShare);
                break;
            case R.id.shareToSina:
                ActivityShareEdit.setShareTypeAndId(CreditManager.KGainCreditType.kShareAlbum, album.sourceId());
                shareTo(OpenUtils.PlatformType.kPlatformSina);
                break;
            case R.id.shareToWechat:
                showShareSheet();
                break;
            case R.id.bnNavbarRight:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_finish_share);
        // The album is taken and the slot cleared before the null check, so a missing album closes
        // the screen without building any views.
        album = pendingAlbum;
        pendingAlbum = null;
        if (album == null) {
            Toast.makeText(this, getString(R.string.can_not_find_this_film), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // initViews must come first: initListeners calls setFile, which may load the cover at
            // once and needs coverView.
            initViews();
            initListeners();
            editSheet = new SDEditSheet(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
