/*
 * Drives the phone login screen under Robolectric against the test server. Each test registers a
 * fresh phone account, logs it out, reaches the login activity through the guide screen's button,
 * then types the credentials and presses login. Success is judged by the account controller's
 * login state and the next started activity. Failures are judged by the latest toast: a wrong
 * password is answered by the server, while an empty phone and a short password are refused before
 * any request is made.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.content.Intent;
import android.widget.EditText;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.ActivityLoginGuide;
import cn.bridaren.shuidi.ui.ServerTestBase;
import cn.bridaren.shuidi.ui.main.ActivityMainTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest extends ServerTestBase {
    /**
     * setUp fills this from TestServer.newPhone, and each test uses it both to register and to log
     * in.
     */
    private String phone;
    /**
     * The length check accepts these eight characters, while the short-password case with three
     * characters is refused.
     */
    private static final String kPassword = "secret12";

    @Before
    public void setUp() throws Exception {
        phone = TestServer.newPhone();
        TestServer.register(ShuiDi.controller().getAccount(), phone, kPassword);
        // Logging out after registering means isLogined can become true only through the login
        // screen under test.
        ShuiDi.controller().getAccount().logout();
    }

    /** Login guide → phone login screen, as the guide's button leads there. */
    private ActivityLogin openLoginFromGuide() {
        ActivityLoginGuide guide = Robolectric.buildActivity(ActivityLoginGuide.class).setup().get();
        // The click only records an Intent on the guide's shadow; no activity is created until the
        // test builds one from it.
        guide.findViewById(R.id.login_by_phoneNumber).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        // Building from the guide's own Intent passes along whatever the guide put into it.
        return Robolectric.buildActivity(ActivityLogin.class, next).setup().get();
    }

    /**
     * Fills both fields the way a user would; validation and any request start only from the click
     * at the end.
     */
    private static void type(ActivityLogin a, String phone, String password) {
        ((EditText) a.findViewById(R.id.textUsername)).setText(phone);
        ((EditText) a.findViewById(R.id.textPassword)).setText(password);
        a.findViewById(R.id.bnLogin).performClick();
    }

    /**
     * The fixed screen qualifiers give assertInWindow a known window size to check the five
     * controls against.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void phoneAndPasswordLogInAndOpenTheMainTab() {
        ActivityLogin login = openLoginFromGuide();
        TestServer.assertInWindow(login, login.findViewById(R.id.textUsername), login.findViewById(R.id.textPassword),
                login.findViewById(R.id.bnLogin), login.findViewById(R.id.bnForgetPassword), login.findViewById(R.id.btn_help));
        type(login, phone, kPassword);

        // Login is asynchronous, so the test waits for the controller's state before it looks for
        // the started activity.
        TestServer.await(() -> ShuiDi.controller().getAccount().isLogined());
        // The Intent is read from the application's shadow rather than the login activity's.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMainTab.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        ActivityLogin login = openLoginFromGuide();
        // Clears earlier toasts, so the wait below can end only on a toast raised by this attempt.
        ShadowToast.reset();
        type(login, phone, "wrong-password");

        // The error message comes back in the server's reply, so the toast shows up only after the
        // response.
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ShuiDi.controller().getAccount().isLogined());
        // The screen stays open after a refusal, so the user can try again.
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyPhoneIsRefusedBeforeAnyRequest() {
        ActivityLogin login = openLoginFromGuide();
        // An empty phone fails the format check. The toast is asserted straight away with no
        // await, so the check must run synchronously inside the click.
        type(login, "", kPassword);

        assertEquals(login.getString(R.string.toast_username_format_error), ShadowToast.getTextOfLatestToast());
        // Null means no activity was started, so the flow never left the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aTooShortPasswordIsRefused() {
        ActivityLogin login = openLoginFromGuide();
        type(login, phone, "123");

        assertEquals(login.getString(R.string.toast_password_format_error), ShadowToast.getTextOfLatestToast());
        // Like the empty-phone case, this is asserted without waiting, because the refusal happens
        // before any request.
        assertTrue(!ShuiDi.controller().getAccount().isLogined());
    }
}
