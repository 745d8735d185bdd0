package cn.bridaren.shuidi.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.utils.EncryptUtils;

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

/** A forgotten password: the code sent to the phone signs the account in and the new password is set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class ForgetPasswordActivityTest {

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
        user.phone = TestServer.newPhone();
        user.pw = EncryptUtils.encodePassword("forgotten");
    }

    @After
    public void tearDown() {
        UserInfoManager.logout(app);
    }

    @Test
    public void theCodeFromTheSmsLetsANewPasswordBeSet() {
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(user.phone);
        activity.findViewById(R.id.activity_register_getcode_btn).performClick();
        TestServer.await(() -> StubServer.lastVerificationCode(user.phone) != null);
        String code = StubServer.lastVerificationCode(user.phone);
        assertNotNull(code);
        // the code's hash comes back with the "sent" toast
        TestServer.await(() -> ShadowToast.shownToastCount() > 0);

        ((EditText) activity.findViewById(R.id.et_verCode)).setText(code);
        ((EditText) activity.findViewById(R.id.et_password)).setText("remembered");
        activity.findViewById(R.id.commit).performClick();
        TestServer.await(activity::isFinishing);

        assertEquals(EncryptUtils.encodePassword("remembered"), user.pw);
        assertTrue(activity.isFinishing());
    }
}
