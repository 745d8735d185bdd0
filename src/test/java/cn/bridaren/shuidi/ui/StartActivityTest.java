/*
 * Tests the two routes out of the start screen. With no login it shows the guide page, and its
 * skip button finishes the screen. With a stored login the guide stays hidden, and after the
 * splash animation the app goes on to the splash-ad screen and from there to the main screen.
 * setUp grants the screen's permissions before each test, and nextActivity polls for screens
 * started through ARouter.
 */
package cn.bridaren.shuidi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.UserInfoBo;
import cn.bridaren.shuidi.ui.account.UserInfoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class StartActivityTest extends MemberTestBase {

    @Before
    public void setUp() {
        // The permissions are granted on the application's shadow before any screen is built, so
        // the start screen's checks already see them as granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** ARouter runs its interceptors on a worker thread and starts the screen back on the main thread. */
    private Intent nextActivity() throws InterruptedException {
        // The loop runs up to 200 rounds of idling plus a 10 ms sleep, about two seconds in all,
        // before returning null.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // Started intents without a component are skipped, and the inner loop keeps
                // draining the queue, so only an intent that names a concrete screen is returned.
                if (next.getComponent() != null) {
                    return next;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void withNoOneLoggedInTheGuideShowsAndSkipLeavesForLogin() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guide_page).getVisibility());

        activity.findViewById(R.id.skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecentLoginGoesThroughTheSplashAdToTheMainScreen() throws InterruptedException {
        UserInfoBo user = new UserInfoBo();
        // Storing a login before the screen is built is what sends it down the logged-in route
        // instead of the guide.
        user.setMid(7);
        user.setName("13800000000");
        user.setToken("t");
        UserInfoManager.setLoginUser(app, user);

        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.guide_page).getVisibility());
        // the splash fades in; when its animation ends the app moves on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Idling for five seconds of looper time lets the splash animation end. The next start can
        // still come back from ARouter's worker thread, which is why the test polls.
        Intent next = nextActivity();
        assertNotNull(next);
        assertEquals(SplashAdActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The splash-ad screen is built from the exact intent it was started with, so it receives
        // whatever extras the start screen set.
        SplashAdActivity splashAd = Robolectric.buildActivity(SplashAdActivity.class, next).setup().get();
        next = nextActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splashAd.isFinishing());
    }
}
