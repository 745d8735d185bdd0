/*
 * Starts the test server once per class, and each test runs inside a fresh TestServer.Session
 * rule. afterSplash builds ActivityRoot, checks that nothing starts before the splash delay,
 * advances the main looper by 1.5 s and returns the intent started next. Other tests register an
 * account, log out, or destroy the splash early, and then check which screen follows or how the
 * stored sign-in reads back.
 */
package cn.bridaren.shuidi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.account.AccountImp;
import cn.bridaren.shuidi.ui.data.more.ActivityThemeAlbumsAndDynamicAlbums;
import cn.bridaren.shuidi.ui.main.ActivityMainTab;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;

/**
 * The start job: the splash (ActivityRoot) sends a signed-out user to the login guide and a
 * signed-in one to the main tab, whose album tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityRootTest {

    @BeforeClass
    public static void server() throws Exception {
        // The server is started once before any test of the class runs.
        TestServer.start();
    }

    /**
     * JUnit makes a new instance per test method, so each test gets its own session.
     */
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    /** Shows the splash for its 1.5 s and returns the screen it starts next. */
    private static Intent afterSplash() {
        ActivityController<ActivityRoot> root = Robolectric.buildActivity(ActivityRoot.class).setup();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Right after setup nothing has been started yet; the next screen waits for the splash
        // delay.
        assertEquals("nothing before the splash ends", null, next);
        // Advances the main looper's clock by the full 1500 ms, so the splash's delayed step runs.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(root.get().isFinishing());
        next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void signedOutLeadsToTheLoginGuide() {
        // Precondition: with no registration, the session starts signed out.
        assertFalse(ShuiDi.controller().getAccount().isLogined());
        assertEquals("cn.bridaren.shuidi.ui.ActivityGuide", afterSplash().getComponent().getClassName());
    }

    @Test
    public void signedInOpensTheMainTabOnItsAlbumTab() {
        // Registers a new phone number with a password, which also signs the account in before the
        // splash runs.
        TestServer.register(ShuiDi.controller().getAccount(), TestServer.newPhone(), "secret1");

        Intent next = afterSplash();
        assertEquals(ActivityMainTab.class.getName(), next.getComponent().getClassName());
        ActivityMainTab main = Robolectric.buildActivity(ActivityMainTab.class, next).setup().get();
        assertEquals("album", main.getTabHost().getCurrentTabTag());
        // Robolectric's TabHost keeps the tabs' specs but starts no content: start the album tab's.
        ShadowTabHost.ShadowTabSpec album = Shadows.shadowOf(Shadows.shadowOf(main.getTabHost()).getCurrentTabSpec());
        Intent content = album.getContentAsIntent();
        assertEquals(ActivityThemeAlbumsAndDynamicAlbums.class.getName(), content.getComponent().getClassName());
        ActivityThemeAlbumsAndDynamicAlbums albums = Robolectric.buildActivity(ActivityThemeAlbumsAndDynamicAlbums.class, content).setup().get();
        // The album screen's window must actually be showing after setup.
        assertTrue(albums.getWindow().getDecorView().isShown());
    }

    @Test
    public void leavingTheSplashEarlyOpensNothingLater() {
        ActivityController<ActivityRoot> root = Robolectric.buildActivity(ActivityRoot.class).setup();
        // The splash is destroyed before its delay has passed.
        root.pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Even after the full delay has run, no screen is started once the splash is gone.
        assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theSignInSurvivesARestart() {
        Account account = ShuiDi.controller().getAccount();
        TestServer.register(account, TestServer.newPhone(), "secret1");

        // A new process reads the account back from the stored preferences.
        AccountImp restarted = new AccountImp();
        assertTrue(restarted.isLogined());
        assertEquals(account.getShuidiNum(), restarted.getShuidiNum());
        assertEquals(account.getPhoneNumber(), restarted.getPhoneNumber());
    }

    @Test
    public void logoutLeadsBackToTheLoginGuide() {
        Account account = ShuiDi.controller().getAccount();
        TestServer.register(account, TestServer.newPhone(), "secret1");
        account.logout();

        // A fresh AccountImp, which reads the stored preferences, and the controller's account
        // must both be signed out.
        assertFalse(new AccountImp().isLogined());
        assertFalse(ShuiDi.controller().getAccount().isLogined());
        assertEquals("cn.bridaren.shuidi.ui.ActivityGuide", afterSplash().getComponent().getClassName());
    }
}
