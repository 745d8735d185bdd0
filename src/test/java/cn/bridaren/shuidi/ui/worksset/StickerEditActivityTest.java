package cn.bridaren.shuidi.ui.worksset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.StickerTemplateBo;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.utils.SPUtils;
import cn.bridaren.shuidi.widget.imagepicker.NetImageGridActivity;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEditActivityTest extends StickerScreensBase {

    private static View firstItem(RecyclerView list) {
        TestServer.await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    @Test
    public void aTemplateAndAPhotoMakeAStickerTheFamilyKeeps() throws Exception {
        Bitmap frame = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        store.insert("sticker_tpl", store.nextId(), Json.obj("file", store.storeFile(png.toByteArray()), "title", "小老虎",
                "t_w", 200, "t_h", 300, "is_rec", 1, "credit", 0,
                "fill", Arrays.asList(Json.obj("f_id", 1, "f_x", 0.5, "f_y", 0.4, "f_w", 0.6, "f_h", 0.4))));

        // the sticker screen: the template is downloaded on the first tap and opened on the second
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class).setup().get();
        RecyclerView templates = (RecyclerView) stickers.findViewById(R.id.recommend_recyclerview);
        firstItem(templates).performClick();
        TestServer.await(() -> ((TextView) firstItem(templates).findViewById(R.id.tv_download)).getText().toString()
                .equals(stickers.getString(R.string.my_bg_use)));
        firstItem(templates).performClick();
        StickerEditActivity edit = startNext(StickerEditActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("小老虎", edit.title.getText().toString());

        // a photo from the camera (the first time after a reminder), through the image operation,
        // into the template's slot
        edit.vgWantImg.performClick();
        edit.findViewById(R.id.sure).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        ShadowActivity editShadow = shadowOf(edit);
        Intent toTakePhoto = editShadow.getNextStartedActivityForResult().intent;
        TakePhotoActivity takePhoto = startNext(TakePhotoActivity.class, toTakePhoto);
        Intent camera = shadowOf(takePhoto).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writePicture(MediaStoreProvider.scanned, 640, 480, Bitmap.CompressFormat.JPEG);
        shadowOf(takePhoto).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertTrue(takePhoto.isFinishing());
        editShadow.receiveResult(toTakePhoto, shadowOf(takePhoto).getResultCode(), shadowOf(takePhoto).getResultIntent());

        Intent toOperation = editShadow.getNextStartedActivityForResult().intent;
        ImageOperationActivity operation = startNext(ImageOperationActivity.class, toOperation);
        operation.finishBn.performClick();
        editShadow.receiveResult(toOperation, shadowOf(operation).getResultCode(), shadowOf(operation).getResultIntent());
        assertEquals(View.VISIBLE, edit.viewStickerEdit.getVisibility());

        // saved: the stand-in holds the sticker, the sticker screen lists it and opens its detail
        shadowOf(Looper.getMainLooper()).idle();
        edit.saveToFL.performClick();
        TestServer.await(edit::isFinishing);
        Map<String, Object> sticker = store.table("sticker").lastEntry().getValue();
        assertEquals("小老虎", sticker.get("title"));
        assertEquals(child.id, ((Number) sticker.get("cid")).longValue());
        assertEquals(family.id, ((Number) sticker.get("fid")).longValue());
        byte[] jpeg = store.files.get(((Number) sticker.get("file")).longValue());
        assertNotNull(jpeg);
        assertEquals((byte) 0xff, jpeg[0]);
        assertEquals((byte) 0xd8, jpeg[1]);

        RecyclerView mine = (RecyclerView) stickers.findViewById(R.id.my_recyclerview);
        firstItem(mine).performClick();
        StickerDetailActivity detail = startNext(StickerDetailActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("小老虎", ((TextView) detail.findViewById(R.id.headview_nomal_title)).getText().toString());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aPhotoFromTheFamilyAlbumIsFetchedBeforeItIsUsed() throws Exception {
        StickerTemplateBo template = new StickerTemplateBo();
        template.setId(store.nextId());
        template.setTitle("小熊猫");
        template.setFill("[{\"f_x\":0.5,\"f_y\":0.5,\"f_w\":0.5,\"f_h\":0.5}]");
        writePicture(new File(template.stickerLargeBmpPath(app)), 200, 200, Bitmap.CompressFormat.PNG);
        File picture = new File(app.getCacheDir(), "family.jpg");
        writePicture(picture, 320, 240, Bitmap.CompressFormat.JPEG);
        byte[] photo = Files.readAllBytes(picture.toPath());
        long mediaId = store.nextId();
        store.insert("media", mediaId, Json.obj("fid", family.id, "uid", user.mid, "ty", 0, "file", store.storeFile(photo)));
        SPUtils.setFirstCreateSticker(app, false);
        Bundle bundle = new Bundle();
        bundle.putSerializable(CommonConstants.OBJECT, template);
        StickerEditActivity edit = Robolectric.buildActivity(StickerEditActivity.class,
                new Intent(app, StickerEditActivity.class).putExtra(CommonConstants.OBJECT, bundle)).setup().get();

        edit.vgWantImg.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent toAlbum = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(NetImageGridActivity.class.getName(), toAlbum.getComponent().getClassName());
        ImageItem item = new ImageItem();
        item.name = String.valueOf(mediaId);
        shadowOf(edit).receiveResult(toAlbum, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(Collections.singletonList(item))));

        TestServer.await(() -> shadowOf(edit).peekNextStartedActivityForResult() != null);
        Intent toOperation = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(ImageOperationActivity.class.getName(), toOperation.getComponent().getClassName());
        assertArrayEquals(photo, Files.readAllBytes(new File(toOperation.getStringExtra(CommonConstants.STRING1)).toPath()));
    }
}
