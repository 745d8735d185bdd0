/*
 * Drives the registration screen where a name and password are set, against the stub server. One
 * test gets a real verification code through the register screen, submits a name and password, and
 * checks the stored user and the local login. The other test checks that a five-character password
 * is refused on the screen and that no user is created. Every test starts logged out and ends
 * logged out.
 */
package cn.bridaren.shuidi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.account.RegisterActivity;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.utils.EncryptUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class RegisterSetPasswdActivityTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own call to
     * TestServer.newPhone.
     */
    private final String phone = TestServer.newPhone();

    @Before
    public void startServer() throws Exception {
        // ensureRunning starts the stub server only when it is not already up, reusing any address
        // already set in the shuidi.server property. The logout clears a login left over from an
        // earlier test class.
        StandInServer.ensureRunning();
        UserInfoManager.logout(RuntimeEnvironment.getApplication());
    }

    @After
    public void signOut() {
        UserInfoManager.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingNameAndPasswordRegistersThePhoneAndSignsIn() throws Exception {
        // the code comes to the phone through the register screen before it
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_phone)).setText(phone);
        register.findViewById(R.id.activity_register_getcode_btn).performClick();
        // The code request is answered on another thread. waitFor pumps the main looper until the
        // stub server has recorded a code for this phone, and fails once its limit is reached.
        StandInServer.waitFor(() -> StubServer.lastVerificationCode(phone) != null);
        String code = StubServer.lastVerificationCode(phone);

        // as the /account/set_password_activity route hands them on: string1 phone, string2 code
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterSetPasswdActivity.class)
                .putExtra("string1", phone).putExtra("string2", code);
        RegisterSetPasswdActivity activity = Robolectric.buildActivity(RegisterSetPasswdActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText("小水滴");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
        activity.findViewById(R.id.commit).performClick();

        // Success is taken as the moment the server-side user has a token equal to the one saved
        // locally. That means both the registration and the sign-in reply have been handled on the
        // screen's side.
        StandInServer.waitFor(() -> {
            Store.User u = StubServer.store().userByPhone(phone);
            return u != null && u.token != null && u.token.equals(UserInfoManager.getLoginedUserToken(activity));
        });
        Store.User user = StubServer.store().userByPhone(phone);
        assertNotNull(user);
        assertEquals("小水滴", user.name);
        // The stored password is compared in encoded form, so it matches only if the screen sends
        // EncryptUtils' encoding of what was typed.
        assertEquals(EncryptUtils.encodePassword("secret1"), user.pw);
        assertEquals(user.mid, UserInfoManager.getLoginedUserId(activity));
        assertEquals(user.token, UserInfoManager.getLoginedUserToken(activity));
    }

    @Test
    public void aShortPasswordIsRefusedBeforeAnyRequest() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterSetPasswdActivity.class)
                .putExtra("string1", phone).putExtra("string2", "0000");
        RegisterSetPasswdActivity activity = Robolectric.buildActivity(RegisterSetPasswdActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText("小水滴");
        EditText password = (EditText) activity.findViewById(R.id.et_password);
        password.setText("12345");
        activity.findViewById(R.id.commit).performClick();
        // No server reply is expected here, so one idle of the main looper is enough to flush the
        // work the click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("密码格式不正确", String.valueOf(password.getError()));
        // Having no user under this phone shows that the screen stopped before sending any
        // registration.
        assertEquals(null, StubServer.store().userByPhone(phone));
    }
}
