/*
 * Tests phone-and-password login against the stub server. Before each test the member gets a new
 * phone and the encoded form of the password. A correct password opens the main screen and saves
 * the member's id and token. A wrong one leaves the screen open, shows the server's message in the
 * custom toast view, and saves no login. waitForNextActivity polls for the screen started after
 * the reply.
 */
package cn.bridaren.shuidi.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.ui.MainActivity;
import cn.bridaren.shuidi.ui.MemberTestBase;
import cn.bridaren.shuidi.utils.EncryptUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class LoginActivityTest extends MemberTestBase {

    @Before
    public void setUp() throws Exception {
        user.phone = TestServer.newPhone();
        user.pw = EncryptUtils.encodePassword("secret");
    }

    /** The reply arrives on OkHttp's thread and is handed to the main thread. */
    private Intent waitForNextActivity() throws InterruptedException {
        // 300 rounds of idling plus a 10 ms sleep give about three seconds. On the wrong-password
        // path the whole wait runs out, and null is the expected result.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * Builds a new login screen, fills in the phone and password, and clicks login without
     * waiting, so each test decides what to wait for.
     */
    private LoginActivity signIn(String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login)).setText(user.phone);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void phoneLoginKeepsTheUserAndOpensTheMainScreen() throws Exception {
        LoginActivity activity = signIn("secret");

        Intent next = waitForNextActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The saved token has to equal the one the stub server holds for the member, which shows
        // that the token from the login reply reached UserInfoManager.
        assertEquals(user.mid, UserInfoManager.getLoginedUserId(app));
        assertEquals(user.token, UserInfoManager.getLoginedUserToken(app));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity activity = signIn("wrong");

        // This is checked right after the click, before the reply has been pumped through the main
        // looper.
        assertFalse(activity.findViewById(R.id.phone_input).isShown());
        assertNull(waitForNextActivity());
        // The toast carries a custom view, so its text is read from view_toast_message, not
        // through getTextOfLatestToast.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.view_toast_message);
        assertEquals("密码错误", toast.getText().toString());
        assertFalse(activity.isFinishing());
        // The test takes an id of 0 to mean that no member was saved as logged in.
        assertEquals(0, UserInfoManager.getLoginedUserId(app));
    }
}
