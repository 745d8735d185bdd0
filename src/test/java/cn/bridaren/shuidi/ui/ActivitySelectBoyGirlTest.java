package cn.bridaren.shuidi.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.data.DataJobsBase;

/**
 * The gender picker hands the picked gender back to its caller. The app runs against the stand-in
 * server, as in the other screen tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySelectBoyGirlTest extends DataJobsBase {

    @Test
    public void pickingGirlReturnsIt() {
        // isBoy starts true, so a false result can only come from the click.
        Intent in = new Intent().putExtra("isBoy", true);
        ActivitySelectBoyGirl screen = Robolectric.buildActivity(ActivitySelectBoyGirl.class, in).setup().get();
        screen.findViewById(R.id.activity_select_boy_girl_female).performClick();
        ShadowActivity shadow = Shadows.shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The default is true, so a missing extra fails this check as well.
        assertFalse(shadow.getResultIntent().getBooleanExtra("isBoy", true));
        assertTrue(screen.isFinishing());
    }
}
