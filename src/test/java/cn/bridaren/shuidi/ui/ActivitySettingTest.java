/*
 * Registers and signs in a new phone number before each test, then drives ActivitySetting. The
 * logout button opens an SDEditSheet whose buttons are found by their text through a depth-first
 * search of the window's views. Clicking a button there either logs out and leads to the guide or,
 * on cancel, keeps the sign-in. A further test asks for an update and reads the toast.
 */
package cn.bridaren.shuidi.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest extends ServerTestBase {
    /**
     * A new number per test, so registration never meets a number already in use.
     */
    private String phone;

    @Before
    public void setUp() throws Exception {
        phone = TestServer.newPhone();
        TestServer.register(ShuiDi.controller().getAccount(), phone, "secret12");
        // Precondition for every test: registration left the account signed in.
        assertTrue(ShuiDi.controller().getAccount().isLogined());
    }

    /** The first view of the given class, or with the given text, below v. */
    private static View find(View v, Class<?> cls, String text) {
        // With a class given, only the class is matched; with cls null, text is required and
        // matched against a TextView's text.
        if (cls != null ? cls.isInstance(v) : v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Children are searched in order and depth first, so the first match in that order is
        // returned.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
                View found = find(((ViewGroup) v).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing below v matches, and also when v itself is null.
        return null;
    }

    private static View sheetButton(ActivitySetting setting, String text) {
        // If no sheet is showing, sheet is null and the text search returns null too.
        View sheet = find(setting.getWindow().getDecorView(), SDEditSheet.class, null);
        return find(sheet, null, text);
    }

    @Test
    public void logoutFromTheSheetLogsOutAndGoesToTheGuide() {
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        setting.findViewById(R.id.bnLogOut).performClick();
        sheetButton(setting, "退出登录").performClick();
        // Logging out may finish later, so this waits until the account reports signed out.
        TestServer.await(() -> !ShuiDi.controller().getAccount().isLogined());

        // Once logged out, the guide is the next screen started on the application.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("cn.bridaren.shuidi.ui.ActivityGuide", next.getComponent().getClassName());
    }

    @Test
    public void checkingForAnUpdateAnswersThatThisIsTheLatest() {
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        setting.findViewById(R.id.bnCheckAppUpdate).performClick();
        // Runs the main-looper tasks so the update answer and its toast are shown before the
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("已经是最新版了", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheSheetStaysLoggedIn() {
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        setting.findViewById(R.id.bnLogOut).performClick();
        sheetButton(setting, "取消").performClick();
        // Runs pending main-looper tasks, so any logout step the cancel might have posted would
        // already have happened.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(ShuiDi.controller().getAccount().isLogined());
        // Cancelling leaves the account signed in and starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
