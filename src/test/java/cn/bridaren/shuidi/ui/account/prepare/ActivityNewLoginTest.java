/*
 * Covers the newer login flow. The start screen's login button leads to the phone-and-password
 * activity, whose TitledEditText fields are filled before its login button is clicked. For a
 * freshly registered, logged-out account, the correct password ends with the root activity
 * started. A two-digit phone is refused with a format toast and no login.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.content.Intent;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.ui.ActivityRoot;
import cn.bridaren.shuidi.ui.ServerTestBase;
import cn.bridaren.shuidi.ui.views.TitledEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityNewLoginTest extends ServerTestBase {
    /** New login screen → phone-and-password screen, as its login button leads there. */
    private ActivityShuidiLogin openPhoneLogin() {
        ActivityNewLogin start = Robolectric.buildActivity(ActivityNewLogin.class).setup().get();
        start.findViewById(R.id.login).performClick();
        // The shadow only records this Intent; the helper builds the next activity from it itself.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityShuidiLogin.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityShuidiLogin.class, next).setup().get();
    }

    /**
     * TitledEditText wraps an EditText, so the text goes into its editText field rather than into
     * the wrapper.
     */
    private static void type(ActivityShuidiLogin a, String phone, String password) {
        ((TitledEditText) a.findViewById(R.id.phone_input)).editText.setText(phone);
        ((TitledEditText) a.findViewById(R.id.password_input)).editText.setText(password);
        a.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void phoneAndPasswordLogInAndOpenTheRoot() {
        String phone = TestServer.newPhone();
        TestServer.register(ShuiDi.controller().getAccount(), phone, "secret12");
        // Logged out here so that the login state checked later can only come from this screen.
        ShuiDi.controller().getAccount().logout();

        type(openPhoneLogin(), phone, "secret12");

        // The request is asynchronous, so the controller's state is polled before the started
        // activity is read.
        TestServer.await(() -> ShuiDi.controller().getAccount().isLogined());
        Intent root = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // On this screen a successful login ends at ActivityRoot, whereas the older screen opens
        // the main tab.
        assertEquals(ActivityRoot.class.getName(), root.getComponent().getClassName());
    }

    @Test
    public void aBadPhoneNumberIsRefusedBeforeAnyRequest() {
        ActivityShuidiLogin login = openPhoneLogin();
        // Before typing, the test confirms that the et_login view is present but not shown on this
        // screen.
        assertFalse(login.findViewById(R.id.et_login).isShown());
        // Two digits fail the phone format check, so the toast is read at once without waiting for
        // the server.
        type(login, "12", "secret12");

        assertEquals(login.getString(R.string.errprrInvalidPhoneNumberFormat), ShadowToast.getTextOfLatestToast());
        assertFalse(ShuiDi.controller().getAccount().isLogined());
    }
}
