/*
 * Checks two settings actions that each ask for confirmation in a dialog. setUp keeps a signed-in
 * user with mid 5 on the phone only. Logging out must clear the kept user id to 0, post message
 * 2003 and finish the screen. Clearing the cache must delete a 2048-byte file written there and
 * show a size of 0B.
 */
package cn.bridaren.shuidi.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.UserInfoBo;
import cn.bridaren.shuidi.ui.MemberTestBase;
import cn.bridaren.shuidi.ui.PostedMessages;
import cn.bridaren.shuidi.ui.account.UserInfoManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class MySettingActivityTest extends MemberTestBase {

    /**
     * Collects the messages posted during each test, so contains can check for the logout's
     * message.
     */
    @Rule
    public final PostedMessages events = new PostedMessages();

    @Before
    public void setUp() {
        UserInfoBo info = new UserInfoBo();
        info.setMid(5);
        info.setName("u5");
        info.setToken("t5");
        UserInfoManager.setLoginUser(app, info);
    }

    /**
     * Clicks the positive button of the latest dialog, then idles the main looper so the action it
     * started has run before the assertions.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loggingOutForgetsTheUserAndClosesTheScreens() {
        MySettingActivity activity = Robolectric.buildActivity(MySettingActivity.class).setup().get();

        activity.findViewById(R.id.log_out).performClick();
        confirm();

        assertEquals(0, UserInfoManager.getLoginedUserId(app));
        assertTrue(events.contains(2003));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearingTheCacheEmptiesItAndShowsWhatIsLeft() throws Exception {
        File cached = new File(app.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 zero bytes make the cache non-empty, so the size label cannot start with 0
            // before clearing.
            out.write(new byte[2048]);
        }
        MySettingActivity activity = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        TextView size = (TextView) activity.findViewById(R.id.cache_size);
        assertFalse(size.getText().toString().startsWith("0"));

        activity.findViewById(R.id.clear_cache).performClick();
        confirm();

        assertFalse(cached.exists());
        assertEquals("0B", size.getText().toString());
    }
}
