/*
 * Checks that, with no account signed in, starting the data-upgrade screen ends by starting the
 * guide screen and showing a toast. ServerTestBase starts the stub server before the class and
 * puts a session around the test.
 */
package cn.bridaren.shuidi.ui;

import android.content.Intent;

import cn.bridaren.shuidi.background.ShuiDi;

import cn.bridaren.shuidi.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityUpdateVersionTest extends ServerTestBase {

    @Test
    public void afterTheDataUpgradeALoggedOutUserGoesToTheGuide() {
        assertFalse(ShuiDi.controller().getAccount().isLogined());
        Robolectric.buildActivity(ActivityUpdateVersion.class).setup();

        Intent[] next = new Intent[1];
        // The next screen can appear only after the upgrade work is done, so the test polls. The
        // one-element array lets the lambda keep the Intent once it is found, and the
        // short-circuit stops later polls from overwriting it.
        TestServer.await(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("cn.bridaren.shuidi.ui.ActivityGuide", next[0].getComponent().getClassName());
        assertEquals("升级数据成功", ShadowToast.getTextOfLatestToast());
    }
}
