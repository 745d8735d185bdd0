package cn.bridaren.shuidi.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.bridaren.shuidi.entity.UserInfoBo;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The stand-in server for the screens' tests: one address for the whole run, since the app's
 * background/config/ServerConfig reads it once. Started on the address already set when it is
 * not running.
 */
public final class StandInServer {
    private StandInServer() {
    }

    /**
     * Synchronized so that tests starting at the same time do not start two servers or race on the
     * property.
     */
    public static synchronized void ensureRunning() throws IOException {
        String server = System.getProperty("shuidi.server");
        if (server == null) {
            // With no address set, start on port 0 and publish the resulting address for
            // ServerConfig.
            System.setProperty("shuidi.server", "127.0.0.1:" + StubServer.start(0));
        } else if (StubServer.port() == 0) {
            StubServer.start(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
        }
    }

    /** Signs the member in on the ARouter screens' side, as their login leaves it: id, name and a server token. */
    public static void signIn(Store.User user) {
        UserInfoBo info = new UserInfoBo();
        info.setMid(user.mid);
        info.setName(user.name);
        info.setToken(user.token != null ? user.token : StubServer.store().issueToken(user));
        UserInfoManager.setLoginUser(RuntimeEnvironment.getApplication(), info);
    }

    /** Runs the main looper until done holds (replies come on other threads), for ten seconds at most. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // 500 rounds of a 20 ms sleep is about ten seconds, plus the time spent idling.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }
}
