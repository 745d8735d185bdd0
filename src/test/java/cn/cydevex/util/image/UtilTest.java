/*
 * Checks the image helpers in Util on real pixel data, using a temporary folder that JUnit deletes
 * after each test. One test writes a PNG, compresses it to a JPEG in a folder that does not exist
 * yet, and reloads it to check the size. The other test checks that rotateAndScale turns and
 * shrinks a bitmap.
 */
package cn.cydevex.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Native graphics mode makes Bitmap drawing, compression and decoding work on real pixels, which
 * the size checks after reloading a file rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void compressedPhotoKeepsItsRatioWithinTheMaxSide() throws Exception {
        Bitmap src = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        File png = tmp.newFile("src.png");
        assertTrue(Util.saveBitmap2file(src, png, Bitmap.CompressFormat.PNG, 100));

        File jpg = new File(tmp.getRoot(), "out/photo.jpg");
        // A 2000 by 1000 source with a longest side of 640 is scaled by 640/2000 = 0.32, which
        // gives 640 by 320.
        assertTrue(Util.compressPicture(png, jpg, 80, 640));

        Bitmap out = Util.loadImage(jpg.getAbsolutePath(), 2000);
        assertEquals(640, out.getWidth());
        assertEquals(320, out.getHeight());
    }

    @Test
    public void rotateTurnsAndScalesButLeavesASmallUprightBitmapAlone() {
        Bitmap src = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        // At angle 0, with a limit of 400 that the longer side does not exceed, the same object
        // comes back and no copy is made.
        assertSame(src, Util.rotateAndScale(src, 0, 400, false));

        // A 90 degree turn makes 400 by 100 into 100 by 400; scaling the longer side to 200 halves
        // both, which gives 50 by 200.
        Bitmap turned = Util.rotateAndScale(src, 90, 200, false);
        assertEquals(50, turned.getWidth());
        assertEquals(200, turned.getHeight());
    }
}
