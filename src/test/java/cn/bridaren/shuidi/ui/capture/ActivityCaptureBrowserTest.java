/*
 * Adds two captured photos through the child's capture helper, then opens the capture browser from
 * a plain activity standing for the camera, as ActivityCaptureBrowser.open would. Deletes shots
 * one at a time, checking the helper's media list, the count label and, after the last delete,
 * that the browser finishes. The helper is shared: the browser removes from the same list the test
 * reads.
 */
package cn.bridaren.shuidi.ui.capture;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.other.MediaCaptuerHelper;
import cn.bridaren.shuidi.background.data.time_line.TimeLine;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.cydevex.ui.bitmap.SDBitmap;

@RunWith(RobolectricTestRunner.class)
public class ActivityCaptureBrowserTest extends DataJobsBase {

    @Test
    public void browseCapturedPhotosAndDeleteThem() throws Exception {
        ChildInfo child = signInWithChild();
        // The cast to TimeLine.Editor is what gives access to getCaptureHelper.
        TimeLine.Editor timeLine = (TimeLine.Editor) ShuiDi.controller().getTimeLineManager().timeLineOfChild(child);
        final MediaCaptuerHelper helper = timeLine.getCaptureHelper();

        // Two shots, as the camera hands them over: a thumbnail and the full picture.
        for (int i = 0; i != 2; ++i) {
            // The widths differ per shot, 64 then 65, so the two images are distinct. The
            // thumbnail is that image scaled to 16x12.
            Bitmap image = Bitmap.createBitmap(64 + i, 48, Bitmap.Config.ARGB_8888);
            helper.asyncAddPhoto(new SDBitmap(Bitmap.createScaledBitmap(image, 16, 12, false)), new SDBitmap(image));
        }
        // asyncAddPhoto returns before the photo is stored, so the test polls until both are in
        // the helper's list.
        waitFor(() -> helper.medias().size() == 2);
        IMedia first = helper.medias().get(0);

        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityCaptureBrowser.open(camera, helper);
        // The browser is built from the Intent that open started on the camera activity, so it
        // receives whatever open put in it.
        ActivityCaptureBrowser browser = Robolectric.buildActivity(ActivityCaptureBrowser.class,
                Shadows.shadowOf(camera).getNextStartedActivity()).setup().get();
        TextView count = (TextView) browser.findViewById(R.id.textMediaCount);
        assertEquals("2/2", count.getText().toString());

        // Delete the shot on show (the last one), confirming in the sheet.
        browser.findViewById(R.id.bnTrash).performClick();
        // The sheet's item id is passed straight to onEditItemSelected instead of tapping the
        // sheet row.
        browser.onEditItemSelected(27);
        assertEquals(1, helper.medias().size());
        // assertSame proves the removed shot was the second one and the first object is still in
        // the list.
        assertSame(first, helper.medias().get(0));
        assertEquals("1/1", count.getText().toString());

        // Deleting the last one closes the browser.
        browser.onEditItemSelected(27);
        assertTrue(helper.medias().isEmpty());
        assertTrue(browser.isFinishing());
    }
}
