/*
 * Builds a sticker by placing one photo into the first fill area of a StickerTemplateBo passed in
 * the OBJECT bundle. After the first layout, a pick button is placed over the fill area. Tapping
 * it (after a one-time hint) offers the camera, the in-app album or the phone gallery. Every
 * source ends in image_operation_activity, whose FILE_PATH result is decoded and handed to
 * ViewStickerEdit together with the template bitmap and the fill. Saving writes the composed
 * bitmap as a JPEG, then chains create_resume_file.php for an upload id, a multipart upload, and
 * add_stickers.php. Any failure along that chain ends in onSaveFailed.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.db.StickerDaoImp;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.StickerBo;
import cn.bridaren.shuidi.entity.StickerTemplateBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.entity.template.Fill;
import cn.bridaren.shuidi.file.DownloadManager;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.file.PathManager;
import cn.bridaren.shuidi.file.UFileMgr;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.DialogUtils;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.utils.SPUtils;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.bridaren.shuidi.widget.FixedWHRatioFrameLayout;
import cn.bridaren.shuidi.widget.SDCreateStickerRemindView;
import cn.bridaren.shuidi.widget.SDImageView;
import cn.bridaren.shuidi.widget.ViewStickerEdit;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴纸编辑界面：在模板 (object) 的填充位置放一张照片 (拍照、水滴相册或手机相册，经图片操作界面)，
 * 移动、缩放、旋转后保存成贴纸并上传到当前孩子的家庭
 */
@Route(path = "/worksset/sticker_edit_activity")
public class StickerEditActivity extends BaseActivity {

    // 图片操作界面返回
    private static final int REQUEST_IMAGE_OPERATION = 4;

