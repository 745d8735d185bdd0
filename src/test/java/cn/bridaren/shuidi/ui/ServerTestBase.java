package cn.bridaren.shuidi.ui;

import cn.bridaren.shuidi.TestServer;

import org.junit.BeforeClass;
import org.junit.Rule;

/**
 * A test of a screen on the background.* model: the stand-in server, started before the
 * Application (the app reads its host once), and a TestServer.Session around each test.
 */
public abstract class ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        // Must run before the Application starts, because the app reads its host only once.
        TestServer.start();
    }

    @Rule
    public final TestServer.Session session = new TestServer.Session();
}
