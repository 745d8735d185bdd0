package cn.bridaren.shuidi.ui.relationship;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.TestServer;

/**
 * What the social screen tests share: the stand-in server the app talks to, signing in, waiting for
 * the app's network replies and clicking a view by its text.
 */
public final class SocialTestSupport {

    /**
     * Starts the stand-in server if it is not running and points the app at it. The app reads its
     * host once, when ServerConfig is first loaded, which may have been for a server an earlier
     * test has stopped since, so the hosts it holds are set again here.
     */
    public static void useStandInServer() throws Exception {
        String host = "127.0.0.1:" + TestServer.start();
        for (String name : new String[]{"kDefaultServer", "kDefaultFileServer", "kDefaultPushServer", "kDefaultADServer"}) {
            // Static fields are set by reflection, hence the null target. A name that does not
            // match a field throws NoSuchFieldException.
            Field f = ServerConfig.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, host);
        }
    }

    public static void signIn(String phone, String password) {
        AtomicBoolean done = new AtomicBoolean();
        // A one-slot array, because the callback cannot assign a local. It is null on success and
        // holds the server's message on failure.
        String[] error = new String[1];
        ShuiDi.controller().getAccount().phoneLogin(phone, password, (success, familyCount, msg) -> {
            error[0] = success ? null : msg;
            done.set(true);
        });
        waitFor(done::get);
        // The failure message carries the server's reason for a failed sign-in.
        assertTrue("sign-in failed: " + error[0], error[0] == null);
    }

    /** Waits for the activity to start a screen of the class and returns its intent. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Once found, later polls return at once, because the intent has already been taken
            // off the queue.
            if (found[0] != null) {
                return true;
            }
            Intent next;
            // Each call removes the intent it returns. Intents for other screens are dropped here
            // and cannot be fetched again later.
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                // Intents with no component are skipped.
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (the app's HTTP replies come back on it). */
    public static void waitFor(BooleanSupplier condition) {
        TestServer.await(condition);
    }

    /** Clicks the topmost view showing the text (the last drawn first, so an overlay wins). */
    public static boolean clickText(View v, String text) {
        // Views that are not visible, and everything inside them, are never clicked.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are tried from last to first. The one drawn on top is clicked when two show
            // the same text.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                if (clickText(g.getChildAt(i), text)) return true;
            }
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            // Returns what performClick returns, which is true only if the view had a click
            // listener.
            return v.performClick();
        }
        return false;
    }

    private SocialTestSupport() {
    }
}
