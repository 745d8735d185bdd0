/*
 * Checks that the invite screen lists six sharing rows and that the first one opens an SMS with
 * the online config's recommendation text.
 */
package cn.bridaren.shuidi.ui;

import android.content.Intent;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityInviteUseShuidiTest extends ServerTestBase {

    @Test
    public void theSmsRowOpensAMessageWithTheRecommendText() {
        ActivityInviteUseShuidi invite = Robolectric.buildActivity(ActivityInviteUseShuidi.class).setup().get();
        LinearLayout rows = (LinearLayout) invite.findViewById(R.id.vgDataContainer);
        // The rows are laid into this container, six of them.
        assertEquals(6, rows.getChildCount());

        rows.getChildAt(0).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The message body under sms_body must equal the online config's recommendAppText.
        assertEquals(ShuiDi.controller().getIOnlineConfig().recommendAppText(), sms.getStringExtra("sms_body"));
    }
}
