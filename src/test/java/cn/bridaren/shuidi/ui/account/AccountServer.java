package cn.bridaren.shuidi.ui.account;

import android.os.Looper;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.cydevex.util.StrUtil;

import java.io.IOException;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server the account tests talk to, started once and pointed at by "shuidi.server";
 * each test uses its own phone numbers.
 */
public final class AccountServer {
    private AccountServer() {
    }

    public static void ensureStarted() throws IOException {
        if (StubServer.port() == 0) {
            String prop = System.getProperty("shuidi.server");
            int want = prop == null ? 0 : Integer.parseInt(prop.substring(prop.indexOf(':') + 1));
            int port = StubServer.start(want);
            System.setProperty("shuidi.server", "127.0.0.1:" + port);
        }
    }

    /** An account on the server with this phone and password (made once). */
    public static void ensureUser(String phone, String password) {
        if (StubServer.store().userByPhone(phone) == null) {
            Store.User u = StubServer.store().newUser();
            u.phone = phone;
            u.pw = StrUtil.encodePassword(password);
        }
    }

    /** Logs the app's account in through the model, for tests of screens that need a user. */
    public static void logIn(String phone, String password) {
        ensureUser(phone, password);
        final boolean[] done = new boolean[1];
        ShuiDi.controller().getAccount().phoneLogin(phone, password, new Account.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean res, int errorCode, String errorMessage) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds; the requests run on background threads. */
    public static void waitFor(Condition c) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
