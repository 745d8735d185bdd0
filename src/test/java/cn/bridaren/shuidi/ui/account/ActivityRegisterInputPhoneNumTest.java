package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.ActivityLoginGuide;
import cn.bridaren.shuidi.ui.account.prepare.newUser.ActivityInvitedToSearchShuiDiNumber;
import cn.cydevex.util.StrUtil;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration: phone number → verification code → password and nickname. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRegisterInputPhoneNumTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Rule
    public final TestServer.Session session = new TestServer.Session();

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] holder = new Intent[1];
        TestServer.await(() -> holder[0] != null || (holder[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), holder[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, holder[0]).setup().get();
    }

    /** From the login guide's register button to the verification code screen. */
    private static ActivityRegisterInputVerificationCode requestCode(String phone) {
        ActivityLoginGuide guide = Robolectric.buildActivity(ActivityLoginGuide.class).setup().get();
        guide.findViewById(R.id.register).performClick();
        ActivityRegisterInputPhoneNum inputPhone = next(guide, ActivityRegisterInputPhoneNum.class);

        ((EditText) inputPhone.findViewById(R.id.editText)).setText(phone);
        inputPhone.findViewById(R.id.bnSubmit).performClick();
        return next(inputPhone, ActivityRegisterInputVerificationCode.class);
    }

    @Test
    public void aNewPhoneRegistersWithTheCodeItWasSent() {
        String phone = TestServer.newPhone();
        ActivityRegisterInputVerificationCode inputCode = requestCode(phone);

        ((EditText) inputCode.findViewById(R.id.editVerificationCode)).setText(StubServer.lastVerificationCode(phone));
        inputCode.findViewById(R.id.bnSubmit).performClick();
        ActivityRegisterInputPassword inputPassword = next(inputCode, ActivityRegisterInputPassword.class);

        ((EditText) inputPassword.findViewById(R.id.titleEditNickname)).setText("小水滴");
        ((EditText) inputPassword.findViewById(R.id.titleEditPassword)).setText("secret12");
        inputPassword.findViewById(R.id.bnSubmit).performClick();

        next(inputPassword, ActivityInvitedToSearchShuiDiNumber.class);
        Store.User u = StubServer.store().userByPhone(phone);
        assertNotNull(u);
        assertEquals("小水滴", u.name);
        assertEquals(StrUtil.encodePassword("secret12"), u.pw);
        assertTrue(ShuiDi.controller().getAccount().isLogined());
    }

    @Test
    public void aWrongCodeIsRefused() {
        String phone = TestServer.newPhone();
        ActivityRegisterInputVerificationCode inputCode = requestCode(phone);
        String wrong = "000000".equals(StubServer.lastVerificationCode(phone)) ? "111111" : "000000";

        ((EditText) inputCode.findViewById(R.id.editVerificationCode)).setText(wrong);
        inputCode.findViewById(R.id.bnSubmit).performClick();

        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(inputCode).getNextStartedActivity());
        assertNull(StubServer.store().userByPhone(phone));
    }
}
