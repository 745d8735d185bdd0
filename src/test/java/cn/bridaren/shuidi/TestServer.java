package cn.bridaren.shuidi;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.stubserver.StubServer;

import org.robolectric.Shadows;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The stand-in server for tests: started once and kept for the run, since the app reads its host
 * once, when ServerConfig is loaded. Call start() before the Application is created (@BeforeClass).
 */
public final class TestServer {
    private static final AtomicInteger phones = new AtomicInteger();

    private TestServer() {
    }

    /** A phone number no account of this run has used. */
    public static String newPhone() {
        return String.format("139%08d", phones.incrementAndGet());
    }

    /**
     * Registers a phone account the way the register screens do: asks for the code, reads it
     * back from the server's "SMS", registers with it. The account is then logged in.
     */
    public static void register(Account account, String phone, String password) {
        final boolean[] got = new boolean[2];
        account.getRegisterVerificationCode("86", phone, (success, hash, registered, code) -> {
            got[0] = true;
            got[1] = success;
        });
        await(() -> got[0]);
        assertTrue("no verification code", got[1]);
        final boolean[] done = new boolean[2];
        account.register(phone, password, StubServer.lastVerificationCode(phone), "nick" + phone,
                (success, errorMsg) -> {
                    done[0] = true;
                    done[1] = success;
                });
        await(() -> done[0]);
        assertTrue("register failed", done[1]);
    }

    public static synchronized int start() throws IOException {
        if (StubServer.port() == 0) {
            System.setProperty("shuidi.server", "127.0.0.1:" + StubServer.start(0));
        }
        return StubServer.port();
    }

    /** Runs the main looper (where the app's HTTP tasks report) until the condition holds. */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
