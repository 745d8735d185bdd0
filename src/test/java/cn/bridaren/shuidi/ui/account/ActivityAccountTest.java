package cn.bridaren.shuidi.ui.account;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.views.TitledButton;

/**
 * A signed-in parent opens the account screen: it shows the phone the account holds, and changing
 * the phone opens the bind-phone screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAccountTest extends DataJobsBase {

    /**
     * The account must hold a phone before the screen opens, since the row's subtitle is compared
     * against it.
     */
    @Test
    public void showsThePhoneAndOpensThePhoneChange() throws Exception {
        signInWithChild();
        String phone = ShuiDi.controller().getAccount().getPhoneNumber();
        // Without this guard, an empty phone could let the subtitle check pass against a blank
        // row.
        assertFalse(phone == null || phone.isEmpty());

        // setup() runs the screen through create, start and resume, so the row is filled in before
        // it is read.
        ActivityAccount screen = Robolectric.buildActivity(ActivityAccount.class, new Intent()).setup().get();
        TitledButton changePhone = (TitledButton) screen.findViewById(R.id.buttonChangePhone);
        assertEquals(phone, changePhone.subtitleView.getText().toString());

        // The row hands its clicks to the screen, its listener.
        screen.onClick(changePhone);
        ShadowActivity.IntentForResult next = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityBindPhoneInputNum.class.getName(), next.intent.getComponent().getClassName());
        // Pins the request code the bind-phone screen is started with to 28.
        assertEquals(28, next.requestCode);
    }
}
