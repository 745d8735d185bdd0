/*
 * A share screen for one StickerOfMine. It shows the sticker title, its cover image and a blurred
 * copy of its thumbnail as the background, with buttons for QZone, Sina and WeChat. The sticker
 * arrives through the static pendingSticker, which onCreate consumes; if it is null, the activity
 * just finishes. onClick routes each button: QZone first asks ShareHelper for a share URL behind a
 * progress HUD, Sina shares a locally rendered image, and WeChat opens a sheet built in onCreate.
 */
package cn.bridaren.shuidi.ui.data.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.StickerOfMine;
import cn.bridaren.shuidi.background.share.ShareHelper;
import cn.bridaren.shuidi.ui.ActivityShareEdit;
import cn.bridaren.shuidi.ui.config.TextFormater;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityStickerShare extends ActivityClearDrawables implements View.OnClickListener, SDEditSheet.OnEditItemSelectedListener {

    /**
     * Static handoff from the caller to onCreate, cleared once read.
     */
    private static StickerOfMine pendingSticker;

    private ImageView backgroundImage;
    private TextView stickerName, finishButton;
    private ImageView stickerImage;

    private LinearLayout shareToLayout, shareQQButton, shareSinaButton, shareWechatButton;

    private StickerOfMine sticker;

    /**
     * coverBitmap is decoded from the sticker file. blurredBackground is derived from the
     * thumbnail.
     */
    private Bitmap coverBitmap, blurredBackground;

    private SDEditSheet shareSheet;

    /**
     * QZone waits for a generated URL and toasts errorMsg on failure. Other platforms share
     * shareImagePath(pixel) and do nothing when it is null.
     */
    private void shareToPlatform(final OpenUtils.PlatformType type, int pixel) {
        if (type == OpenUtils.PlatformType.kPlatformQZoneShare) {
            SDProgressHUD.showProgressHUB(this);
            ShareHelper.genShareUrl(new ShareHelper.GenShareUrlListener() {
                @Override
                public void onGenShareUrl(Boolean preUserStoreOk, String url, String errorMsg) {
                    SDProgressHUD.dismiss(ActivityStickerShare.this);
                    if (preUserStoreOk) {
                        String summary = TextFormater.getStickerShareText();
                        OpenUtils.instance().tryAddQzoneShare(ActivityStickerShare.this,
                                TextFormater.shareQzoneStickTitle(ActivityStickerShare.this.sticker), url, summary,
                                ServerConfig.downloadStickerFileUrl(ActivityStickerShare.this.sticker.serverId(), IFile.FileType.kFileThumbnail),
                                ActivityStickerShare.this.sticker.thumbnail().bitmap(), null);
                    } else {
                        Toast.makeText(ActivityStickerShare.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }, sticker.serverId(), ShareHelper.ShareType.kStick);
        } else {
            String title = TextFormater.getStickerShareText();
            String path = sticker.shareImagePath(pixel);
            if (path != null) {
                Bundle st = new Bundle();
                st.putInt("st", 1);
                OpenUtils.instance().tryShare(this, type, title, path, sticker.thumbnail().bitmap(), st);
            }
        }
    }

    /**
     * This must run after setContentView, which onCreate calls first.
     */
    private void findViews() {
        backgroundImage = (ImageView) findViewById(R.id.backGroundImage);
        stickerName = (TextView) findViewById(R.id.stickerName);
        finishButton = (TextView) findViewById(R.id.finishBn);
        stickerImage = (ImageView) findViewById(R.id.stickerImage);
        shareToLayout = (LinearLayout) findViewById(R.id.sharToLinearLayout);
        shareQQButton = (LinearLayout) findViewById(R.id.shareToQQ);
        shareSinaButton = (LinearLayout) findViewById(R.id.shareToSina);
        shareWechatButton = (LinearLayout) findViewById(R.id.shareToWechat);
    }

    private void setClickListeners() {
        finishButton.setOnClickListener(this);
        // onClick has no case for this layout's id, so its clicks fall through the switch.
        shareToLayout.setOnClickListener(this);
        shareQQButton.setOnClickListener(this);
        shareSinaButton.setOnClickListener(this);
        shareWechatButton.setOnClickListener(this);
    }

    private void fillViews() {
        stickerName.setText(sticker.title());
        coverBitmap = BitmapFactory.decodeFile(sticker.file().path());
        stickerImage.setImageBitmap(coverBitmap);
        SDBitmap avatar = sticker.thumbnail().bitmap();
        // Blurred with radius 15. The thumbnail is released right after, and only the blurred copy
        // is displayed.
        blurredBackground = BitmapBlur.blur(avatar.getBitmap(), 15);
        avatar.release();
        backgroundImage.setImageBitmap(blurredBackground);
    }

    @Override
    protected void onDestroy() {
        // Only the references are cleared. The bitmaps are not recycled here.
        if (coverBitmap != null && !coverBitmap.isRecycled()) coverBitmap = null;
        if (blurredBackground != null && !blurredBackground.isRecycled()) blurredBackground = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_share);
        sticker = pendingSticker;
        pendingSticker = null;
        // With no sticker, no views are looked up or filled.
        if (sticker == null) this.finish();
        else {
            findViews();
            setClickListeners();
            fillViews();
            // The sheet is built once, with tags 31 and 30 and cancel 32. It is shown only from
            // the WeChat button.
            shareSheet = new SDEditSheet(this, this);
            shareSheet.addEditItem(getString(R.string.share_to_friend), 31, SDEditSheet.EditType.kOtherAction);
            shareSheet.addEditItem(getString(R.string.share_to_moment), 30, SDEditSheet.EditType.kOtherAction);
            shareSheet.addEditItem(getString(R.string.cancel), 32, SDEditSheet.EditType.kCancelAction);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finishBn:
                this.finish();
                break;
            case R.id.shareToQQ:
                // The share type and id are recorded before sharing. QZone uses 800 pixels and
                // Sina uses 640.
                ActivityShareEdit.setShareTypeAndId(CreditManager.KGainCreditType.kShareSticker, sticker.serverId());
                shareToPlatform(OpenUtils.PlatformType.kPlatformQZoneShare, 800);
                break;
            case R.id.shareToSina:
                ActivityShareEdit.setShareTypeAndId(CreditManager.KGainCreditType.kShareSticker, sticker.serverId());
                shareToPlatform(OpenUtils.PlatformType.kPlatformSina, 640);
                break;
            case R.id.shareToWechat:
                shareSheet.show();
                break;
        }
    }

    @Override
    public void onEditItemSelected(int tag) {
        switch (tag) {
            default:
                return;
        }
    }
}
