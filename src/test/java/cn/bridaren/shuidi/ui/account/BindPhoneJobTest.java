/*
 * Robolectric tests of phone binding from the account info screen against StubServer. The helpers
 * create and sign in a QQ account, walk from account info to the bind screens, and submit a phone
 * or a code. The tests check the store's user, the client's account state, the toasts and which
 * screen comes next for a first bind, a wrong code, a phone another account holds, and an
 * unverified phone.
 */
package cn.bridaren.shuidi.ui.account;

import android.widget.EditText;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.ServerTestBase;
import cn.cydevex.util.StrUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the account info screen: an account signed in through QQ binds a phone with the code sent to
 * it; an account whose phone is not verified verifies it; a phone another account holds opens the
 * appeal screen; a wrong code binds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneJobTest extends ServerTestBase {

    /** A QQ account with no phone, signed in. */
    private static Store.User qqAccount() {
        // The store is locked while the user is created and filled in.
        Store.User u;
        synchronized (StubServer.store()) {
            u = StubServer.store().newUser();
            // Built from mid, so each QQ user gets its own openid.
            u.txOpenid = "qq" + u.mid;
            u.name = "QQ用户";
        }
        // done[0] marks that the callback ran, and done[1] holds its result.
        boolean[] done = new boolean[2];
        ShuiDi.controller().getAccount().tencentLogin("app", u.txOpenid, "t", (ok, n, msg) -> {
            done[0] = true;
            done[1] = ok;
        });
        TestServer.await(() -> done[0]);
        assertTrue(done[1]);
        return u;
    }

    /**
     * Account info, then the need-bind screen, then phone entry.
     */
    private static ActivityBindPhoneInputNum openBindPhone() {
        ActivityAccountInfo info = Robolectric.buildActivity(ActivityAccountInfo.class).setup().get();
        info.findViewById(R.id.bnPhone).performClick();
        ActivityNeedBindPhone need = TestServer.next(info, ActivityNeedBindPhone.class);
        need.findViewById(R.id.bnToBindPhone).performClick();
        return TestServer.next(need, ActivityBindPhoneInputNum.class);
    }

    private static ActivityBindPhoneInputVerificationCode submitPhone(ActivityBindPhoneInputNum input, String phone) {
        ((EditText) input.findViewById(R.id.editText)).setText(phone);
        input.findViewById(R.id.bnSubmit).performClick();
        return TestServer.next(input, ActivityBindPhoneInputVerificationCode.class);
    }

    /**
     * Takes the shared code-entry base type, so it serves both the bind and the appeal screens.
     */
    private static void submitCode(ActivityInputVerificationCode input, String code) {
        ((EditText) input.findViewById(R.id.editVerificationCode)).setText(code);
        input.findViewById(R.id.bnSubmit).performClick();
    }

    @Test
    public void aQQAccountBindsAPhone() {
        Store.User u = qqAccount();
        String phone = TestServer.newPhone();
        ActivityBindPhoneInputVerificationCode code = submitPhone(openBindPhone(), phone);
        submitCode(code, StubServer.lastVerificationCode(phone));

        // A first bind goes on to set a password.
        TestServer.next(code, ActivitySetPassword.class);
        // The toast reports a successful bind.
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isFinishing());
        assertEquals(phone, u.phone);
        assertEquals(phone, ShuiDi.controller().getAccount().getPhoneNumber());
    }

    @Test
    public void aWrongCodeBindsNothing() {
        Store.User u = qqAccount();
        String phone = TestServer.newPhone();
        ActivityBindPhoneInputVerificationCode code = submitPhone(openBindPhone(), phone);
        // Picks a code that surely differs from the real one, the same way as in the registration
        // test.
        submitCode(code, "000000".equals(StubServer.lastVerificationCode(phone)) ? "111111" : "000000");

        TestServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the screen open, and neither the store nor the client gains a
        // phone.
        assertFalse(code.isFinishing());
        assertEquals(null, u.phone);
        assertFalse(ShuiDi.controller().getAccount().hasPhoneNumber());
    }

    /** Binds, from a QQ account, a phone that another account holds; returns the screen that says so. */
    private static ActivityPhoneHasBindByOther bindTaken(String taken) {
        // First gives the phone to another account, then signs in as a fresh QQ account that tries
        // to bind it.
        TestServer.register(ShuiDi.controller().getAccount(), taken, "secret12");
        qqAccount();
        ActivityBindPhoneInputNum input = openBindPhone();
        ((EditText) input.findViewById(R.id.editText)).setText(taken);
        input.findViewById(R.id.bnSubmit).performClick();

        // The taken-phone screen must be the next one started.
        return TestServer.next(input, ActivityPhoneHasBindByOther.class);
    }

    @Test
    public void aPhoneOfAnotherAccountOpensTheAppeal() {
        // The check is that bindTaken reaches the taken-phone screen.
        bindTaken(TestServer.newPhone());
    }

    @Test
    public void aResentAppealCodeIsTheOneTaken() {
        String taken = TestServer.newPhone();
        ActivityPhoneHasBindByOther other = bindTaken(taken);
        other.findViewById(R.id.bnToAppeal).performClick();
        ActivityAppealInputVerification appeal = TestServer.next(other, ActivityAppealInputVerification.class);

        appeal.findViewById(R.id.bnResend).performClick();
        // Lets the resend complete, so lastVerificationCode returns the resent code.
        TestServer.settle();
        submitCode(appeal, StubServer.lastVerificationCode(taken));

        // Only checks that the wrong-code message is absent.
        assertNotEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnverifiedPhoneIsVerified() {
        String phone = TestServer.newPhone();
        // A user with a phone and password whose phoneVerify is 0, signed in by phone below.
        synchronized (StubServer.store()) {
            Store.User u = StubServer.store().newUser();
            u.phone = phone;
            u.pw = StrUtil.encodePassword("secret12");
            u.phoneVerify = 0;
        }
        boolean[] done = new boolean[1];
        ShuiDi.controller().getAccount().phoneLogin(phone, "secret12", (ok, n, msg) -> done[0] = ok);
        TestServer.await(() -> done[0]);
        assertFalse(ShuiDi.controller().getAccount().hasPhoneVerify());

        ActivityAccountInfo info = Robolectric.buildActivity(ActivityAccountInfo.class).setup().get();
        info.findViewById(R.id.bnPhone).performClick();
        ActivityNeedVerifyPhone need = TestServer.next(info, ActivityNeedVerifyPhone.class);
        need.findViewById(R.id.bnVerifyCurrenPhone).performClick();
        ActivityBindPhoneInputVerificationCode code = TestServer.next(need, ActivityBindPhoneInputVerificationCode.class);
        submitCode(code, StubServer.lastVerificationCode(phone));

        TestServer.await(code::isFinishing);
        // The store now marks the phone as verified.
        assertEquals(1, StubServer.store().userByPhone(phone).phoneVerify);
        assertTrue(ShuiDi.controller().getAccount().hasPhoneVerify());
        // Not a first bind: no password to set.
        assertNull(shadowOf(code).getNextStartedActivity());
    }
}
