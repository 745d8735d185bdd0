/*
 * Checks that the contact screen shows the help_info text set in the stub server's config.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The contact screen (the login screen's help) shows the help text the server gives. */
@RunWith(RobolectricTestRunner.class)
public class ActivityContactMeTest extends ServerTestBase {

    @Test
    public void theHelpTextComesFromTheServer() {
        // The config value is set before the screen is built, so the screen's request finds it,
        // and await polls until the text view shows it.
        StubServer.store().config.put("help_info", "客服QQ群 123456");
        ActivityContactMe contact = Robolectric.buildActivity(ActivityContactMe.class).setup().get();
        TextView text = (TextView) contact.findViewById(R.id.textHelp);
        TestServer.await(() -> "客服QQ群 123456".equals(text.getText().toString()));
    }
}
