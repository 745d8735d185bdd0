/*
 * Checks that moving a photo to another child works across two screens. The test adds a second
 * child through the family and waits for the child manager to know it, then adds and submits one
 * photo for the first child. It opens the pick screen in move mode, picks the photo and presses
 * the right button, which starts the target screen for a result. The test replays that intent,
 * taps the second child's album button, and waits until the photo has left the first child and
 * belongs to the second.
 */
package cn.bridaren.shuidi.ui.main;

import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.clickText;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.other.MediaCaptuerHelper;
import cn.bridaren.shuidi.background.data.time_line.TimeLine;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.cydevex.ui.bitmap.SDBitmap;

/**
 * A parent with two children picks a photo of the first and moves it to the second child's album:
 * the photo leaves the first child and belongs to the second.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMoveOrCopyMediaTest extends DataJobsBase {

    @Test
    public void movingAPhotoToTheOtherChild() throws Exception {
        final ChildInfo child = signInWithChild();
        // A one-element array lets the lambda report the new id: 0 means no answer yet, -1 means
        // addChild failed.
        final long[] otherId = new long[1];
        Calendar birth = Calendar.getInstance();
        // Calendar months are 0-based, so the birth date is 1 June 2014.
        birth.set(2014, 5, 1);
        ShuiDi.controller().getMyFamily().addChild("果果", true, birth, (succ, errMsg, cid) -> otherId[0] = succ ? cid : -1);
        // Waits for both the callback and the child manager to know the new child, so childWithId
        // below does not return null.
        waitFor(() -> otherId[0] != 0 && ShuiDi.controller().getChildManager().childWithId(otherId[0]) != null);
        assertTrue(otherId[0] > 0);

        TimeLine.Editor timeLine = (TimeLine.Editor) ShuiDi.controller().getTimeLineManager().timeLineOfChild(child);
        final MediaCaptuerHelper helper = timeLine.getCaptureHelper();
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        helper.asyncAddPhoto(new SDBitmap(Bitmap.createScaledBitmap(image, 16, 12, false)), new SDBitmap(image));
        waitFor(() -> helper.medias().size() == 1);
        helper.submit();
        waitFor(() -> ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId()).size() == 1);
        // Selects the first child before the pick screen opens.
        ShuiDi.controller().getChildManager().selectChild(child);

        ActivityMoveOrCopyMedia pick = Robolectric.buildActivity(ActivityMoveOrCopyMedia.class,
                new Intent().putExtra("is move", true)).setup().get();
        GridView grid = (GridView) pick.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        pick.navBar.getRightBn().performClick();
        // The pick screen starts the target screen for a result, so its intent is taken from the
        // shadow and used to build that screen.
        ShadowActivity.IntentForResult next = Shadows.shadowOf(pick).getNextStartedActivityForResult();

        ActivityMoveOrCopyMediaTo to = Robolectric.buildActivity(ActivityMoveOrCopyMediaTo.class, next.intent).setup().get();
        // The button is found by its text, the second child's name followed by 相册; clickText
        // reports whether a matching view was clicked.
        assertTrue(clickText(to.findViewById(R.id.buttonContainer), "果果相册"));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(to).getResultCode());

        ChildInfo other = ShuiDi.controller().getChildManager().childWithId(otherId[0]);
        // Waits for the first child's list to empty before checking that the second child holds
        // exactly one photo.
        waitFor(() -> ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId()).isEmpty());
        assertEquals(1, ShuiDi.controller().getIMediaManager(other.familyId()).mediasWithChild(other.childId()).size());
    }
}
