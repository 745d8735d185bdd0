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
import cn.bridaren.shuidi.bg.url.ShareUrlHelper;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.StickerOfMine;
import cn.bridaren.shuidi.background.share.ShareHelper;
import cn.bridaren.shuidi.ui.ActivityShareEdit;
import cn.bridaren.shuidi.ui.util.ShareTextHelper;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

/**
 * Share screen shown after a sticker is made, with the sticker on a blurred copy of its thumbnail.
 */
public class ActivityStickerShare extends ActivityClearDrawables implements View.OnClickListener, SDEditSheet.OnEditItemSelectedListener {

    /**
     * Static hand-off slot, read once and cleared in onCreate.
     */
    private static StickerOfMine pendingSticker;

    private ImageView backgroundImage;
    private TextView stickerName, finishButton;
    private ImageView stickerImage;

    private LinearLayout shareToLayout, shareQQButton, shareSinaButton, shareWechatButton;

    private StickerOfMine sticker;

    private Bitmap coverBitmap, blurredBackground;

    private SDEditSheet shareSheet;

    private void shareToPlatform(final OpenUtils.PlatformType type, int pixel) {
        if (type == OpenUtils.PlatformType.kPlatformQZoneShare) {
            SDProgressHUD.showProgressHUB(this);
            ShareHelper.shareMedia(new ShareHelper.ShareCallback() {
                @Override
                public void onResult(Boolean preUserStoreOk, String url, String errorMsg) {
                    SDProgressHUD.dismiss(ActivityStickerShare.this);
                    if (preUserStoreOk) {
                        // Share text comes from the sticker's theme, so getTheme must find that
                        // theme id.
                        String summary = ShareTextHelper.getShareText(ShuiDi.getManager().getStickerThemeManager()
                                .getTheme(ActivityStickerShare.this.sticker.getThemeId()).getShareInfo());
                        OpenUtils.instance().tryAddQzoneShare(ActivityStickerShare.this,
                                ShareTextHelper.getStickerTitle(ActivityStickerShare.this.sticker), url, summary,
                                ShareUrlHelper.getShareUrl(ActivityStickerShare.this.sticker.getId()),
                                ActivityStickerShare.this.sticker.getThumbnail().getSDBitmap().getPath(), null);
                    } else {
                        Toast.makeText(ActivityStickerShare.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }, sticker.getId(), ShareHelper.ShareType.kStick);
        } else {
            String title = ShareTextHelper.getShareText(ShuiDi.getManager().getStickerThemeManager()
                    .getTheme(sticker.getThemeId()).getShareInfo());
            String path = sticker.compressPic(pixel);
            if (path != null) {
                Bundle st = new Bundle();
                st.putInt("st", 1);
                OpenUtils.instance().tryShare(this, type, title, path, sticker.getThumbnail().getSDBitmap().getPath(), st);
            }
        }
    }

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
        shareToLayout.setOnClickListener(this);
        shareQQButton.setOnClickListener(this);
        shareSinaButton.setOnClickListener(this);
        shareWechatButton.setOnClickListener(this);
    }

    private void fillViews() {
        stickerName.setText(sticker.getName());
        coverBitmap = BitmapFactory.decodeFile(sticker.getFile().getPath());
        stickerImage.setImageBitmap(coverBitmap);
        SDBitmap avatar = sticker.getThumbnail().getSDBitmap();
        // Blurs the thumbnail with radius 15. The SDBitmap is released right after, so the blurred
        // copy must not depend on the source bitmap.
        blurredBackground = BitmapBlur.blur(avatar.getBitmap(), 15);
        avatar.release();
        backgroundImage.setImageBitmap(blurredBackground);
    }

    @Override
    protected void onDestroy() {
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
        // Without a handed-over sticker there is nothing to show, so the screen closes.
        if (sticker == null) this.finish();
        else {
            findViews();
            setClickListeners();
            fillViews();
            shareSheet = new SDEditSheet(this, this);
            // WeChat goes through a sheet: tag 31 for friends, 30 for moments and 32 to cancel.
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
                ActivityShareEdit.setCreditSource(CreditManager.KGainCreditType.kShareSticker, sticker.getId());
                shareToPlatform(OpenUtils.PlatformType.kPlatformQZoneShare, 800);
                break;
            case R.id.shareToSina:
                ActivityShareEdit.setCreditSource(CreditManager.KGainCreditType.kShareSticker, sticker.getId());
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
            // Sheet tags have no action yet, so every choice is ignored.
            default:
                return;
        }
    }
}
