/*
 * Checks that setting a date on the batch date screen moves a photo into the child's group for
 * that day. The test adds one photo through the timeline's capture helper, submits it and waits
 * until the media manager lists it for the child. It then opens the screen, picks the first grid
 * item, calls the date callback directly and reads back the group the photo now falls in.
 */
package cn.bridaren.shuidi.ui.main;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.other.MediaCaptuerHelper;
import cn.bridaren.shuidi.background.data.time_line.TimeLine;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.cydevex.ui.bitmap.SDBitmap;

/**
 * A parent picks a photo on the batch date screen and sets a date: the photo now sits in the
 * child's group of that day.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBatchModifyMediaDateTest extends DataJobsBase {

    @Test
    public void settingTheDateOfAPickedPhoto() throws Exception {
        final ChildInfo child = signInWithChild();
        TimeLine.Editor timeLine = (TimeLine.Editor) ShuiDi.controller().getTimeLineManager().timeLineOfChild(child);
        final MediaCaptuerHelper helper = timeLine.getCaptureHelper();
        // A 64x48 image serves as the full photo and a 16x12 scaled copy as its thumbnail.
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        helper.asyncAddPhoto(new SDBitmap(Bitmap.createScaledBitmap(image, 16, 12, false)), new SDBitmap(image));
        // asyncAddPhoto works in the background, so submit must wait until the helper holds the
        // photo.
        waitFor(() -> helper.medias().size() == 1);
        helper.submit();
        // The photo counts as added only once the family's media manager lists it for this child.
        waitFor(() -> ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId()).size() == 1);

        ActivityBatchModifyMediaDate screen = Robolectric.buildActivity(ActivityBatchModifyMediaDate.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        // The item is read before the click, so the same media object can be looked up afterwards.
        IMedia photo = (IMedia) grid.getAdapter().getItem(0);
        // Selects grid position 0; no view is needed for the click.
        grid.performItemClick(null, 0, 0);
        // Calls the date picker callback directly with month 0, so the chosen day is 9 January
        // 2015.
        screen.onDateSet(null, 2015, 0, 9);

        Calendar day = Calendar.getInstance();
        // groupForChildMedia finds the child's group that now holds the photo, and its time()
        // gives the group's day.
        day.setTimeInMillis(ShuiDi.controller().getMediaAll().groupForChildMedia(child.childId(), photo).time());
        assertEquals(2015, day.get(Calendar.YEAR));
        // Calendar months are 0-based, so 0 here is January, matching the 0 passed to onDateSet.
        assertEquals(0, day.get(Calendar.MONTH));
        assertEquals(9, day.get(Calendar.DAY_OF_MONTH));
    }
}
