package cn.bridaren.shuidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.account.PushServiceObserver;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The stand-in server for tests. The app reads its host once, when ServerConfig is loaded: start()
 * (in @BeforeClass, before the Application is created) runs the server on that host.
 */
public final class TestServer {
    /**
     * Source of newPhone's numbers. It is static, so numbers never repeat across the test classes
     * run in one JVM.
     */
    private static final AtomicInteger phones = new AtomicInteger();
    /**
     * Tasks handed to tracked that have not finished yet. settle waits for this to reach 0.
     */
    private static final AtomicInteger running = new AtomicInteger();
    /**
     * Runs each task on the real AsyncTask pool and counts it. The count goes up before the
     * hand-off, so settle never sees 0 between submitting a task and its start.
     */
    private static final Executor tracked = r -> {
        running.incrementAndGet();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                // The decrement sits in finally, so a task that throws is still uncounted.
                // Otherwise settle would spin until its deadline.
                r.run();
            } finally {
                running.decrementAndGet();
            }
        });
    };

    /**
     * Per test: counts the app's background tasks and, after the test, lets them report, so none
     * reports into the next test's Application; stops the push receiver the app keeps statically.
     */
    public static final class Session extends ExternalResource {
        @Override
        protected void before() throws Exception {
            // Installed before each test so that every task the test starts is counted.
            ShadowPausedAsyncTask.overrideExecutor(tracked);
            // A receiver an earlier test registered on its own Application is not this one's.
            Field receiver = PushServiceObserver.class.getDeclaredField("pushMsgReceiver");
            // The field is private and static, hence setAccessible and the null target in set.
            receiver.setAccessible(true);
            receiver.set(null, null);
        }

        @Override
        protected void after() {
            // Settle before stopping the push service, so late replies land in this test's
            // Application and not the next one's.
            settle();
            PushServiceObserver.stopPushService();
        }
    }

    /** Runs the main looper until the app's background tasks (counted by Session) have reported. */
    public static void settle() {
        // Capped at 20 s. Unlike await, a timeout here returns without failing.
        long deadline = System.currentTimeMillis() + 20000;
        // Both conditions are needed: a finished task still has its report queued on the main
        // looper after running drops to 0.
        while ((running.get() > 0 || !Shadows.shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private TestServer() {
    }

    /** A phone number no account of this run has used. */
    public static String newPhone() {
        // %07d pads to seven digits, so 1 gives 13950000001.
        return String.format("1395%07d", phones.incrementAndGet());
    }

    /**
     * Registers a phone account the way the register screens do: asks for the code, reads it
     * back from the server's "SMS", registers with it. The account is then logged in.
     */
    public static void register(Account account, String phone, String password) {
        // [0] means the reply came, [1] holds its success. An array because the lambda may only
        // capture effectively final locals.
        final boolean[] got = new boolean[2];
        account.getRegisterVerificationCode("86", phone, (success, hash, registered, code) -> {
            got[0] = true;
            got[1] = success;
        });
        await(() -> got[0]);
        assertTrue("no verification code", got[1]);
        final boolean[] done = new boolean[2];
        // The code is read only after the first await, once the server has sent it.
        account.register(phone, password, StubServer.lastVerificationCode(phone), "nick" + phone,
                (success, errorMsg) -> {
                    done[0] = true;
                    done[1] = success;
                });
        await(() -> done[0]);
        assertTrue("register failed", done[1]);
    }

    /**
     * synchronized because every test class calls this. The property is set only by the first call
     * in the process.
     */
    public static synchronized int start() throws IOException {
        if (System.getProperty("shuidi.server") == null) {
            System.setProperty("shuidi.server", "127.0.0.1:" + StubServer.start(0));
        }
        // The host the app took when ServerConfig was loaded (now, or by an earlier test class):
        // the server listens there.
        int port = URI.create(ServerConfig.onlineConfigUrl()).getPort();
        // URI.getPort gives -1 when the URL names no port.
        if (port < 0) {
            // ServerConfig was loaded before the setting: the caller points it here itself.
            return StubServer.port();
        }
        // Restart only when the running server is not on the port the app uses.
        if (StubServer.port() != port) {
            StubServer.start(port);
        }
        return port;
    }

    /** Runs the main looper (where the app's HTTP tasks report) until the condition holds. */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        // A timeout fails the test here instead of in a later, less telling assertion.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The screen the activity starts next, which must be of the class, built as the host would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] holder = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the first one found is kept in
        // holder and is not polled for again.
        await(() -> holder[0] != null || (holder[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), holder[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, holder[0]).setup().get();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Lays the screen out on a 720x1280 window, the phone the layouts are made for. */
    public static void layOut(Activity a) {
        View root = a.getWindow().getDecorView();
        // EXACTLY makes the decor view take 720x1280 whatever its layout asks for.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** On that window each view is shown, has a height and starts inside it. */
    public static void assertInWindow(Activity a, View... views) {
        layOut(a);
        for (View v : views) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // The failure message is the view's id name, so every view passed in must have an id.
            assertTrue(a.getResources().getResourceEntryName(v.getId()),
                    v.isShown() && v.getHeight() > 0 && at[1] >= 0 && at[1] < 1280);
        }
    }

}
