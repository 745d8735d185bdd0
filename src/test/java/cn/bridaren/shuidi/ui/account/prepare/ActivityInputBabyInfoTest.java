/*
 * Tests the new-baby screen for a newly registered phone. The test fills in a name, picks a
 * birthday in the date dialog, then a sex, and a relationship from the list dialog. Submitting
 * creates a family on the stub server holding one child with that name. Submitting with no name
 * shows a toast and leaves the screen open.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A new user's first baby: name, birthday, sex and the user's relationship to it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityInputBabyInfoTest extends ServerTestBase {
    private String phone;

    @Before
    public void setUp() throws Exception {
        phone = TestServer.newPhone();
        // Each test registers its own phone, so the family lookup below concerns a user that no
        // other test touched.
        TestServer.register(ShuiDi.controller().getAccount(), phone, "secret12");
    }

    @Test
    public void theBabyIsCreatedInANewFamily() {
        ActivityInputBabyInfo input = Robolectric.buildActivity(ActivityInputBabyInfo.class).setup().get();
        ((EditText) input.findViewById(R.id.editBabyname)).setText("豆豆");

        input.findViewById(R.id.vgBabyBirthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate sets the picker's date, and its month is zero-based, so Calendar.MAY is 4.
        // Clicking the positive button hands the date to the screen's listener, and idling runs
        // the work it posts.
        picker.updateDate(2020, Calendar.MAY, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        input.findViewById(R.id.rbGirl).performClick();
        input.findViewById(R.id.vgBabyRelationShip).performClick();
        // clickOnItem(1) picks the second entry in the relationship list dialog.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);

        input.findViewById(R.id.bnSubmit).performClick();
        // The submit is answered asynchronously, and the screen finishing marks that the reply was
        // handled.
        TestServer.await(input::isFinishing);

        Store.User u = StubServer.store().userByPhone(phone);
        Store.Family f = StubServer.store().familyOf(u);
        assertNotNull(f);
        assertEquals(1, f.children.size());
        // f.children holds keys into the store's children collection, and the single entry leads
        // to the child created by the submit.
        Store.Child child = StubServer.store().children.get(f.children.get(0));
        assertEquals("豆豆", child.name);
    }

    @Test
    public void aBabyWithoutANameIsRefused() {
        ActivityInputBabyInfo input = Robolectric.buildActivity(ActivityInputBabyInfo.class).setup().get();
        input.findViewById(R.id.bnSubmit).performClick();

        // The expected text comes from the app's own string resource, so the check holds whatever
        // that string says.
        assertEquals(input.getString(R.string.toast_baby_name_empty), ShadowToast.getTextOfLatestToast());
        // The screen staying open confirms that the refusal stopped the submit.
        assertFalse(input.isFinishing());
    }
}