    @BindView(R.id.headview_nomal_back)
    ImageView back;
    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.stickerBackGroundImage)
    SDImageView stickerBackGroundImage;
    @BindView(R.id.templateContainer)
    FixedWHRatioFrameLayout container;
    @BindView(R.id.stickerFrameLayout)
    FrameLayout stickerFrameLayout;
    @BindView(R.id.imgTemplate)
    SDImageView stickerTemplateImage;
    /**
     * The save button stays hidden until a photo has been applied.
     */
    @BindView(R.id.saveToText)
    Button saveToFL;
    /**
     * Hidden until applyPickedImage runs; it holds the placed photo and produces the final bitmap
     * in saveSticker.
     */
    @BindView(R.id.viewStickerEdit)
    ViewStickerEdit viewStickerEdit;
    @BindView(R.id.vgWantImg)
    LinearLayout vgWantImg;

    private StickerTemplateBo templateBo;
    /**
     * Either the first entry of the template's fill JSON or a default Fill. Its positions are
     * fractions of the template's width and height.
     */
    private Fill fill;
    /**
     * Decoded from the template's local large image and can be null if that file cannot be
     * decoded. In that case applyPickedImage does nothing.
     */
    private Bitmap templateBitmap;
    /**
     * The most recent photo returned by the image operation screen.
     */
    private Bitmap pickedBitmap;

    @Override
    public int getContentView() {
        return R.layout.activity_edit_sticker;
    }

    @Override
    protected void initViews() {
        Bundle bundle = getIntent().getBundleExtra(CommonConstants.OBJECT);
        templateBo = bundle == null ? null : (StickerTemplateBo) bundle.getSerializable(CommonConstants.OBJECT);
        if (templateBo == null) {
            finish();
            return;
        }
        List<Fill> fills = JSON.parseArray(templateBo.getFill(), Fill.class);
        // A template with no fill entries still opens, using a default Fill. Only the first entry
        // is ever used.
        fill = fills == null || fills.isEmpty() ? new Fill() : fills.get(0);

        title.setText(templateBo.getTitle());
        // The background is the thumbnail for the template id with the suffix "_c", and that same
        // string is passed as the key.
        FrescoUtils.setImageURI(this, stickerBackGroundImage, DownloadUrl.getThumbUrl(true, templateBo.getId() + "_c"),
                String.valueOf(templateBo.getId() + "_c"));
        templateBitmap = BitmapFactory.decodeFile(templateBo.stickerLargeBmpPath(this));
        stickerTemplateImage.setImageBitmap(templateBitmap);
        // The ratio is set only when both sizes are positive, which avoids a division by zero. For
        // example, 600 by 800 gives 0.75.
        if (templateBo.getT_w() > 0 && templateBo.getT_h() > 0) {
            container.setWHRatio(1.0f * templateBo.getT_w() / templateBo.getT_h());
        }
        viewStickerEdit.setVisibility(View.GONE);
        saveToFL.setVisibility(View.GONE);
        // 模板的大小在第一次布局后才有，填充位置上放选图的按钮
        stickerFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener on the first call places the button once, so later layouts
                // do not move it.
                stickerFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutWantImg(stickerFrameLayout.getWidth(), stickerFrameLayout.getHeight());
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    /**
     * 填充位置：f_x、f_y 为中心，f_w、f_h 为宽高，都是模板宽高的比例
     */
    private void layoutWantImg(int width, int height) {
        // Example with a 600 by 800 template and f_x 0.5, f_y 0.5, f_w 0.4, f_h 0.25: width 240,
        // height 200, left margin 300 - 120 = 180, top margin 400 - 100 = 300. The int casts
        // truncate any fractions.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vgWantImg.getLayoutParams();
        layoutParams.width = (int) (fill.getF_w() * width);
        layoutParams.height = (int) (fill.getF_h() * height);
        layoutParams.leftMargin = (int) (fill.getF_x() * width - layoutParams.width / 2);
        layoutParams.topMargin = (int) (fill.getF_y() * height - layoutParams.height / 2);
        vgWantImg.setLayoutParams(layoutParams);
    }

    /**
     * Dispatches on the view id to the back, pick and save actions; any other id does nothing.
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
            case R.id.vgWantImg:
                // 第一次做贴纸先看提示
                if (SPUtils.isFirstCreateSticker(this)) {
                    // The flag is cleared before the hint is shown, so the hint appears at most
                    // once even if it is closed without confirming.
                    SPUtils.setFirstCreateSticker(this, false);
                    new SDCreateStickerRemindView(this).setSDCreateStickerRemindViewListener(new SDCreateStickerRemindView.SDCreateStickerRemindViewListener() {
                        @Override
                        public void onSureBnClicked() {
                            selectPhoto();
                        }
                    });
                } else {
                    selectPhoto();
                }
                break;
            case R.id.saveToText:
                saveSticker();
                break;
        }
    }

    private void selectPhoto() {
        // The item order matters: which 0 opens the camera, 1 opens the in-app album, and any
        // other index opens the gallery.
        CharSequence[] items = {getString(R.string.sticker_take_photo), getString(R.string.sticker_from_shuidi_album), getString(R.string.choose_in_file)};
        DialogUtils.showSingleDialog(this, R.string.select_photo, 0, new DialogUtils.OnDialogSingleClickListener() {
            @Override
            public void singleChoice(CharSequence text, int which) {
                if (which == 0) {
                    ARouterConfig.RouterForResult(StickerEditActivity.this, "/worksset/take_photo_activity", CommonConstants.REQUEST_CAMERA);
                } else if (which == 1) {
                    // Allows a single selection with no preselected items; the result is matched
                    // on REQUEST_NET_IMAGE_FILE below.
                    ARouterConfig.RouterNetImageGrid(StickerEditActivity.this, 1, new ArrayList<ImageItem>(), CommonConstants.REQUEST_NET_IMAGE_FILE);
                } else {
                    // No request code is passed here, but the gallery result is matched on
                    // REQUEST_IMAGE_FILE below.
                    ARouterConfig.RouterImageGrid(StickerEditActivity.this);
                }
            }
        }, items);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch reads extras from the returned intent. A camera screen that ends without a
        // result sends no intent and is ignored here.
        if (data == null) {
            return;
        }
        // Only the first picked item is used; its path goes to the image operation screen.
        if (requestCode == CommonConstants.REQUEST_IMAGE_FILE && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (images != null && !images.isEmpty()) {
                ARouterConfig.RouterForResult(this, "/worksset/image_operation_activity", images.get(0).path, REQUEST_IMAGE_OPERATION);
            }
        } else if (requestCode == CommonConstants.REQUEST_NET_IMAGE_FILE && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (images != null && !images.isEmpty()) {
                // Album items carry the photo id in name, so a name that is not numeric makes
                // parseLong throw.
                downloadPhoto(Long.parseLong(images.get(0).name));
            }
        } else if (requestCode == CommonConstants.REQUEST_CAMERA && resultCode == RESULT_OK) {
            // TakePhotoActivity returns the saved photo's path under FILE_PATH.
            ARouterConfig.RouterForResult(this, "/worksset/image_operation_activity",
                    data.getStringExtra(CommonConstants.FILE_PATH), REQUEST_IMAGE_OPERATION);
        } else if (requestCode == REQUEST_IMAGE_OPERATION && resultCode == RESULT_OK) {
            // Every photo source ends here once the image operation screen returns its edited
            // file.
            applyPickedImage(data.getStringExtra(CommonConstants.FILE_PATH));
        }
    }

    /**
     * 水滴相册的照片 (name 为照片id) 先下载原图
     */
    private void downloadPhoto(long id) {
        // The progress indicator is hidden in the callback whether the download succeeds or fails.
        showProgress();
        new DownloadManager(this).downloadAlbumAllSource(Collections.singletonList(id), null, 0, new InterfaceManager.DownloadAllFinishListener() {
            @Override
            public void onFinished(boolean success, List<String> files) {
                hideProgress();
                if (success) {
                    // The download covers a single id, so the first file is that photo.
                    ARouterConfig.RouterForResult(StickerEditActivity.this, "/worksset/image_operation_activity", files.get(0), REQUEST_IMAGE_OPERATION);
                } else {
                    ToastUtils.showToast(StickerEditActivity.this, R.string.fail_download_photo);
                }
            }
        });
    }

    private void applyPickedImage(String path) {
        pickedBitmap = BitmapFactory.decodeFile(path);
        // If either bitmap cannot be decoded, nothing changes and the pick button stays visible.
        if (pickedBitmap == null || templateBitmap == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the button's layout space.
        vgWantImg.setVisibility(View.INVISIBLE);
        viewStickerEdit.setVisibility(View.VISIBLE);
        viewStickerEdit.setTemplateBmp(templateBitmap, pickedBitmap, fill);
        saveToFL.setVisibility(View.VISIBLE);
    }

    /**
     * 合成的贴纸先存到本地，再上传：取上传 id、传文件、登记贴纸
     */
    private void saveSticker() {
        // A null result means there is nothing to save.
        Bitmap bmp = viewStickerEdit.bmpOutput();
        if (bmp == null) {
            return;
        }
        // The file is written at JPEG quality 100, and try-with-resources closes the stream on
        // both paths.
        String path = PathManager.newStickerPath(this);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast(this, R.string.sticker_save_failed);
            return;
        }
        // Progress stays up across the three network steps and is hidden either after a successful
        // add or in onSaveFailed.
        showProgress(false);
        requestUploadKey(path);
    }

    private void requestUploadKey(final String path) {
        JSONObject param = new JSONObject();
        try {
            // The server is told the byte length of the JPEG that was just written.
            param.put("filesize", new File(path).length());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("create_resume_file.php", param, new OnHttpListener() {
            @Override
            public void onStart(String methodName, JSONObject param) {

            }

            @Override
            public void onSuccess(String message, String data) {
                String key = null;
                try {
                    // A missing id and an unparsable response both leave key null, which ends the
                    // save with the default message.
                    key = new JSONObject(data).optString("id", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (key == null) {
                    onSaveFailed(null);
                } else {
                    uploadFile(path, key);
                }
            }

            @Override
            public void onFail(int statusCode, String error_msg) {
                onSaveFailed(error_msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void uploadFile(final String path, final String key) {
        new UFileMgr(new InterfaceManager.OnUploadFinishedListener() {
            @Override
            public void onProcess(long current) {

            }

            @Override
            public void onFinished(boolean success, JSONObject data) {
                // Only a successful upload continues to registering the sticker; a failure shows
                // the default message.
                if (success) {
                    addSticker(path, key);
                } else {
                    onSaveFailed(null);
                }
            }
        }).initiateMultipartUpload(path, key);
    }

    private void addSticker(final String path, String key) {
        // Family and child ids come from the app state. If the current child id is 0, the first
        // child in the family info is used instead, and with no children cid stays 0.
        final long fid = FamilyInfoManager.getFamilyIdByChild(this);
        long childId = BaseApplication.getInstances().getCurrentChildId();
        if (childId == 0) {
            List<MBo> children = FamilyInfoManager.getChildList(FamilyInfoManager.getFamilyInfo(this));
            if (!children.isEmpty()) {
                childId = children.get(0).getI();
            }
        }
        final long cid = childId;
        JSONObject param = new JSONObject();
        try {
            param.put("fid", fid);
            param.put("cid", cid);
            param.put("title", templateBo.getTitle());
            param.put("interval", 0);
            // upload_id links the uploaded file to the new sticker record.
            param.put("upload_id", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("add_stickers.php", param, new OnHttpListener() {
            @Override
            public void onStart(String methodName, JSONObject param) {

            }

            @Override
            public void onSuccess(String message, String data) {
                JSONObject object;
                try {
                    // A malformed response counts as a failure, even though the file has already
                    // been uploaded.
                    object = new JSONObject(data);
                } catch (JSONException e) {
                    onSaveFailed(null);
                    return;
                }
                // Built from the response's id and ct plus the values that were sent, then stored
                // locally.
                StickerBo bo = new StickerBo();
                bo.setId(object.optLong("id"));
                bo.setCt(object.optLong("ct"));
                bo.setFid(fid);
                bo.setCid(cid);
                bo.setCt_uid(UserInfoManager.getLoginedUserId(StickerEditActivity.this));
                bo.setTitle(templateBo.getTitle());
                // 本地文件改用服务器id命名，详情页直接读它
                new File(path).renameTo(new File(PathManager.instance().myStickerImgPath(StickerEditActivity.this, bo.getId())));
                // The row is inserted before the refresh event is posted.
                StickerDaoImp.insertData(Collections.singletonList(bo));
                hideProgress();
                EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_STICKER));
                finish();
            }

            @Override
            public void onFail(int statusCode, String error_msg) {
                onSaveFailed(error_msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void onSaveFailed(String message) {
        hideProgress();
        // A null or empty message falls back to the default save-failed text.
        if (message == null || message.length() == 0) {
            ToastUtils.showToast(this, R.string.sticker_save_failed);
        } else {
            ToastUtils.showToast(this, message);
        }
    }

    @Override
    protected void onDestroy() {
        if (viewStickerEdit != null) {
            viewStickerEdit.clear();
        }
        super.onDestroy();
    }
}
