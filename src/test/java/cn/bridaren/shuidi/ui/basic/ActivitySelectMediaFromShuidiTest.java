/*
 * Opens the photo picker with a selection limit of one over two of the child's photos, taps two
 * rows and confirms with the navigation bar's right button. The title, result code, returned id
 * array and finishing state are then read from the activity and its Robolectric shadow.
 */
package cn.bridaren.shuidi.ui.basic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

/**
 * Picking one of the child's photos, with a limit of one, hands its id back to the caller; a second
 * pick past the limit is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySelectMediaFromShuidiTest extends DataJobsBase {

    @Test
    public void pickedPhotoGoesBack() throws Exception {
        ChildInfo child = signInWithChild();
        addPhotos(child, 2);

        Intent intent = new Intent().putExtra("select_count", 1);
        // setup() runs the activity through create, start and resume, so the list view and its
        // adapter exist before they are looked up.
        ActivitySelectMediaFromShuidi picker = Robolectric.buildActivity(ActivitySelectMediaFromShuidi.class, intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list_view);
        // The item in row 1 is read before any click, so the expected id is fixed. Row 0 is
        // clicked after the limit of one is reached, which is why the title stays at 1/1.
        IMedia picked = (IMedia) list.getAdapter().getItem(1);
        list.getAdapter().getView(1, null, list).performClick();
        list.getAdapter().getView(0, null, list).performClick();
        SDNavigationBar bar = (SDNavigationBar) picker.findViewById(R.id.navigation_bar);
        assertEquals("选择照片(1/1)", bar.titleView.getText().toString());

        // Confirming sets the result that is read below: RESULT_OK and an int array under
        // "media_ids" holding just the one id.
        bar.getRightBn().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertArrayEquals(new int[]{picked.mediaID()}, shadowOf(picker).getResultIntent().getIntArrayExtra("media_ids"));
        assertTrue(picker.isFinishing());
    }
}
