package cn.bridaren.shuidi.ui.account;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Binding a phone to a signed-in account with the code sent to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class BindPhoneActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private Application app;
    private Store.User user;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        user = StubServer.store().newUser();
        user.name = "微信用户";
        StandInServer.signIn(user);
    }

    @After
    public void tearDown() {
        UserInfoManager.logout(app);
    }

    @Test
    public void theCodeSentToThePhoneBindsItToTheAccount() {
        String phone = TestServer.newPhone();
        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.activity_register_getcode_btn).performClick();
        // the code's hash comes back with the "sent" toast
        TestServer.await(() -> ShadowToast.shownToastCount() > 0);

        ((EditText) activity.findViewById(R.id.et_verCode)).setText(StubServer.lastVerificationCode(phone));
        activity.findViewById(R.id.next).performClick();
        TestServer.await(activity::isFinishing);

        assertEquals(phone, user.phone);
        assertEquals(phone, UserInfoManager.getLoginedUserPhone(app));
        assertEquals(user.mid, UserInfoManager.getLoginedUserId(app));
    }
}
