/*
 * Shows the detail page of one sticker: its cover image, share actions and deletion.
 * launchForResult, openById and open place the sticker in the static pendingSticker, and onCreate
 * takes it and clears it; when it is null, an alert is shown instead. updateViewByData decodes the
 * cover from the local file, or registers for a download and finishes the job in
 * onFileDownloadFinish. Edit-sheet tags send 25, 26 and 27 to shareToPlatform, and tag 29 to
 * findViews. findViews deletes the sticker, either locally or through StickerRemover followed by
 * addContentView.
 */
package cn.bridaren.shuidi.ui.data.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.ISticker;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.StickerRemover;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.StickerOfMine;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.TableMySticker;
import cn.bridaren.shuidi.background.base.file.FileBase;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.share.ShareHelper;
import cn.bridaren.shuidi.ui.ActivityShareEdit;
import cn.bridaren.shuidi.ui.config.TextFormater;
import cn.bridaren.shuidi.ui.data.ActivityDataBase;
import cn.bridaren.shuidi.ui.data.sticker.my_sticker.ActivitySingleStickerShow;
import cn.bridaren.shuidi.ui.views.FixWHRatioImageView;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ActivityStickerDesc extends ActivityDataBase implements View.OnClickListener,IFile.FileDownloadListener{
    /**
     * Static handoff from the launch methods to onCreate. onCreate clears it, so a later launch
     * never picks up an older sticker.
     */
    private static ISticker pendingSticker;
    /**
     * Kept from updateViewByData so that onFileDownloadFinish can read its path and unregister
     * itself.
     */
    private FileBase file;
    private Bitmap coverBitmap;
    private FixWHRatioImageView coverImage;

    private ISticker sticker;

    /**
     * Deletes the displayed sticker when it is a StickerOfMine. For any other sticker type it only
     * sets RESULT_OK and finishes.
     */
    private void findViews() {
        if(sticker instanceof StickerOfMine) {
            final StickerOfMine mine=(StickerOfMine)sticker;
            long uploadID=mine.serverId();
            // In this branch addContentView finishes the activity and the method returns, so
            // setResult(RESULT_OK) is never reached.
            if(0==uploadID) {
                // 未上传的大头贴只删除本地记录
                TableMySticker.removeByDBId(ShuiDi.instance().getDB(), mine.dbId());
                addContentView();
                return;
            } else {
                // StickerRemover runs asynchronously. This branch does not return, so setResult
                // and finish run at once, and the callback runs addContentView later.
                new StickerRemover().execute(new StickerRemover.StickerRemoverListener() {
                    @Override
                    public void onStickerRemovedFinished(boolean canUsePreStore, String errorMsg, List<Long> uploadID) {
                        // When the flag is true, the local row is removed by the first id in the
                        // returned list, so that list needs at least one element. Otherwise the
                        // sticker is marked kRemove and its family is synchronized.
                        if (canUsePreStore) {
                            TableMySticker.removeByServerId(ShuiDi.instance().getDB(), uploadID.get(0));
                        } else {
                            mine.updateStatus(StickerOfMine.UploadStatus.kRemove);
                            ShuiDi.instance().getMyStickerManager().synchronizeOneFamily(mine.familyId());
                        }
                        addContentView();
                    }
                }, uploadID);
            }
        }
        setResult(RESULT_OK);
        finish();
    }



    /**
     * Removes the sticker from the sticker manager and finishes. Nothing happens for stickers that
     * are not StickerOfMine.
     */
    private void addContentView() {
        if(sticker instanceof StickerOfMine) {
            StickerOfMine sticker = (StickerOfMine) this.sticker;
            ShuiDi.instance().getMyStickerManager().removeSticker(sticker);
            this.finish();
        }
    }

    /**
     * This is the only launcher that uses startActivityForResult, so only its caller sees the
     * RESULT_OK set by findViews.
     */
    public static void launchForResult(Activity activity, ISticker pendSticker, int requestCode) {
        pendingSticker = pendSticker;
        activity.startActivityForResult(new Intent(activity, ActivityStickerDesc.class), requestCode);
    }

    public static void openById(Context context, long id) {
        // If the local lookup yields null, onCreate shows the alert.
        pendingSticker = ShuiDi.instance().getMyStickerManager().localStickerByServerId(id);
        context.startActivity(new Intent(context, ActivityStickerDesc.class));
    }

    public static void open(Context context, ISticker pendSticker) {
        pendingSticker = pendSticker;
        context.startActivity(new Intent(context, ActivityStickerDesc.class));
    }

    /**
     * QZone needs a share URL from the server, so a progress HUD stays up until the callback
     * arrives. Other platforms share a local image rendered at the given pixel size.
     */
    private void shareToPlatform(final OpenUtils.PlatformType type, int pixel) {
        if (type == OpenUtils.PlatformType.kPlatformQZoneShare) {
            SDProgressHUD.showProgressHUB(this);
            ShareHelper.genShareUrl(new ShareHelper.GenShareUrlListener() {
                @Override
                public void onGenShareUrl(Boolean canUsePreStore, String url, String errorMsg) {
                    SDProgressHUD.dismiss(ActivityStickerDesc.this);
                    if (canUsePreStore) {
                        String summary = TextFormater.getStickerShareText();
                        OpenUtils.instance().tryAddQzoneShare(ActivityStickerDesc.this,
                                TextFormater.shareQzoneStickTitle(ActivityStickerDesc.this.sticker), url, summary,
                                ServerConfig.downloadStickerFileUrl(ActivityStickerDesc.this.sticker.serverId(), IFile.FileType.kFileThumbnail),
                                ActivityStickerDesc.this.sticker.thumbnail().bitmap(),null);
                    } else {
                        Toast.makeText(ActivityStickerDesc.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }, sticker.serverId(), ShareHelper.ShareType.kStick);


        } else {
            String title = TextFormater.getStickerShareText();
            // This cast requires the sticker to be a StickerOfMine.
            StickerOfMine sticker = (StickerOfMine) this.sticker;
            String path = sticker.shareImagePath(pixel);
            // When no share image path is available, nothing is shared and no message is shown.
            if (path != null) {
                Bundle st = new Bundle();
                st.putInt("st", 1);
                OpenUtils.instance().tryShare(this, type, title, path, sticker.thumbnail().bitmap(), st);
            }
        }
    }

    @Override
    protected void reload() {
        updateViewByData();
    }
    @Override
    public void onFileDownloadFinish(IFile.FileType fileType, boolean canUsePreStore) {
        // Unregistering first makes the listener one-shot for each download.
        file.unregisterDownloadListener(this);
        if(canUsePreStore) {
            coverBitmap = BitmapFactory.decodeFile(file.path());
            coverImage.setImageBitmap(coverBitmap);
        } else {
            // A failed download falls back to the default photo.
            coverImage.setImageResource(R.mipmap.default_photo);
        }
    }

    public void onStickerResult(boolean canUsePreStore, String errorMsg, int error) {
        stopLoading();
        if(canUsePreStore) {
            updateViewByData();
        }else {
            // Error -1 gets the same alert as a missing sticker. Any other error marks the load as
            // failed and toasts the message.
            if(error==-1) {
                showAlert();
            }else {
                onLoadFail();
                Toast.makeText(this,errorMsg,Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onEditSheetItemSelected(int tag) {
        // Tags 25, 26 and 27 share to QZone at 800 pixels, Tencent Weibo at 800 and Sina at 640.
        // Each records the share type and server id with ActivityShareEdit before sharing.
        switch (tag) {
            case 25:
                ActivityShareEdit.setShareTypeAndId(CreditManager.KGainCreditType.kShareSticker, sticker.serverId());
                shareToPlatform(OpenUtils.PlatformType.kPlatformQZoneShare, 800);
                break;
            case 26:
                ActivityShareEdit.setShareTypeAndId(CreditManager.KGainCreditType.kShareSticker, sticker.serverId());
                shareToPlatform(OpenUtils.PlatformType.kPlatformTencentWeibo, 800);
                break;
            case 27:
                ActivityShareEdit.setShareTypeAndId(CreditManager.KGainCreditType.kShareSticker, sticker.serverId());
                shareToPlatform(OpenUtils.PlatformType.kPlatformSina, 640);
                break;

            case 29:
                // An analytics event is sent before the deletion starts.
                MobclickAgent.onEvent(this.getApplicationContext(), "040");
                findViews();
                break;

        }
    }

    @Override
    protected boolean exportAble() {
        // Export is off when there is no sticker.
        return (sticker == null) ? false : sticker.editable();
    }

    @Override
    protected long getTime() {
        // This assumes sticker is non-null.
        return sticker.createTime();
    }

    @Override
    protected void updateViewByData() {
        // Stored in the field so the download callback can use it.
        file = sticker.file();
        // With no path yet, the file is fetched and onFileDownloadFinish sets the cover when it arrives.
        if(file.path()==null) {
            file.registerDownloadListener(this);
            file.download();
        } else {
            coverBitmap = BitmapFactory.decodeFile(file.path());
            coverImage.setImageBitmap(coverBitmap);
        }

        super.updateViewByData();
    }

    @Override
    protected void showExportSheet() {
        // The cast requires a StickerOfMine. Sharing is refused with a toast only while the file
        // has no path and imgPath is also empty.
        StickerOfMine sticker = (StickerOfMine) this.sticker;
        if (sticker.file().path() == null && TextUtils.isEmpty(sticker.imgPath()))
            Toast.makeText(ActivityStickerDesc.this, "大头贴还未下载完成请稍候分享", Toast.LENGTH_SHORT).show();
        else {


            sdEditSheet.removeAllEditItem();
            sdEditSheet.addNoteText("分享成功增加50积分");
            // Share items 28, 25, 26 and 27. Only 25, 26 and 27 have cases in
            // onEditSheetItemSelected.
            sdEditSheet.addShareToEditItem(28, 25, 26, 27);
            sdEditSheet.addEditItem(getString(R.string.cancel), 24, SDEditSheet.EditType.kCancelAction);
            sdEditSheet.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken and cleared right away, so the static field does not hold the sticker beyond this
        // activity's creation.
        sticker = pendingSticker;
        pendingSticker = null;
        if(sticker==null) {
            showAlert();
        } else {
            // Hands the sticker to the inherited src field before updateViewByData runs.
            src = sticker;
            navigationBar.setTitle("大头贴详情");
            updateViewByData();
        }
    }

    @Override
    protected void doClearWorkBeforeFinish() {
    }

    @Override
    protected void onDestroy() {
        // Only the reference is dropped. The bitmap is not recycled here.
        if(coverBitmap!=null&&!coverBitmap.isRecycled())coverBitmap = null;
        super.onDestroy();
    }

    @Override
    protected View addMyViews() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_sticker_desc, null, false);
        // Tapping anywhere on the content opens the full-size sticker view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySingleStickerShow.start(ActivityStickerDesc.this, sticker);
            }
        });
        coverImage = (FixWHRatioImageView) view.findViewById(R.id.coverImage);

        return view;
    }


    @Override
    protected void showEditSheetForClickEditBn() {
        sdEditSheet.removeAllEditItem();
        // Delete uses tag 23 and cancel uses tag 24.
        sdEditSheet.addEditItem("删除", 23, SDEditSheet.EditType.kDestructAction);
        sdEditSheet.addEditItem(getString(R.string.cancel), 24, SDEditSheet.EditType.kCancelAction);
        sdEditSheet.show();
    }

    @Override
    protected boolean editAble() {
        return (sticker == null) ? false : sticker.editable();
    }
}
