/*
 * Lets the user fill a sticker template's first slot with an image and save it as a new sticker.
 * start stores the template and family id in static fields. onCreate takes the template, clears
 * that field, and finishes if the template is missing, while familyId stays static. Tapping the
 * slot opens a source sheet, or first a one-time reminder whose onSure opens the sheet. Camera and
 * image-editor results deliver a file path to applyPickedImage, while phone-album and family picks
 * go through ActivityImageOperation first. Saving renders ViewStickerEdit, writes full and
 * thumbnail JPEGs, stores and registers the sticker, starts the upload, and finishes.
 */
package cn.bridaren.shuidi.ui.data.sticker.sticker_template;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.FixedWHRatioFrameLayout;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.BucketLoadTask;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.sticker.sticker_template.StickerTemplate;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.MyStickerManager;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.StickerOfMine;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.TableMySticker;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.StickerUploader;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.data.sticker.ActivitySelectSingleMediaFromFamily;
import cn.bridaren.shuidi.ui.data.sticker.BitmapBlur;
import cn.bridaren.shuidi.ui.data.sticker.SDCreateStickerRemindView;
import cn.bridaren.shuidi.ui.data.sticker.my_sticker.ViewStickerEdit;
import cn.bridaren.shuidi.ui.tools.ActivitySelectMediaFromFamily;
import cn.bridaren.shuidi.ui.tools.selectMediaFromPhone.ActivitySelectBucketForSelect;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityStickerEdit extends ActivityClearDrawables implements
        View.OnClickListener, SDCreateStickerRemindView.OnSureListener, SDEditSheet.OnEditItemSelectedListener {

    /**
     * Static handoff from start to onCreate. The template is cleared once read, but familyId keeps
     * its last value.
     */
    private static long familyId;
    private static StickerTemplate template;

    public static void start(Context context, StickerTemplate template, long familyId) {
        ActivityStickerEdit.familyId = familyId;
        ActivityStickerEdit.template = template;
        Intent intent = new Intent(context, ActivityStickerEdit.class);
        context.startActivity(intent);
    }

    private StickerTemplate mTemplate;
    private Bitmap headFrameBitmap;
    private ImageView backButton;
    private ImageView backgroundImage;
    //贴纸box
    private FrameLayout stickerFrame;
    private TextView stickerName;
    private View addImageView;
    //模板边框图片的view
    private ImageView templateImage;
    private ViewStickerEdit stickerEditView;

    private FrameLayout saveContainer;

    //背景毛玻璃图片
    private Bitmap blurredBackground;

    private SDEditSheet editSheet;
    private SDCreateStickerRemindView stickerRemindView;
    /**
     * Request codes matched in onActivityResult.
     */
    private final int requestPhoneAlbum = 1;
    private final int requestTakePhoto = 2;
    private final int requestFamilyMedia = 3;
    private final int requestImageEdit = 4;

    private String selectingPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. The camera and editor results supply a path
        // directly, while the album and family results are first sent to the editor under
        // requestImageEdit.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestPhoneAlbum:
                    openImageOperation(data);
                    break;
                case requestTakePhoto:
                    selectingPath = data.getStringExtra("head_frame_file_path");
                    applyPickedImage(selectingPath);
                    break;
                case requestFamilyMedia:
                    openFamilyMedia(data);
                    break;
                case requestImageEdit:
                    selectingPath = data.getStringExtra("image_operation_head_frame_file_path");
                    applyPickedImage(selectingPath);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses only the first selected path, matching the select limit of 1 set when the album picker
     * is launched.
     */
    private void openImageOperation(Intent data) {
        String[] paths = data.getStringArrayExtra("select_path");
        ActivityImageOperation.startForResult(this, paths[0], requestImageEdit);
    }

    private Bitmap pickedBitmap;
    /**
     * Swaps the add button for the editor and the save button. It uses the first fill info, as
     * layoutSticker does. Each new image replaces pickedBitmap and resets the editor's position,
     * scale and rotation.
     */
    private void applyPickedImage(String selectingPath) {
        addImageView.setVisibility(View.INVISIBLE);
        pickedBitmap = BitmapFactory.decodeFile(selectingPath);
        stickerEditView.setVisibility(View.VISIBLE);
        stickerEditView.setTemplateBmp(headFrameBitmap,pickedBitmap,
                mTemplate.fillInfos().get(0));
        saveContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The family picker hands its selection over through a static list. It is cleared after
     * reading so a later result cannot reuse it, and only its first item is used.
     */
    private void openFamilyMedia(Intent data) {
        ArrayList<IMedia> items = ActivitySelectMediaFromFamily.selectedMedias;
        ActivitySelectMediaFromFamily.selectedMedias = null;
        ActivityImageOperation.startForResult(this, items.get(0).image().path(), requestImageEdit);
    }

    /**
     * child_id comes from the family's first child. A JSONException is caught and ignored, so the
     * keys put before it are still returned. Upload status starts at kNo.
     */
    private JSONObject buildStickerJson(String headFramePath, String headThumbnailPath) {
        List<ChildInfo> members = ShuiDi.controller().getChildManager().childForFamily(familyId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("create_time", System.currentTimeMillis());
            jsonObject.put("family_id", familyId);
            jsonObject.put("child_id", members.get(0).childId());
            jsonObject.put("title", mTemplate.title());
            jsonObject.put("pic_path", headFramePath);
            jsonObject.put("thumbnail_path", headThumbnailPath);
            jsonObject.put("upload_status", StickerOfMine.UploadStatus.kNo.toInt());
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.backBn);
        backgroundImage = (ImageView) findViewById(R.id.stickerBackGroundImage);
        stickerFrame = (FrameLayout) findViewById(R.id.stickerFrameLayout);
        stickerName = (TextView) findViewById(R.id.stickerName);
        saveContainer = (FrameLayout) findViewById(R.id.saveToFL);
        addImageView = findViewById(R.id.vgWantImg);
        templateImage = (ImageView) findViewById(R.id.imgTemplate);
        stickerEditView = (ViewStickerEdit) findViewById(R.id.viewStickerEdit);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        saveContainer.setOnClickListener(this);
        // Removes itself on the first layout pass, so the add button is placed once the frame has
        // a real size.
        stickerFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                stickerFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutSticker(stickerFrame.getWidth(), stickerFrame.getHeight());
            }
        });
    }

    /**
     * Places the add-image button over the template slot using the item's ratios. For example,
     * fillRadioX 0.5 on a 600 px frame with fillWidthRadio 0.4 gives a 240 px width and a left
     * margin of 180.
     */
    private void layoutSticker(int stickerFrameWidth, int stickerFrameHeight) {
        StickerTemplate.FillInfo item = mTemplate.fillInfos().get(0);
        float centerX = item.fillRadioX * stickerFrameWidth;
        float centerY = item.fillRadioY * stickerFrameHeight;
        float width = item.fillWidthRadio * stickerFrameWidth;
        float height = item.fillHeightRadio * stickerFrameHeight;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) addImageView.getLayoutParams();
        layoutParams.width = (int) width;
        layoutParams.height = (int) height;
        layoutParams.leftMargin = (int) (centerX - width / 2);
        layoutParams.topMargin = (int) (centerY - height / 2);
        addImageView.setLayoutParams(layoutParams);
    }

    /**
     * Blurs the thumbnail with radius 40 for the background and releases the thumbnail wrapper
     * after blurring. The container's width-to-height ratio is set from the template, so the slot
     * ratios used by layoutSticker match the template's proportions.
     */
    private void initContent() {
        stickerName.setText(mTemplate.title());
        headFrameBitmap = BitmapFactory.decodeFile(mTemplate.stickerLargeBmpPath());
        SDBitmap sdBitmap = mTemplate.thumbnail().bitmap();
        blurredBackground = BitmapBlur.blur(sdBitmap.getBitmap(), 40);
        sdBitmap.release();
        backgroundImage.setImageBitmap(blurredBackground);
        templateImage.setImageBitmap(headFrameBitmap);
        FixedWHRatioFrameLayout fixedWHRatioFrameLayout = (FixedWHRatioFrameLayout) findViewById(R.id.templateContainer);
        fixedWHRatioFrameLayout.setWHRatio(1.0f * mTemplate.templateWidth() / mTemplate.templateHeight());
    }

    /**
     * The layout is set before the template check, so even the early finish has content. Tags 41
     * to 44 are the values handled in onEditItemSelected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_edit);

        if (template == null) {
            finish();
            return;
        }
        mTemplate = template;
        template = null;
        bindViews();
        setListeners();
        initContent();

        editSheet = new SDEditSheet(this, this);
        editSheet.setBgColor(R.color.black_40);
        editSheet.addEditItem("拍照", 41, SDEditSheet.EditType.kNone);
        editSheet.addEditItem("从水滴相册中选择", 42, SDEditSheet.EditType.kNone);
        editSheet.addEditItem("从手机相册中选择", 43, SDEditSheet.EditType.kNone);
        editSheet.addEditItem(getString(R.string.cancel), 44, SDEditSheet.EditType.kCancelAction);
    }

    /**
     * Drops the bitmap references and has the sticker editor release its handle bitmaps.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (headFrameBitmap != null && !headFrameBitmap.isRecycled()) {
            headFrameBitmap = null;
        }
        if (pickedBitmap != null && !pickedBitmap.isRecycled()) {
            pickedBitmap = null;
        }
        if (blurredBackground != null && !blurredBackground.isRecycled()) {
            blurredBackground = null;
        }
        if (stickerEditView != null) {
            stickerEditView.clear();
        }
    }

    @Override
    public void onBackPressed() {
        if (!editSheet.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBn:
                finish();
                break;
            case R.id.saveToFL:
                saveSticker();
                break;
            case R.id.vgWantImg:
                // On the first sticker creation, the flag is set at once and the reminder view is
                // shown instead of the sheet.
                if (MyStickerManager.isFristCreateSticker()) {
                    MyStickerManager.signCreateFirstSticker();
                    stickerRemindView = new SDCreateStickerRemindView(this);
                    stickerRemindView.setSDCreateStickerRemindViewListener(this);
                } else {
                    editSheet.show();
                }
                break;
        }
    }

    private void saveSticker() {
        // The full render is saved to the sticker path written into the JSON, and the scaled copy
        // to the thumbnail path.
        Bitmap bmp = stickerEditView.render();
        String headFramePath = StickerOfMine.newStickerPath();
        Util.saveBitmap2file(bmp, new File(headFramePath),
                Bitmap.CompressFormat.JPEG, 100);

        Bitmap thumbBmp = Util.rotateAndScale(bmp, 0, 400, false);
        String thumbPath = StickerOfMine.newStickerThumbnailPath();
        Util.saveBitmap2file(thumbBmp, new File(thumbPath),
                Bitmap.CompressFormat.JPEG, 100);
        if (bmp != null && !bmp.isRecycled()) {
        }
        if (thumbBmp != null && !thumbBmp.isRecycled()) {
        }
        JSONObject jsonObject = buildStickerJson(headFramePath, thumbPath);
        // The sticker is stored locally first and marked uploading until the upload callback clears
        // the flag. The activity finishes without waiting for the upload.
        final long localId = TableMySticker.insert(ShuiDi.instance().getDB(), 0, jsonObject);
        final StickerOfMine stickerOfMine = new StickerOfMine(localId, 0, jsonObject);
        stickerOfMine.isUploading = true;
        ShuiDi.instance().getMyStickerManager().addNewSticker(stickerOfMine);
        StickerUploader uploader = new StickerUploader();
        uploader.execute(stickerOfMine, new StickerUploader.StickerUploaderListener() {
            @Override
            public void onStickerUploadFinished(boolean success, String errDes) {
                stickerOfMine.isUploading = false;
            }
        });
        this.finish();
    }


    @Override
    public void onSure() {
        editSheet.show();
    }

    @Override
    public void onEditItemSelected(int tag) {
        switch (tag) {
            case 41:
                ActivityTakePhoto.startForResult(this, requestTakePhoto);
                break;
            case 42:
                ActivitySelectSingleMediaFromFamily.launch(this, familyId, requestFamilyMedia);
                break;
            case 43:
                final BucketLoadTask bucketList = ShuiDi.instance().getBucketLoadTask();
                bucketList.setActivity(this);
                bucketList.regisiter(new BucketLoadTask.OnLoadFinishListener() {
                    @Override
                    public void notifyFinished() {
                        Intent intent = new Intent(ActivityStickerEdit.this, ActivitySelectBucketForSelect.class);
                        intent.putExtra("select_limit", 1);
                        intent.putExtra("select_type", 1);
                        ActivityStickerEdit.this.startActivityForResult(intent, requestPhoneAlbum);
                    }
                });
                bucketList.startLoad();
                break;
        }
    }

    @Override
    protected boolean specialBg() {
        return true;
    }
}
