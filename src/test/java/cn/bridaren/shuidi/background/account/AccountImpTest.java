/*
 * Each test uses a phone number from TestServer.newPhone, so no two tests of a run share an
 * account, then drives the app-wide account from ShuiDi.controller() and checks results on both
 * the client and StubServer's store. Asynchronous calls copy their callback arguments into the
 * reply array, and TestServer.await runs the main looper until reply[0] is set. The Session rule
 * lets background tasks report between tests, so one test's replies never land in the next.
 */
package cn.bridaren.shuidi.background.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account rules the start rests on, through the app's account client against the stand-in
 * server: registering with the code the server sent, phone login, and signing in again when the
 * server no longer knows the token or the password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountImpTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Rule
    public final TestServer.Session session = new TestServer.Session();

    private static Account account() {
        return ShuiDi.controller().getAccount();
    }

    /** [finished, success, errorCode or phoneHasRegister, hash or message] of the last call. */
    private final Object[] reply = new Object[4];

    private void requestRegisterCode(String phone) {
        // Cleared so await waits for this call's callback and not one left over from an earlier
        // call.
        reply[0] = null;
        account().getRegisterVerificationCode("86", phone, (success, hash, registered, message) -> {
            reply[1] = success;
            reply[2] = registered;
            // Slot 3 holds the hash on success and the message otherwise, so callers read it by
            // reply[1].
            reply[3] = success ? hash : message;
            reply[0] = true;
        });
        TestServer.await(() -> reply[0] != null);
    }

    private void phoneLogin(String phone, String password) {
        reply[0] = null;
        account().phoneLogin(phone, password, (success, errorCode, message) -> {
            reply[1] = success;
            reply[2] = errorCode;
            reply[3] = message;
            reply[0] = true;
        });
        TestServer.await(() -> reply[0] != null);
    }

    @Test
    public void registerWithTheCodeTheServerSent() {
        String phone = TestServer.newPhone();
        requestRegisterCode(phone);
        assertEquals(true, reply[1]);
        String hash = (String) reply[3];
        String code = StubServer.lastVerificationCode(phone);
        // The code screen checks the typed code against the hash before registering.
        assertTrue(account().verificationCodeCompare(hash, phone, code));
        // Appending a digit must fail, so the comparison really depends on the code and not only
        // on the phone.
        assertFalse(account().verificationCodeCompare(hash, phone, code + "1"));

        final boolean[] done = new boolean[2];
        account().register(phone, "secret1", code, "Mum", (success, errorMsg) -> {
            done[1] = success;
            done[0] = true;
        });
        TestServer.await(() -> done[0]);

        assertTrue(done[1]);
        assertTrue(account().isLogined());
        // The client's number is the mid the server stored for that phone.
        assertEquals(StubServer.store().userByPhone(phone).mid, account().getShuidiNum());
        assertEquals(phone, account().getPhoneNumber());
        assertEquals("Mum", account().getNickname());
        assertTrue(account().hasPhoneVerify());
    }

    @Test
    public void aRegisteredPhoneGetsNoRegisterCode() {
        String phone = TestServer.newPhone();
        TestServer.register(account(), phone, "secret1");
        account().logout();

        requestRegisterCode(phone);
        assertEquals(false, reply[1]);
        // reply[2] carries the callback's registered flag.
        assertEquals("the client reads sd_errno 1 as: phone registered", true, reply[2]);
    }

    @Test
    public void theRightPasswordSignsIn() {
        String phone = TestServer.newPhone();
        TestServer.register(account(), phone, "secret1");
        // Kept before logout to show the login brings back the same account.
        long mid = account().getShuidiNum();
        account().logout();
        assertFalse(account().isLogined());

        phoneLogin(phone, "secret1");

        assertEquals(true, reply[1]);
        assertTrue(account().isLogined());
        assertEquals(mid, account().getShuidiNum());
        assertEquals(phone, account().loginID());
        // After a password login the client can also check those credentials locally.
        assertTrue(account().localVerify(phone, "secret1"));
    }

    @Test
    public void aWrongPasswordOrUnknownPhoneIsRefused() {
        String phone = TestServer.newPhone();
        TestServer.register(account(), phone, "secret1");
        account().logout();

        phoneLogin(phone, "secret2");
        assertEquals(false, reply[1]);
        // A wrong password on a known phone is expected to give error code 6, while an
        // unregistered phone below gives 5.
        assertEquals(6, reply[2]);
        assertEquals("密码错误", reply[3]);
        assertFalse(account().isLogined());

        // A new number that no test has registered.
        phoneLogin(TestServer.newPhone(), "secret1");
        assertEquals(false, reply[1]);
        assertEquals(5, reply[2]);
        assertFalse(account().isLogined());
    }

    @Test
    public void aStaleTokenMakesTheClientSignInAgain() {
        String phone = TestServer.newPhone();
        TestServer.register(account(), phone, "secret1");
        // once the requests that follow the sign-in are over (their replies set the token they carry)
        TestServer.settle();
        // Read only after settle, since replies to the follow-up requests can still change the
        // token.
        String token = ShuiDi.instance().getHttpEngine().token();
        assertNotNull(token);
        // The server forgets the session (as after a restart of its own).
        StubServer.store().tokens.remove(token);

        final boolean[] done = new boolean[2];
        // Any call that needs a session will do; the client must notice the token was refused,
        // sign in again and retry.
        account().modifyNickname("Dad", (success, errorMsg) -> {
            done[1] = success;
            done[0] = true;
        });
        TestServer.await(() -> done[0]);

        assertTrue(done[1]);
        assertEquals("Dad", StubServer.store().userByPhone(phone).name);
        // A different token proves a fresh sign-in took place rather than a reuse of the old
        // session.
        assertNotEquals(token, ShuiDi.instance().getHttpEngine().token());
        assertTrue(account().isLogined());
    }

    @Test
    public void credentialsTheServerRefusesEndTheSignIn() {
        String phone = TestServer.newPhone();
        TestServer.register(account(), phone, "secret1");
        // The password was changed on another device: the stored key no longer signs in.
        StubServer.store().userByPhone(phone).pw = "changed elsewhere";

        // Starts a sign-in with the stored credentials, which the server now refuses; the client
        // is expected to end the sign-in on its own.
        ShuiDi.instance().getAccountImp().refreshTokenAndInfo();
        TestServer.await(() -> !account().isLogined());

        // A newly built AccountImp also reports signed out, so the sign-out holds for whatever
        // state a new instance starts from.
        assertFalse(new AccountImp().isLogined());
    }
}
