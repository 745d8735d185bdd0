package cn.bridaren.shuidi;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.bridaren.shuidi.background.ShuiDi;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;

/**
 * Starts the program: the stand-in server, the real Application, and the launcher screen
 * (ui.ActivityRoot, or the activity named by -Dstart=<class>, e.g. cn.bridaren.shuidi.ui.StartActivity);
 * follows the screens it opens until one stays, and prints the texts that screen shows.
 * -Dstart.signedIn=true first registers an account through the app's own account code.
 * Run: mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @BeforeClass
    public static void server() throws Exception {
        // The printed port is where the server listens on the loopback address.
        System.out.println("stand-in server on 127.0.0.1:" + TestServer.start());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user allows what the manifest asks for.
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        if (Boolean.getBoolean("start.signedIn")) {
            // Registered before the first screen launches, so the app starts signed in.
            TestServer.register(ShuiDi.controller().getAccount(), TestServer.newPhone(), "secret1");
        }
        // -Dstart replaces the launcher class and needs a fully qualified class name.
        Intent intent = new Intent().setClassName(app, System.getProperty("start", "cn.bridaren.shuidi.ui.ActivityRoot"));
        Activity screen = null;
        while (intent != null) {
            Activity next = launch(intent);
            // null means the target class is not in the build, and nothing is printed.
            if (next == null) {
                return;
            }
            screen = next;
            // A splash moves on after its delay.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            TestServer.settle();
            // Skips started intents that have no component; the loop ends when a screen starts no
            // explicit activity.
            do {
                intent = Shadows.shadowOf(app).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
        // screen is non-null here, because a first launch returning null has already returned.
        print(screen.getWindow().getDecorView(), true);
        if (screen instanceof TabActivity) {
            // Robolectric's TabHost keeps the tab specs but shows neither indicators nor content.
            TabHost tabs = ((TabActivity) screen).getTabHost();
            ShadowTabHost.ShadowTabSpec tab = Shadows.shadowOf(Shadows.shadowOf(tabs).getCurrentTabSpec());
            System.out.println("==> tab \"" + tabs.getCurrentTabTag() + "\", its indicator:");
            print(tab.getIndicatorAsView(), false);
            // The tab's content activity is launched separately because the TabHost does not start
            // it.
            Activity content = launch(tab.getContentAsIntent());
            TestServer.settle();
            if (content != null) {
                print(content.getWindow().getDecorView(), true);
            }
        }
    }

    private static Activity launch(Intent intent) {
        // Only explicit intents reach this point, so getComponent is non-null.
        String name = intent.getComponent().getClassName();
        try {
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            System.out.println("==> " + name);
            // setup drives the activity through create, start, resume and visible, so its views
            // are attached and shown.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            System.out.println("==> opens " + name + " (not in the build)");
            return null;
        }
    }

    private static void print(View v, boolean onScreen) {
        // On a screen, hidden views are left out along with their whole subtree; the indicator is
        // not attached to a window, so it skips this check.
        if (onScreen && !v.isShown()) {
            return;
        }
        // Empty texts are not printed.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("    " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), onScreen);
            }
        }
    }
}
