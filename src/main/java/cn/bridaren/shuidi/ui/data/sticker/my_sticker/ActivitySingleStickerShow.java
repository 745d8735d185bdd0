/*
 * Full-screen view of one sticker: the image sits over a blurred copy used as the background, and
 * a tap on the root view closes the screen. The sticker is passed through the static
 * pendingSticker, which start sets and onCreate takes and clears; with none, the activity finishes
 * at once. If the sticker's file has no local path it is downloaded first, and the images appear
 * only when the download listener reports success.
 */
package cn.bridaren.shuidi.ui.data.sticker.my_sticker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.FileBase;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.ISticker;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.data.sticker.BitmapBlur;

public class ActivitySingleStickerShow extends ActivityClearDrawables implements View.OnClickListener, IFile.FileDownloadListener {
    private ISticker sticker;
    private ImageView showImage;
    private ImageView backgroundImage;
    private Bitmap sourceBitmap, blurredBitmap;
    private FileBase file;

    /**
     * Handoff slot read once per onCreate; a second start before the first activity is created
     * replaces the sticker waiting here.
     */
    private static ISticker pendingSticker;

    public static void start(Context c, ISticker sticker) {
        pendingSticker = sticker;
        Intent i = new Intent(c, ActivitySingleStickerShow.class);
        c.startActivity(i);
    }

    private void initViews() {
        backgroundImage = (ImageView) findViewById(R.id.backGroundImage);
        showImage = (ImageView) findViewById(R.id.showImage);
    }

    private void initListeners() {
    }

    private void loadImage() {
        file = sticker.file();
        // A null path means the file is not local yet.
        if (file.path() == null) {
            file.registerDownloadListener(this);
            file.download();
        } else {
            showImages();
        }
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean ok) {
        // Unregistered first so the listener stays attached for this single result only.
        file.unregisterDownloadListener(this);
        if (ok) {
            showImages();
        } else {
            Toast.makeText(this, "大头贴下载失败", Toast.LENGTH_LONG).show();
        }
    }

    public void showImages() {
        sourceBitmap = BitmapFactory.decodeFile(file.path());
        // With radius 15, the blur uses the thumbnail when one is loaded and the full image
        // otherwise; the thumbnail's SDBitmap is released once it has been blurred.
        SDBitmap b = sticker.thumbnail().bitmap();
        if (b == null) {
            blurredBitmap = BitmapBlur.blur(sourceBitmap, 15);
        } else {
            blurredBitmap = BitmapBlur.blur(b.getBitmap(), 15);
            b.release();
        }
        showImage.setImageBitmap(sourceBitmap);
        backgroundImage.setImageBitmap(blurredBitmap);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_sticker_show);
        sticker = pendingSticker;
        // Cleared at once so the static field does not keep the sticker after it has been taken.
        pendingSticker = null;
        if (sticker == null) {
            finish();
        } else {
            initViews();
            initListeners();
            loadImage();
            findViewById(R.id.rootView).setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap = null;
        }
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap = null;
        }
        super.onDestroy();
    }
}
