/*
 * Runs ImageOperationActivity on a 3000 by 2000 JPEG and checks that finishing returns a new file
 * whose longer side is scaled down to 1024 pixels. Native graphics mode makes the written and
 * decoded pictures carry their real sizes.
 */
package cn.bridaren.shuidi.ui.worksset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageOperationActivityTest extends StickerScreensBase {

    @Test
    public void aLargePhotoComesBackAsAHeadFrameOfAtMost1024Pixels() throws Exception {
        File photo = new File(app.getCacheDir(), "DCIM/big.jpg");
        writePicture(photo, 3000, 2000, Bitmap.CompressFormat.JPEG);
        Intent intent = new Intent(app, ImageOperationActivity.class).putExtra(CommonConstants.STRING1, photo.getPath());
        ImageOperationActivity operation = Robolectric.buildActivity(ImageOperationActivity.class, intent).setup().get();

        operation.finishBn.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(operation).getResultCode());
        String headFrame = shadowOf(operation).getResultIntent().getStringExtra(CommonConstants.FILE_PATH);
        // The result must be a new file, not the input path.
        assertFalse(photo.getPath().equals(headFrame));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill in only the size, without loading pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(headFrame, bounds);
        assertEquals(1024, bounds.outWidth);
        // Scaling 3000 by 2000 by 1024/3000 gives a width of 1024 and a height of 2000 × 1024 /
        // 3000 = 682.67, which the expected 683 rounds up.
        assertEquals(683, bounds.outHeight);
    }
}
