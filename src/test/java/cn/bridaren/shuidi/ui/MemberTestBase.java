package cn.bridaren.shuidi.ui;

import android.app.Application;

import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * An ARouter screen's test: the stand-in server, and a new member on it for each test, whom the
 * test may sign in (StandInServer.signIn); whoever is signed in is logged out after the test.
 */
public abstract class MemberTestBase {

    /** The server the app is pointed at, before the Application starts. */
    @BeforeClass
    public static void server() throws Exception {
        // Started once per class, before the Application reads the server host.
        TestServer.start();
    }

    protected Application app;
    protected Store.User user;

    @Before
    public void newMember() {
        app = RuntimeEnvironment.getApplication();
        // A new member for every test, so tests share no account state.
        user = StubServer.store().newUser();
    }

    @After
    public void tearDown() {
        // Runs even if the test failed, so the next test starts signed out.
        UserInfoManager.logout(app);
    }
}
