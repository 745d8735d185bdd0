/*
 * Robolectric tests of the forgotten-password flow against StubServer. Each test starts signed out
 * with a registered phone. The tests walk the screens by clicking and following each started
 * activity, and read codes and stored passwords straight from the server's store.
 */
package cn.bridaren.shuidi.ui.account;

import android.content.Intent;
import android.widget.EditText;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.ServerTestBase;
import cn.bridaren.shuidi.ui.account.prepare.ActivityLogin;
import cn.cydevex.util.StrUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Forgotten password: phone → code sent to it → new password. */
@RunWith(RobolectricTestRunner.class)
public class ActivityForgetPasswordInputPhoneNumTest extends ServerTestBase {
    /**
     * A fresh number per test, so runs never share a user.
     */
    private String phone;

    @Before
    public void setUp() throws Exception {
        phone = TestServer.newPhone();
        // Registers with the old password, then signs out so the flow starts from a signed-out
        // state.
        TestServer.register(ShuiDi.controller().getAccount(), phone, "old-secret");
        ShuiDi.controller().getAccount().logout();
    }

    @Test
    public void theCodeSentToThePhoneLetsANewPasswordBeSet() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.bnForgetPassword).performClick();
        // The input screen launched from the login screen's forgot-password button.
        ActivityForgetPasswordInputPhoneNum inputPhone = TestServer.next(login, ActivityForgetPasswordInputPhoneNum.class);

        ((EditText) inputPhone.findViewById(R.id.editText)).setText(phone);
        // Submitting a registered phone makes the server send a code and opens code entry.
        inputPhone.findViewById(R.id.bnSubmit).performClick();
        ActivityForgetPasswordInputVerificationCode inputCode = TestServer.next(inputPhone, ActivityForgetPasswordInputVerificationCode.class);

        ((EditText) inputCode.findViewById(R.id.editVerificationCode)).setText(StubServer.lastVerificationCode(phone));
        // Enters the newest code the server recorded for this phone.
        inputCode.findViewById(R.id.bnSubmit).performClick();
        ActivitySetPassword setPassword = TestServer.next(inputCode, ActivitySetPassword.class);

        ((EditText) setPassword.findViewById(R.id.editText)).setText("new-secret");
        setPassword.findViewById(R.id.bnSubmit).performClick();

        // Waits until the screen finishes before reading the toast, since the password is set
        // asynchronously.
        TestServer.await(setPassword::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        // The server stores the encoded form, so the expected value goes through the same
        // encoding.
        assertEquals(StrUtil.encodePassword("new-secret"), StubServer.store().userByPhone(phone).pw);
    }

    @Test
    public void aResentCodeIsTheOneTaken() {
        Intent intent = new Intent();
        // Built straight from an intent carrying kQuHaoHint and kShowSubmitBn instead of going
        // through the login screen.
        ActivityForgetPasswordInputPhoneNum inputPhone = Robolectric.buildActivity(ActivityForgetPasswordInputPhoneNum.class,
                intent.putExtra(ActivityEditText.kQuHaoHint, "+86").putExtra(ActivityEditText.kShowSubmitBn, true)).setup().get();
        ((EditText) inputPhone.findViewById(R.id.editText)).setText(phone);
        inputPhone.findViewById(R.id.bnSubmit).performClick();
        ActivityForgetPasswordInputVerificationCode inputCode = TestServer.next(inputPhone, ActivityForgetPasswordInputVerificationCode.class);

        inputCode.findViewById(R.id.bnResend).performClick();
        // Waits for the resend's success toast, so lastVerificationCode returns the resent code
        // rather than the first one.
        TestServer.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) inputCode.findViewById(R.id.editVerificationCode)).setText(StubServer.lastVerificationCode(phone));
        inputCode.findViewById(R.id.bnSubmit).performClick();

        // Reaching the set-password screen is the check that the newest code was accepted.
        TestServer.next(inputCode, ActivitySetPassword.class);
    }

    @Test
    public void anUnregisteredPhoneGetsNoCode() {
        Intent intent = new Intent();
        ActivityForgetPasswordInputPhoneNum inputPhone = Robolectric.buildActivity(ActivityForgetPasswordInputPhoneNum.class,
                intent.putExtra(ActivityEditText.kQuHaoHint, "+86").putExtra(ActivityEditText.kShowSubmitBn, true)).setup().get();

        ((EditText) inputPhone.findViewById(R.id.editText)).setText("13899999999");
        inputPhone.findViewById(R.id.bnSubmit).performClick();

        // Waits for any toast, then expects the message saying the phone is not registered.
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
    }
}
