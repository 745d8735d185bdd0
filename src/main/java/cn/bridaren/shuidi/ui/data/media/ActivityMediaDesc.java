/*
 * Shows one photo full screen, with a delete option and sharing to several platforms. The static
 * dest fields pass the media and its group from either open overload to onCreate, which moves them
 * into instance fields and clears the statics. When open gets a server id that the local media
 * store does not know, it builds a MediaNeedQuery instead; onCreate starts that query and
 * onMediaQueryFinished fills the view. updateViewByData either loads the local image or downloads
 * it first, and onFileDownloadFinish loads it once the download succeeds.
 */
package cn.bridaren.shuidi.ui.data.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.cydevex.util.image.Util;
import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.MediaNeedQuery;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.share.ShareHelper;
import cn.bridaren.shuidi.ui.config.TextFormater;
import cn.bridaren.shuidi.ui.data.ActivityDataBase;
import cn.bridaren.shuidi.ui.widget.viewpager.PhotoView;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityMediaDesc extends ActivityDataBase implements
        IFile.FileDownloadListener, MediaNeedQuery.MediaQueryListener {
    /**
     * Static hand-off slots, written by open and read once in onCreate, which then resets them to
     * null.
     */
    private static MediaGroup destGroup;
    private static IMedia destMeida;
    private static MediaNeedQuery destQueryMedia;
    private ImageView mediaView;
    private IMedia media;
    private IFile imageFile;
    private Bitmap bmp;
    private MediaGroup mediaGroup;
    private MediaNeedQuery queryMedia;

    public static void open(Context context, long mediaServerId) {
        IMedia media = ShuiDi.controller().getMediaAll()
                .mediaWithServerID(mediaServerId);
        if (media != null) {
            // The group is looked up only for media found locally; the query path leaves it null,
            // which makes editAble return false.
            destGroup = ShuiDi.controller().getMediaAll()
                    .groupForMedia(media);
            destMeida = media;
        } else {
            destGroup = null;
            destQueryMedia = new MediaNeedQuery(mediaServerId);
            destMeida = destQueryMedia;
        }
        Intent intent = new Intent(context, ActivityMediaDesc.class);
        context.startActivity(intent);
    }

    public static void open(Activity activity, IMedia media, MediaGroup group) {
        destMeida = media;
        destGroup = group;
        Intent intent = new Intent(activity, ActivityMediaDesc.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All three statics are read and cleared before super.onCreate, and src is set ahead of
        // it, so the base class already has the media during its own creation.
        queryMedia = destQueryMedia;
        destQueryMedia = null;

        media = destMeida;
        destMeida = null;
        src = media;
        mediaGroup = destGroup;
        destGroup = null;
        super.onCreate(savedInstanceState);
        // With no media handed over, for example when open was never called, the activity closes
        // straight away.
        if (media == null) {
            finish();
            return;
        }
        if (queryMedia != null) {
            showLoading();
            queryMedia.query(this);
        } else {
            updateViewByData();
        }
        navigationBar.setTitle("照片");
    }

    @Override
    protected void onDestroy() {
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        super.onDestroy();
    }

    @Override
    protected long getTime() {
        return media.takenTimeMillis();
    }

    @Override
    protected void updateViewByData() {
        // A null path means the file is not on the device yet, so this activity registers for the
        // download callback instead of loading now.
        imageFile = media.image();
        String path = imageFile.path();
        if (path == null) {
            imageFile.registerDownloadListener(this);
            imageFile.download();
        } else {
            loadBmp();
        }
        super.updateViewByData();
    }

    private void loadBmp() {
        // The bitmap is kept in a field so onDestroy can recycle it.
        bmp = Util.loadImage(imageFile.path(), 1024);
        mediaView.setImageBitmap(bmp);
    }

    @Override
    protected void doClearWorkBeforeFinish() {
    }

    @Override
    public View addMyViews() {
        mediaView = new PhotoView(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Caps the image height at the screen width, so on a 1080-pixel-wide screen the view is at
        // most 1080 pixels tall.
        mediaView.setMaxHeight(dm.widthPixels);
        return mediaView;
    }

    @Override
    public void showEditSheetForClickEditBn() {
        sdEditSheet.removeAllEditItem();
        // Tags 23 and 24 are the values handled by onEditSheetItemSelected: 23 asks for removal
        // confirmation, 24 closes the sheet.
        sdEditSheet.addEditItem("删除", 23, SDEditSheet.EditType.kDestructAction);
        sdEditSheet.addEditItem("取消", 24, SDEditSheet.EditType.kCancelAction);
        sdEditSheet.show();
    }

    private void tryQzoneShare(String url) {
        ChildInfo child = ShuiDi.controller().getChildManager()
                .getSelectedChild();
        // The selected child's name goes into the share text, and the thumbnail bitmap is passed
        // with retain() called on it.
        OpenUtils.instance().tryAddQzoneShare(this,
                TextFormater.shareQzoneMediaTitle(media),
                url,
                TextFormater.getShareBasicText(child.name()),
                ServerConfig.thumbnailUrl(media.serverID()), media.thumbnail()
                        .bitmap().retain(), null);
    }

    @Override
    public void onEditSheetItemSelected(final int tag) {
        // Each share case sends the local image path, media.image().path(), with 800 as the third
        // argument, or 640 for Sina. Case 29 removes the media through the group's editor, which
        // needs a non-null mediaGroup.
        switch (tag) {
            case 23:
                showRemoveConfirm();
                break;
            case 31: {
                ChildInfo child = ShuiDi.controller().getChildManager()
                        .getSelectedChild();
                tryShare(OpenUtils.PlatformType.kPlatformWeixinSession,
                        media.image()
                                .path(),
                        800, TextFormater.getShareBasicText(child.name()),
                        null);
            }
            break;
            case 25: {
                SDProgressHUD.showProgressHUB(this);
                // The share URL arrives asynchronously, and the progress HUD shown just above is
                // dismissed first in every outcome. Photos ask for an image link and every other
                // media type asks for a video link.
                ShareHelper.genShareUrl(new ShareHelper.GenShareUrlListener() {
                    @Override
                    public void onGenShareUrl(Boolean res, String url, String errorMsg) {
                        SDProgressHUD.dismiss(ActivityMediaDesc.this);
                        if (res)
                            tryQzoneShare(url);
                        else
                            Toast.makeText(ActivityMediaDesc.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }, media.serverID(), media.type() == IMedia.kPhoto ?
                        ShareHelper.ShareType.kImage : ShareHelper.ShareType.kVideo);
            }
            break;
            case 30: {
                ChildInfo child = ShuiDi.controller().getChildManager()
                        .getSelectedChild();
                tryShare(OpenUtils.PlatformType.kPlatformWeixinTimeline,
                        media.image()
                                .path(),
                        800, TextFormater.getShareBasicText(child.name()),
                        null);
            }
            break;
            case 26: {
                ChildInfo child = ShuiDi.controller().getChildManager()
                        .getSelectedChild();
                tryShare(OpenUtils.PlatformType.kPlatformTencentWeibo,
                        media.image()
                                .path(),
                        800, TextFormater.getShareBasicText(child.name()),
                        null);
            }
            break;
            case 27: {
                ChildInfo child = ShuiDi.controller().getChildManager()
                        .getSelectedChild();
                tryShare(OpenUtils.PlatformType.kPlatformSina,
                        media.image()
                                .path(),
                        640, TextFormater.getShareBasicText(child.name()),
                        null);
            }
            break;
            case 24:
                sdEditSheet.dismiss();
                break;
            case 29:
                mediaGroup.getEditor().removeMediaFromChild(media);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean editAble() {
        // A media opened without a group can never be edited.
        return mediaGroup == null ? false : mediaGroup.editAble();
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean succ) {
        // Runs after the download started in updateViewByData, and loads the bitmap only on
        // success.
        if (succ)
            loadBmp();
        else
            Toast.makeText(this, "照片加载失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onMediaQueryFinished(boolean res, String tips, int errorCode) {
        stopLoading();
        if (res)
            updateViewByData();
        else if (-1 == errorCode) {
            navigationBar.getRightBn().setVisibility(View.GONE);
            showErrorDesc(tips);
            showAlert();
        } else {
            Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
            onLoadFail();
        }
    }

    @Override
    protected void reload() {
        // Runs the pending server query again, so it depends on queryMedia having been set by the
        // server-id open path.
        queryMedia.query(this);
    }
}
