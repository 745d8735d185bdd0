/*
 * Shows one theme album's cover, title and share controls, and lets the owner edit, rename, delete
 * or share it. The album arrives through the static handoff set by start and is read once in
 * onCreate, which then runs initViews, setupHeader (which calls refreshCover) and bindListeners in
 * that order. Cover loading is shared state: refreshCover stores the album's cover in shareTask
 * and starts its download when it has no path, and onShareResult decodes the image once the
 * download succeeds. Sharing runs through startShare, album.prepareShare, onShareFinished and
 * finally share, with the chosen channel kept in shareChannel between those steps.
 */
package cn.bridaren.shuidi.ui.themeAlbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.cydevex.util.image.ImageUtil;
import cn.bridaren.share.LoginPlatform;
import cn.bridaren.share.ShareManager;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.core.media.CoverPhoto;
import cn.bridaren.shuidi.core.media.DownloadListener;
import cn.bridaren.shuidi.core.media.DownloadTask;
import cn.bridaren.shuidi.core.themealbum.ThemeAlbum2;
import cn.bridaren.shuidi.core.themealbum.ThemeAlbumCallback;
import cn.bridaren.shuidi.core.themealbum.ThemeAlbumEditor;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.FixedWHRatioFrameLayout;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

public class ActivityThemeOverView extends BaseActivity implements View.OnClickListener, SDEditSheet.OnEditItemSelectedListener, DownloadListener, ThemeAlbumCallback {
    /**
     * Holds the album between start and onCreate. onCreate clears it, so a later creation without
     * a new start call finds null and finishes at once.
     */
    private static ThemeAlbum2 pendingAlbum;

    private ThemeAlbum2 album;
    private FixedWHRatioFrameLayout ratioFrame;
    private SDNavigationBar navBar;
    private ImageView coverView;

    private SDEditSheet mainSheet, deleteSheet, albumSheet;
    private Button shareToggle;
    private ButtonDrawable backgroundDrawable;
    /**
     * Toggle labels: shareText is shown while the album is not shared, and cancelShareText while
     * it is.
     */
    private final String shareText = "分享到宝宝秀";
    private final String cancelShareText = "取消分享到宝宝秀";
    /**
     * The album's cover as last read by refreshCover. The activity registers itself as its
     * listener and must be removed when the cover object changes and on destroy.
     */
    private CoverPhoto shareTask;
    /**
     * Bitmap decoded from the cover file, replaced on each decode and recycled in onDestroy.
     */
    private Bitmap coverBitmap;

    private void initViews() {
        this.navBar = (SDNavigationBar) findViewById(R.id.nb);
        this.coverView = (ImageView) findViewById(R.id.ivCover);
        this.ratioFrame = (FixedWHRatioFrameLayout) findViewById(R.id.flMainCover);
        this.shareToggle = (Button) findViewById(R.id.btnIsShared);
    }

    /**
     * Stores the album statically instead of in the Intent, so only the next ActivityThemeOverView
     * that is created reads it.
     */
    public static void start(Context context, ThemeAlbum2 album) {
        pendingAlbum = album;
        context.startActivity(new Intent(context, ActivityThemeOverView.class));
    }

