/*
 * Shows a swipeable full-screen pager over a list of media items, which start() hands over through
 * static fields before the activity is launched. The activity is both the pager's data source
 * (count and items) and its delegate (page changes and bar toggling). The navigation bar and
 * toolbar are hidden by a delayed handler message 27 after 3000 ms, and any click cancels that
 * pending hide. Each page change refreshes the favorite toggle, the comment badge and the
 * description. The original-size image is requested only while the toolbar is visible; otherwise
 * the request waits until the bars are shown again. Action sheets route numeric action IDs to
 * onEditItemSelected, and description edits come back as request code 29 and are saved to
 * MediaDescStore.
 */
package cn.bridaren.shuidi.ui;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.cydevex.util.file.FileUtil;
import cn.cydevex.util.image.ImageUtil;
import cn.bridaren.share.LoginPlatform;
import cn.bridaren.share.ShareManager;
import cn.bridaren.shuidi.data.media.MediaItem;
import cn.bridaren.shuidi.data.media.MediaDescProvider;
import cn.bridaren.shuidi.data.media.OnMediaLoadListener;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.model.media.MediaDescStore;
import cn.bridaren.shuidi.ui.comment.ActivityMediaComment;
import cn.bridaren.shuidi.ui.helper.AlbumNameHelper;
import cn.bridaren.shuidi.ui.views.FavoriteToggleButton;
import cn.bridaren.shuidi.ui.views.MediaBrowserToolbar;
import cn.bridaren.shuidi.ui.views.RemindView;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;
import cn.bridaren.shuidi.ui.widget.viewpager.MediaBrowser;
import cn.bridaren.shuidi.ui.widget.viewpager.MediaBrowserDataSource;
import cn.bridaren.shuidi.ui.widget.viewpager.MediaBrowserDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ActivityMediaBrowser extends BaseActivity implements View.OnClickListener, SDEditSheet.OnEditItemSelectedListener, MediaBrowserDataSource, MediaBrowserDelegate {
    private SDNavigationBar navigationBar;
    private RemindView remindView;
    private View descriptionContainer;
    private TextView descriptionText;

    private MediaBrowser mediaBrowser;
    private MediaBrowserToolbar toolbar;
    private FavoriteToggleButton checkedToggle;
    private SDEditSheet shareDialog;
    private SDEditSheet deleteDialog;
    private SDEditSheet moreDialog;
    Handler handler;

    /**
     * start() sets these statics and every instance reads them, so start() must run before the
     * activity is created. The list is the caller's own object, so deleteCurrent removes items
     * from the caller's list too.
     */
    private static List mediaList;
    private static int startIndex;
    private static String sourceTag;
    /**
     * When false, there is no favorite toggle, no delete entries, and the description area does
     * not respond to taps.
     */
    private static boolean editable;//是否是可编辑的相册

    private MediaDescProvider mediaDescProvider;

    /**
     * i must be a valid index into list, because initMedia calls get(startIndex) on it.
     */
    public static void start(Activity activity, List list, int i, String tag, boolean edit) {
        mediaList = list;
        startIndex = i;
        sourceTag = tag;
        editable = edit;
        activity.startActivity(new Intent(activity, ActivityMediaBrowser.class));
    }

    @Override
    public int getMediaCount() {
        return mediaList.size();
    }

    @Override
    public MediaItem getMedia(int i) {
        return (MediaItem) mediaList.get(i);
    }

    /**
     * Starts at the startIndex item and then follows onCurrentMediaChanged. Description, export
     * and bar toggling use it, while share, comment, favorite, delete and wallpaper read the
     * pager's current index instead.
     */
    MediaItem currentMedia;

    @Override
    public void onCurrentMediaChanged(MediaItem cur) {
        // checkedToggle exists only for editable albums, hence the null check.
        currentMedia = cur;
        if (checkedToggle != null)
            checkedToggle.setChecked(cur.isFavorite());
        onMediaShown(cur);
        updateDescription(cur);
    }

    /**
     * Set on every onMediaShown and cleared by loadMediaThen, so the original is requested at most
     * once per showing: at once if the toolbar is visible, otherwise on the next toggleBars that
     * shows the bars.
     */
    private boolean awaitingLoad;
    boolean autoHideEnabled = true;

    @Override
    public void hideBars() {
        if (navigationBar.getVisibility() == View.INVISIBLE)
            return;
        autoHideEnabled = false;
        toggleBars();
    }

    @Override
    public void toggleBars() {
        autoHideEnabled = false;
        if (navigationBar.getVisibility() == View.VISIBLE) {
            navigationBar.setVisibility(View.INVISIBLE);
            toolbar.setVisibility(View.INVISIBLE);
            if (mediaDescProvider.getDesc(currentMedia) == null)
                descriptionContainer.setVisibility(View.INVISIBLE);
        } else {
            navigationBar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            if (editable)
                descriptionContainer.setVisibility(View.VISIBLE);
            loadMediaThen(currentMedia);
        }
        descriptionContainer.requestLayout();
    }

    @Override
    protected void onActivityResult(int req, int result, Intent data) {
        // Every result goes to ShareManager first. Request code 29 comes from editDescription and
        // is a separate channel from share action ID 29.
        ShareManager.onActivityResult(req, result, data);
        if (29 == req && result == RESULT_OK) {
            String desc = data.getStringExtra("desc_text");
            // The returned desc_text replaces the current item's description, and the change is
            // persisted at once rather than only in onDestroy.
            mediaDescProvider.setDesc(desc, currentMedia);
            updateDescription(currentMedia);
            MediaDescStore.save();
        }
        super.onActivityResult(req, result, data);
    }

    @Override
    public void onBackPressed() {
        // Each sheet gets the back press in turn: delete, then share, then more. The first one
        // that consumes it stops the activity from finishing. deleteDialog is null for
        // non-editable albums.
        if ((deleteDialog == null || !deleteDialog.onBackPressed()) && (shareDialog == null || !shareDialog.onBackPressed()) && (moreDialog == null || !moreDialog.onBackPressed()))
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Any click cancels the pending auto-hide, so the bars do not vanish while the user is
        // using them.
        handler.removeMessages(27);
        switch (v.getId()) {
            case R.id.activity_common_navigationBar_leftBn:
                finish();
                break;
            case R.id.activity_common_navigationBar_rightBn:
                toggleFavorite();
                break;
            case R.id.activity_common_navigationBar_mediaBrowserToolbar_descriptionContainer:
                // While the bars are hidden, a tap on the description brings them back instead of
                // opening the editor. This listener is bound only for editable albums.
                if (toolbar.getVisibility() == View.INVISIBLE)
                    toggleBars();
                else
                    editDescription();
                break;
            case R.id.activity_common_navigationBar_mediaBrowserToolbar_shareBn:
                shareDialog.show();
                break;
            case R.id.activity_common_navigationBar_mediaBrowserToolbar_commentBn:
                openComments();
                break;
            case R.id.activity_common_navigationBar_mediaBrowserToolbar_moreBn:
                moreDialog.show();
                break;
            case R.id.share_to_tx_weibo:
                // The number is passed to getImagePath: Sina asks for the 640 variant and the
                // other platforms for 800.
                shareMedia(LoginPlatform.kPlatformTencentWeibo, 800);
                break;
            case R.id.share_to_qz:
                shareMedia(LoginPlatform.kPlatformQZone, 800);
                break;
            case R.id.share_to_sina:
                shareMedia(LoginPlatform.kPlatformSina, 640);
                break;
        }
    }

    private void shareMedia(LoginPlatform platform, int quality) {
        // Uses the pager's current index. If getImagePath returns null, nothing is shared and
        // nothing is shown to the user.
        MediaItem mediaItem = (MediaItem) mediaList.get(mediaBrowser.getCurrentMediaIndex());
        String albumName = AlbumNameHelper.getName(sourceTag);
        String path = mediaItem.getImagePath(quality);
        if (path != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("st", 1);

            // A thumbnail decoded with a 200.0F bound goes along with the full path, the album
            // name and the st=1 bundle.
            Bitmap bmp0 = ImageUtil.decodeThumbnail(path, 200.0F);
            ShareManager.getInstance().share(this, platform, albumName, path, bmp0, bundle);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relayout the root and reload the pager so the pages are measured again for the new
        // screen size.
        findViewById(R.id.activity_common_navigationBar_rootView).requestLayout();
        mediaBrowser.reload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_browser);
        // initMedia must run before bindListeners, which looks up currentMedia's index. findViews
        // must run before initFavoriteButton, which uses navigationBar.
        initMedia();
        findViews();
        initFavoriteButton();
        bindListeners();

        if (editable) {
            // Confirmation sheet: 27 deletes and 33 cancels. This 27 is a sheet action ID,
            // unrelated to handler message 27.
            deleteDialog = new SDEditSheet(this, this, null);
            deleteDialog.addEditItem("确定删除", 27, SDEditSheet.EditType.kDestructAction);
            deleteDialog.addEditItem("取消", 33, SDEditSheet.EditType.kCancelAction);
        }

        //分享
        shareDialog = new SDEditSheet(this, this, null);
        // Action IDs must match the cases in onEditItemSelected. 33 (cancel) has no case and
        // simply closes the sheet.
        shareDialog.addEditItem("分享给微信好友", 29, SDEditSheet.EditType.kOtherAction);
        shareDialog.addEditItem("分享到微信朋友圈", 30, SDEditSheet.EditType.kOtherAction);

        //更多
        moreDialog = new SDEditSheet(this, this, null);
        // Action 31 opens the delete confirmation sheet instead of deleting, so deletion always
        // takes two taps.
        moreDialog.addEditItem("导出", 32, SDEditSheet.EditType.kOtherAction);
        moreDialog.addEditItem("设为壁纸", 34, SDEditSheet.EditType.kOtherAction);
        if (editable)
            moreDialog.addEditItem("删除", 31, SDEditSheet.EditType.kDestructAction);
        moreDialog.addEditItem("取消", 33, SDEditSheet.EditType.kCancelAction);

        //3秒后自动隐藏导航栏和工具栏
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (27 == msg.what) {
                    // Older platforms only hide, while newer ones toggle the bars.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                        hideBars();
                    else
                        toggleBars();
                }
            }
        };
        handler.sendEmptyMessageDelayed(27, 3000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu key shows or hides the bars, and returning false keeps any options menu from
        // appearing.
        toggleBars();
        return false;
    }

    @Override
    protected void onDestroy() {
        handler = null;
        currentMedia = null;
        mediaBrowser.release();
        super.onDestroy();
        // Descriptions are also saved here, after the pager's resources are released.
        MediaDescStore.save();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reruns onMediaShown for the visible page, which refreshes the comment badge (for example
        // after returning from the comment screen) and re-arms the original-size load.
        MediaItem item = (MediaItem) mediaList.get(mediaBrowser.getCurrentMediaIndex());
        onMediaShown(item);
    }

    @Override
    public void onEditItemSelected(int actionID) {
        switch (actionID) {
            case 27:
                deleteCurrent();
                break;
            case 29:
                shareMedia(LoginPlatform.kPlatformWeixinSession, 800);
                break;
            case 30:
                shareMedia(LoginPlatform.kPlatformWeixinTimeline, 800);
                break;
            case 32:
                exportMedia();
                break;
            case 34:
                setAsWallpaper();
                break;
            case 31:
                deleteDialog.show();
                break;
        }
    }

    //加载大图
    private void loadMediaThen(MediaItem mi) {
        // The flag is cleared before the load starts, so repeated calls do not request again. A
        // failure is ignored and waits for the next onMediaShown.
        if (awaitingLoad) {
            awaitingLoad = false;
            mi.loadOriginal(new OnMediaLoadListener() {
                @Override
                public void onLoadFailed(String msg) {
                }

                @Override
                public void onLoaded() {
                    onMediaFullscreenLoadedSuccess();
                }
            });
        }
    }

    final void updateRemind(MediaItem item) {
        // A count of 0 clears the badge text, and a count of 5 shows "5".
        if (item.getCommentCount() == 0)
            remindView.setText(null);
        else
            remindView.setText(String.valueOf(item.getCommentCount()));
    }

    ///*************************************** 其他
    //初始化
    private void initMedia() {
        mediaDescProvider = new MediaDescStore();
        // Throws if startIndex is out of range for the list.
        currentMedia = (MediaItem) mediaList.get(startIndex);
    }

    private void findViews() {
        mediaBrowser = (MediaBrowser) findViewById(R.id.activity_common_navigationBar_mediaBrowser);
        navigationBar = (SDNavigationBar) findViewById(R.id.activity_common_navigationBar);
        toolbar = (MediaBrowserToolbar) findViewById(R.id.activity_common_navigationBar_mediaBrowserToolbar);
        remindView = (RemindView) findViewById(R.id.activity_common_navigationBar_mediaBrowserToolbar_remindView);
        descriptionContainer = findViewById(R.id.activity_common_navigationBar_mediaBrowserToolbar_descriptionContainer);
        descriptionText = (TextView) findViewById(R.id.activity_common_navigationBar_mediaBrowserToolbar_descriptionText);
    }

    private void onMediaShown(MediaItem item) {
        updateRemind(item);
        awaitingLoad = true;
        // If the toolbar is hidden, awaitingLoad stays true and toggleBars performs the load
        // later.
        if (toolbar.getVisibility() == View.VISIBLE) {
            loadMediaThen(item);
        }
    }

    private void onMediaFullscreenLoadedSuccess() {
    }

    private void initFavoriteButton() {
        if (editable) {
            checkedToggle = new FavoriteToggleButton(this);
            navigationBar.setRightButton(checkedToggle);
        }
    }

    private void bindListeners() {
        mediaBrowser.setDelegate(this);
        navigationBar.getLeftBn().setOnClickListener(this);
        toolbar.setToolbarBnClickListener(this);
        if (editable)
            navigationBar.getRightBn().setOnClickListener(this);
        // indexOf matches by equals, so this is startIndex unless an equal item appears earlier in
        // the list.
        int index = mediaList.indexOf(currentMedia);
        mediaBrowser.setup(this, index);

        if (editable)
            descriptionContainer.setOnClickListener(this);
    }


    private void updateDescription(MediaItem mi) {
        String desc = mediaDescProvider.getDesc(mi);
        // No description: editable album with visible toolbar shows the placeholder prompt;
        // non-editable, or toolbar hidden, hides the container. A stored description is always
        // shown, whatever the bar state.
        if (desc == null) {
            if (toolbar.getVisibility() == View.VISIBLE) {
                if (editable)
                    descriptionContainer.setVisibility(View.VISIBLE);
                else
                    descriptionContainer.setVisibility(View.INVISIBLE);
            } else
                descriptionContainer.setVisibility(View.INVISIBLE);
            descriptionText.setText("点此添加照片描述");
        } else {
            descriptionContainer.setVisibility(View.VISIBLE);
            descriptionText.setText(desc);
        }
    }


    private void editDescription() {
        Intent i = new Intent(this, ActivityEditMediaDesc.class);
        String desc = mediaDescProvider.getDesc(currentMedia);
        // The current description, possibly null, is sent under desc_text, and code 29 routes the
        // reply to onActivityResult.
        i.putExtra("desc_text", desc);
        startActivityForResult(i, 29);
    }

    private void openComments() {
        MediaItem mediaItem = (MediaItem) mediaList.get(mediaBrowser.getCurrentMediaIndex());
        // The comment screen needs the server ID, so comments stay blocked until the item is
        // uploaded.
        if (!mediaItem.isUploaded()) {
            Toast.makeText(this, "正在上传中，请稍后评论", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent i = new Intent(this, ActivityMediaComment.class);
        i.putExtra("media_server_id", mediaItem.getServerId());
        startActivity(i);
    }

    private void toggleFavorite() {
        MediaItem item = (MediaItem) mediaList.get(mediaBrowser.getCurrentMediaIndex());
        // The model and the toggle view are flipped separately. This is reached only through the
        // right button, which is bound only when editable, so checkedToggle is non-null here.
        item.setFavorite(!item.isFavorite());
        checkedToggle.toggle();
    }

    private void deleteCurrent() {
        MediaItem mediaItem = (MediaItem) mediaList.get(mediaBrowser.getCurrentMediaIndex());
        // Removes the item from the album group and from the shared list. When none are left, the
        // browser closes; otherwise the pager reloads at the current index.
        ShuiDi.getInstance().getAlbumGroup().removeMedia(mediaItem);
        mediaList.remove(mediaBrowser.getCurrentMediaIndex());
        if (mediaList.isEmpty())
            finish();
        else
            mediaBrowser.reload();
    }

    private void exportMedia() {
        // Type 0 is exported as .jpg and type 1 as .mp4. Without a local copy, a download starts
        // and export stops, so the user must choose export again afterwards.
        if (currentMedia.getType() == 0 && currentMedia.getPhotoFile().getLocalPath() == null) {
            Toast.makeText(this, "请等待图片加载完成后导出", Toast.LENGTH_SHORT).show();
            currentMedia.getPhotoFile().download();
            return;
        } else if (1 == currentMedia.getType()) {
            if (currentMedia.getVideoFile().getLocalPath() == null) {
                Toast.makeText(this, "请等待视频下载完成后导出", Toast.LENGTH_SHORT).show();
                currentMedia.getVideoFile().download();
                return;
            }
        }

        StringBuilder name = new StringBuilder();
        // The name is date_time_ from the item's time (kk is hour 1–24) plus its ID. For example,
        // a photo with ID 42 becomes "<yyyyMMdd>_<kkmmss>_42.jpg".
        String timestamp = DateFormat.format("yyyyMMdd_kkmmss_", currentMedia.getTime()).toString();
        name.append(timestamp);
        name.append(currentMedia.getId());
        if (currentMedia.getType() == 0)
            name.append(".jpg");
        else
            name.append(".mp4");

        //检查目录
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/ShuiDi");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Toast.makeText(this, "创建目录失败", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        File dst = new File(dir, name.toString());
        try {
            // An earlier export with the same name is replaced.
            if (dst.exists())
                dst.delete();
            dst.createNewFile();
        } catch (IOException e) {
            Toast.makeText(this, "导出失败，写入SD卡发生错误", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }

        File src;
        if (currentMedia.getType() == 0)
            src = new File(currentMedia.getPhotoFile().getLocalPath());
        else
            src = new File(currentMedia.getVideoFile().getLocalPath());
        // Copy failures are reported by FileUtil's boolean result, not by an exception.
        if (!FileUtil.copyFile(src, dst)) {
            Toast.makeText(this, "很抱歉，导出失败，拷贝文件发生错误", Toast.LENGTH_SHORT).show();
            return;
        }

        //更新媒体库
        String[] uris = new String[]{dst.getPath()};
        try {
            ExifInterface exif = new ExifInterface(dst.getPath());
            // Writes the item's time in EXIF DateTime format. An IOException is only logged and
            // the export still counts as successful.
            String dateTime = DateFormat.format("yyyy:MM:dd kk:mm:ss", currentMedia.getTime()).toString().trim();
            exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
            exif.saveAttributes();
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Scanning the new path lets the gallery list the exported file.
        MediaScannerConnection.scanFile(this, uris, null, null);

        Toast.makeText(this, "导出成功，存储在SD卡 DCIM/ShuiDi目录", Toast.LENGTH_LONG).show();
    }

    private void setAsWallpaper() {
        WallpaperManager wm = WallpaperManager.getInstance(this);
        MediaItem i = (MediaItem) mediaList.get(mediaBrowser.getCurrentMediaIndex());
        // Uses the photo file's local path. If it is null, the user is asked to wait; any
        // exception from setStream reports failure.
        String path = i.getPhotoFile().getLocalPath();
        if (path == null) {
            Toast.makeText(this, "请等待照片加载完成后设置壁纸", Toast.LENGTH_SHORT).show();
        } else {
            try {
                wm.setStream(new FileInputStream(path));
            } catch (Exception e) {
                Toast.makeText(this, "设置壁纸失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this, "设置壁纸成功", Toast.LENGTH_SHORT).show();
        }
    }
}
