/*
 * Robolectric tests of registration through a phone code against StubServer. requestCode asks the
 * account for a register code, as the phone screen would, and opens code entry with the returned
 * hash. register then enters that code, a nickname and a password. The tests check the resulting
 * user in the store, the sign-in state, and the refusals for a wrong code or a short password.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.widget.EditText;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.ServerTestBase;
import cn.bridaren.shuidi.ui.account.prepare.newUser.ActivityInvitedToSearchShuiDiNumber;
import cn.cydevex.util.StrUtil;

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

/** Registration from the code sent to the phone: code → password and nickname → a new account. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRegisterInputVerificationCodeTest extends ServerTestBase {

    /** Asks the server for a register code, as the phone number screen does, and opens code entry. */
    private static ActivityRegisterInputVerificationCode requestCode(String phone) {
        // A one-element array lets the anonymous callback hand the hash out, since it can only
        // capture effectively final locals.
        String[] hash = new String[1];
        ShuiDi.controller().getAccount().getRegisterVerificationCode("86", phone, new Account.OnGotVerificationCodeListener() {
            @Override
            public void onGotVerifiCode(boolean succ, String codeHash, boolean isBind, String errorTips) {
                hash[0] = codeHash;
            }
        });
        // Blocks until the callback has delivered a hash.
        TestServer.await(() -> hash[0] != null);
        // A bare host activity is enough to launch code entry through open.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityRegisterInputVerificationCode.open(host, "86", phone, hash[0]);
        return TestServer.next(host, ActivityRegisterInputVerificationCode.class);
    }

    /** Enters the code the phone was sent, then the nickname 小水滴 and the password, and submits them. */
    static ActivityRegisterInputPassword register(ActivityRegisterInputVerificationCode inputCode, String phone, String password) {
        ((EditText) inputCode.findViewById(R.id.editVerificationCode)).setText(StubServer.lastVerificationCode(phone));
        // Submitting the right code opens the password and nickname screen.
        inputCode.findViewById(R.id.bnSubmit).performClick();
        ActivityRegisterInputPassword inputPassword = TestServer.next(inputCode, ActivityRegisterInputPassword.class);

        ((EditText) inputPassword.findViewById(R.id.titleEditNickname)).setText("小水滴");
        ((EditText) inputPassword.findViewById(R.id.titleEditPassword)).setText(password);
        inputPassword.findViewById(R.id.bnSubmit).performClick();
        // Returns the password screen, so each caller can check what follows the submit.
        return inputPassword;
    }

    @Test
    public void theCodeSentToANewPhoneRegistersIt() {
        // Each test uses its own fixed number, so users created in one test never collide with
        // another's.
        String phone = "13800000012";
        ActivityRegisterInputPassword inputPassword = register(requestCode(phone), phone, "secret12");
        TestServer.next(inputPassword, ActivityInvitedToSearchShuiDiNumber.class);
        Store.User u = StubServer.store().userByPhone(phone);
        assertNotNull(u);
        assertEquals("小水滴", u.name);
        assertEquals(StrUtil.encodePassword("secret12"), u.pw);
        // A completed registration also signs the account in.
        assertTrue(ShuiDi.controller().getAccount().isLogined());
    }

    @Test
    public void aWrongCodeIsRefused() {
        String phone = "13800000013";
        ActivityRegisterInputVerificationCode inputCode = requestCode(phone);
        // Picks a code that surely differs from the real one: "111111" when the real code is
        // "000000", else "000000".
        String wrong = "000000".equals(StubServer.lastVerificationCode(phone)) ? "111111" : "000000";

        ((EditText) inputCode.findViewById(R.id.editVerificationCode)).setText(wrong);
        inputCode.findViewById(R.id.bnSubmit).performClick();

        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused code starts no next screen.
        assertNull(shadowOf(inputCode).getNextStartedActivity());
        assertNull(StubServer.store().userByPhone(phone));
    }

    @Test
    public void aResentCodeIsTheOneTaken() {
        String phone = "13800000015";
        ActivityRegisterInputVerificationCode inputCode = requestCode(phone);
        inputCode.findViewById(R.id.bnResend).performClick();
        TestServer.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) inputCode.findViewById(R.id.editVerificationCode)).setText(StubServer.lastVerificationCode(phone));
        inputCode.findViewById(R.id.bnSubmit).performClick();

        TestServer.next(inputCode, ActivityRegisterInputPassword.class);
    }

    @Test
    public void aPasswordTooShortIsRefused() {
        String phone = "13800000014";
        register(requestCode(phone), phone, "123");

        // "123" is too short, so the format error shows and no user is created.
        assertEquals("密码格式错误", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.store().userByPhone(phone));
    }
}