    /**
     * Posts the album link to the channel chosen in shareChannel. If the cover is missing or not
     * yet downloaded, it shows a message and shares nothing.
     */
    private void share(String albumName, String url) {
        CoverPhoto cover = this.album.getCover();
        String coverPath = cover == null ? null : cover.getPath();
        if (coverPath == null) {
            Toast.makeText(this, "封面图片还没有下载完成，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // The share thumbnail is built from the already downloaded local cover file.
        Bitmap thumbBmp = ImageUtil.createThumbnail(coverPath, 200f);
        if (LoginPlatform.kPlatformWeixinSession == shareChannel || LoginPlatform.kPlatformWeixinTimeline == shareChannel) {
            // Both Weixin channels use one call. The boolean is true for a session share and false
            // for a timeline share.
            ShareManager.getInstance().shareToWeixin(url, "分享主题相册", albumName, thumbBmp, LoginPlatform.kPlatformWeixinSession == shareChannel);
        } else {
            Bundle params = new Bundle();
            // Every non-Weixin path carries the link under the key asu. The trailing 29 matches
            // the requestCode that onActivityResult answers by calling album.onShareCompleted.
            params.putString("asu", url);
            if (LoginPlatform.kPlatformQZoneShare == shareChannel) {
                // QZone also receives the album summary. The remaining channels, Sina and Tencent
                // Weibo as set in onClick, receive the cover path instead.
                ShareManager.getInstance().shareToQZone(this, "分享主题相册", url, albumName, this.album.getSummary(), thumbBmp, params, 29);
            } else {
                ShareManager.getInstance().share(this, shareChannel, albumName, coverPath, thumbBmp, params, 29);
            }
        }
    }

    private void setupHeader() {
        // A width-to-height ratio of 1.25 makes the cover frame four fifths as tall as it is wide,
        // so a 1000 px width gives 800 px.
        ratioFrame.setWHRatio(1.25f);
        // Only editable albums get the more button, both action sheets and the share toggle. For
        // other albums, mainSheet and deleteSheet stay null, which is why onBackPressed checks
        // them.
        if (album.isEditable()) {
            navBar.getRightBn().setVisibility(View.VISIBLE);
            //初始化两个sheet
            mainSheet = new SDEditSheet(this, this, null);
            deleteSheet = new SDEditSheet(this, this, "确认删除相册");
            //初始化sheetAction
            mainSheet.addAction("编辑相册照片", 27, SDEditSheet.EditType.kOtherAction);
            mainSheet.addAction("修改相册名称", 28, SDEditSheet.EditType.kOtherAction);
            mainSheet.addAction("删除相册", 29, SDEditSheet.EditType.kDestructAction);
            mainSheet.addAction("取消", 30, SDEditSheet.EditType.kCancelAction);
            deleteSheet.addAction("确认删除", 31, SDEditSheet.EditType.kDestructAction);
            deleteSheet.addAction("取消", 30, SDEditSheet.EditType.kCancelAction);
            backgroundDrawable = DrawableFactory.createShareToggleBackground(getResources());
            shareToggle.setVisibility(View.VISIBLE);
            shareToggle.setBackgroundDrawable(backgroundDrawable);
        } else {
            navBar.getRightBn().setVisibility(View.GONE);
            shareToggle.setVisibility(View.GONE);
        }
        navBar.titleView.setText(album.getName());
        refreshCover();
    }

    private void refreshCover() {
        // The cover is re-read on every call, so onResume can compare the old object with the new
        // one.
        shareTask = this.album.getCover();
        if (shareTask != null) {
            // A null path means the file is not local yet. The download starts here and the image
            // is shown later by onShareResult.
            if (shareTask.getPath() == null) {
                shareTask.download();
            } else {
                coverBitmap = ImageUtil.decodeBitmap(shareTask.getPath(), 1024);
                coverView.setImageBitmap(coverBitmap);
            }
        }
        // The toggle label always follows the album's shared flag.
        if (album.isShared())
            shareToggle.setText(cancelShareText);
        else
            shareToggle.setText(shareText);
    }

    private void bindListeners() {
        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);
        ratioFrame.setOnClickListener(this);

        // These ids are looked up in the activity layout, so each one must exist there for the
        // listener to be set.
        int shareButtonIds[] = new int[]{R.id.btnShareQZone, R.id.btnShareSina, R.id.btnShareTencent, R.id.btnShareMore};
        for (int id :
                shareButtonIds) {
            findViewById(id).setOnClickListener(this);
        }
        // shareTask is set by refreshCover inside setupHeader, so this method must run after
        // setupHeader to register on the cover.
        if (shareTask != null)
            shareTask.addListener(this);
        shareToggle.setOnClickListener(this);
    }

    private void startShare() {
        // An empty album is never shared. Otherwise the progress HUD stays up until
        // onShareFinished dismisses it.
        if (album.getPhotoCount() == 0) {
            Toast.makeText(this, "这个相册一张相片都没有还不能分享", Toast.LENGTH_SHORT).show();
        } else {
            SDProgressHUD.showProgressHUB(this, "准备分享");
            album.prepareShare(this);
        }
    }

    private LoginPlatform shareChannel;

    @Override
    public void onShareResult(DownloadTask task, boolean succ) {
        // Decodes from shareTask's path rather than from the task argument, so it always shows
        // whichever cover refreshCover stored last.
        if (succ) {
            coverBitmap = ImageUtil.decodeBitmap(shareTask.getPath(), 1024);
            coverView.setImageBitmap(coverBitmap);
        }
    }

    @Override
    public void onShareFinished(boolean succeeded, String text, String url) {
        SDProgressHUD.dismiss(this);
        // text is the album name on success and the message to show on failure.
        if (succeeded) {
            share(text, url);
        } else {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActionSelected(int tag) {
        switch (tag) {
            case 27:
                ActivityThemAlbumEdit.start(this, album.getEditor(), false);
                break;
            case 28:
                // Request code 28 routes the result back to onActivityResult, which applies the
                // new name.
                Intent intent = new Intent(this, ActivityEditText.class);
                ActivityEditText.prepareIntent(intent, "修改主题相册名称", null, null, album.getName(), "请输入主题相册名称", false);
                startActivityForResult(intent, 28);
                break;
            case 29:
                deleteSheet.show();
                break;
            case 31:
                // The delete takes effect only after commit, and then the screen closes.
                ThemeAlbumEditor editor = album.getEditor();
                editor.delete();
                editor.commit();
                finish();
                break;
            //weixin session
            case 42:
                shareChannel = LoginPlatform.kPlatformWeixinSession;
                startShare();
                break;
            //weixin timeline
            case 43:
                shareChannel = LoginPlatform.kPlatformWeixinTimeline;
                startShare();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 28, a RESULT_OK result carries the new name in the extra result. The name is
        // committed through the editor and shown as the title; any other result code leaves the
        // name unchanged.
        if (requestCode == 28) {
            if (resultCode == RESULT_OK) {
                String rs = data.getStringExtra("result");
                ThemeAlbumEditor editor = album.getEditor();
                editor.setName(rs);
                editor.commit();
                navBar.titleView.setText(rs);
            }
        } else if (requestCode == 29) {
            if (resultCode == RESULT_OK) {
                album.onShareCompleted();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Each sheet may consume the back press first, checked in the order main, delete, album.
        // Null sheets, as for non-editable albums, are skipped.
        if ((mainSheet != null && mainSheet.handleBackPressed()) ||
                (deleteSheet != null && deleteSheet.handleBackPressed()) ||
                (albumSheet != null && albumSheet.handleBackPressed()))
            return;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //back
            case R.id.btnLeft:
                this.finish();
                break;
            //more
            case R.id.btnRight:
                // mainSheet exists only for editable albums. For other albums the right button is
                // GONE, so this case is reached only when the sheet exists.
                mainSheet.show();
                break;
            case R.id.flMainCover:
                // An album without photos sends the user to the photo editor instead of the
                // browser.
                if (album.getPhotoCount() == 0){
                    Toast.makeText(this, "这个主题相册还没有照片 请先添加一些照片吧!", Toast.LENGTH_SHORT).show();
                    ActivityThemAlbumEdit.start(this, album.getEditor(), false);
                }else{
                    ActivityThemeAlbumBrowserTwo.start(this, album);
                }
                break;
            case R.id.btnShareMore:
                // albumSheet holds the two Weixin actions, tags 42 and 43, which are created in
                // onCreate.
                albumSheet.show();
                break;
            case R.id.btnShareQZone:
                shareChannel = LoginPlatform.kPlatformQZoneShare;
                startShare();
                break;
            case R.id.btnShareSina:
                shareChannel = LoginPlatform.kPlatformSina;
                startShare();
                break;
            case R.id.btnShareTencent:
                shareChannel = LoginPlatform.kPlatformTencentWeibo;
                startShare();
                break;
            case R.id.btnIsShared:
                // Flips both the label and the album's shared flag. The label then names the
                // action the next tap will take.
                if (album.isShared()) {
                    shareToggle.setText(shareText);
                    album.setShared(false);
                } else {
                    shareToggle.setText(cancelShareText);
                    album.setShared(true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_over_view);
        // Reads and clears the static handoff before anything else, so it is consumed exactly
        // once.
        this.album = pendingAlbum;
        pendingAlbum = null;

        // Without an album the screen closes before any view is initialized. onDestroy still runs,
        // with shareTask and coverBitmap null.
        if (album == null)
            finish();
        else {
            initViews();
            setupHeader();
            bindListeners();
            // albumSheet is built for editable and non-editable albums alike, because the
            // more-share button is always wired in bindListeners.
            albumSheet = new SDEditSheet(this, this, null);
            albumSheet.addAction("分享给微信好友", 42, SDEditSheet.EditType.kOtherAction);
            albumSheet.addAction("分享到微信朋友圈", 43, SDEditSheet.EditType.kOtherAction);

        }
    }

    @Override
    protected void onDestroy() {
        // Releases the toggle background, clears the shared image cache, unregisters from the
        // cover and recycles the decoded bitmap before the base class tears down.
        DrawableFactory.release(backgroundDrawable);
        ShuiDi.getInstance().getMediaManager().getImageCache().clear();
        if (shareTask != null)
            shareTask.removeListener(this);
        if (coverBitmap != null) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If getCover now returns a different object, the listener moves from the old cover to the
        // new one, so download results keep arriving for the cover on screen.
        CoverPhoto oldCover = shareTask;
        refreshCover();
        if (oldCover != shareTask) {
            if (oldCover != null)
                oldCover.removeListener(this);
            if (shareTask != null)
                shareTask.addListener(this);
        }
    }
}
