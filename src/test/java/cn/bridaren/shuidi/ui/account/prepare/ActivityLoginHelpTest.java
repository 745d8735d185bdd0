/*
 * A single Robolectric test puts a help text into the config of StubServer's store, builds the
 * help activity through setup(), and polls the TextView until that text appears before checking
 * the progress overlay.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.ServerTestBase;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;


/** The login help screen shows the help text the server gives and then closes its progress overlay. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginHelpTest extends ServerTestBase {

    @Test
    public void theHelpTextComesFromTheServer() {
        // The screen is expected to show the value stored under the config key "help_info"; the
        // wait below compares against the same literal.
        StubServer.store().config.put("help_info", "登录问题请联系客服");
        ActivityLoginHelp help = Robolectric.buildActivity(ActivityLoginHelp.class).setup().get();
        TextView text = (TextView) help.findViewById(R.id.helpText);
        // The text arrives asynchronously, so the view is polled instead of read right after
        // setup().
        TestServer.await(() -> "登录问题请联系客服".equals(text.getText().toString()));
        // This is checked only once the text is shown, so the overlay must already be dismissed by
        // then.
        assertFalse(SDProgressHUD.isShowing(help));
    }
}
