/*
 * Checks that deleting a friend from the remove-person screen asks for confirmation, then drops
 * the friendship in the stub server's store and takes the row off the screen. The test seeds a
 * signed-in user with one friend under a remark, and finds that friend's row as the last child of
 * the button container. It taps the row's arrow, confirms with "确定", then polls until both effects
 * show.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.befriend;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.newUser;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.signInAs;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.clickText;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.views.TitledButton;

/** A friend's row is deleted after the confirmation, and the stand-in server drops the friendship. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRemovePersonTest {
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Test
    public void aConfirmedDeleteRemovesTheFriend() throws Exception {
        Store.User me = newUser(1);
        signInAs(me);
        Store.User friend = StubServer.store().newUser();
        befriend(me, friend, "孩子阿姨");

        ActivityRemovePerson screen = Robolectric.buildActivity(ActivityRemovePerson.class).setup().get();
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.buttonContainer);
        // The friend is expected to be the last row, so its title must be the remark passed to
        // befriend; other rows may come before it.
        TitledButton row = (TitledButton) rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("孩子阿姨", row.titleView.getText().toString());
        row.arrowView.performClick();
        assertTrue(clickText(screen.getWindow().getDecorView(), "确定"));

        // The deletion reaches the store asynchronously, so the test polls rather than asserting
        // at once, and both waits must pass.
        waitFor(() -> !me.friends.containsKey(friend.mid));
        // The row counts as gone when the container is empty or its last child is no longer the
        // same view object.
        waitFor(() -> rows.getChildCount() == 0 || rows.getChildAt(rows.getChildCount() - 1) != row);
    }
}
