/*
 * Tests the lost-account lookup. requestCode fills the phone and the baby's details on the lookup
 * screen and submits them. The tests then check that StubServer recorded a code for the phone, and
 * that after a resend the newest code is not refused.
 */
package cn.bridaren.shuidi.ui.account;

import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.widget.SDDatePickerDlg;

/**
 * Someone looking for a lost account enters the phone and the baby's name, birthday and gender:
 * the stand-in server sends a code to that phone and the code screen opens for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLookForAccountInputPhoneBabyInfoTest extends DataJobsBase {

    /** Fills in the phone and a girl 豆豆 born 2015-01-09, submits them, and gives the code screen's intent. */
    private static Intent requestCode(String phone) {
        // A new lookup screen per call, so each request starts empty.
        ActivityLookForAccountInputPhoneBabyInfo screen = Robolectric.buildActivity(
                ActivityLookForAccountInputPhoneBabyInfo.class, new Intent()).setup().get();
        ((EditText) screen.findViewById(R.id.titleEditPhoneNum)).setText(phone);
        ((EditText) screen.findViewById(R.id.titleEditBabyname)).setText("豆豆");
        SDDatePickerDlg picker = new SDDatePickerDlg(screen);
        // Months here are zero-based: 0 is January.
        picker.updateDate(2015, 0, 9);
        // Passes the picker to the screen directly instead of showing the dialog.
        screen.onDatePicked(picker);
        ((RadioGroup) screen.findViewById(R.id.rgBoyOrGirl)).check(R.id.rbGirl);
        screen.findViewById(R.id.bnSubmit).performClick();
        // Returns the started intent rather than an activity, so a caller can build the code
        // screen from it.
        return nextStarted(screen, ActivityLookForAccountInputVerificationCode.class);
    }

    @Test
    public void requestsACodeForThePhone() throws Exception {
        String phone = TestServer.newPhone();
        Intent code = requestCode(phone);
        assertNotNull(code);
        // The store keys sent codes by phone.
        assertTrue(StubServer.store().codes.containsKey(phone));
    }

    @Test
    public void aResentCodeIsTheOneTaken() {
        String phone = TestServer.newPhone();
        // Built from the captured intent, so it carries what the lookup screen passed on.
        ActivityLookForAccountInputVerificationCode code = Robolectric.buildActivity(
                ActivityLookForAccountInputVerificationCode.class, requestCode(phone)).setup().get();
        code.findViewById(R.id.bnResend).performClick();
        TestServer.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) code.findViewById(R.id.editVerificationCode)).setText(StubServer.lastVerificationCode(phone));
        code.findViewById(R.id.bnSubmit).performClick();

        // Only checks that the wrong-code message is absent after submitting the resent code.
        assertNotEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }
}
