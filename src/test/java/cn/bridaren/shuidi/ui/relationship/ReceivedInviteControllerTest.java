/*
 * Checks that a friend invitation already in the stub store reaches the user after sign-in, and
 * that accepting it makes both users friends. Setup seeds the user and an inviter, inserts an
 * unanswered invitation addressed to the user, then signs in. The test waits for the invite
 * manager to hold the invitation and hands a plain activity to ReceivedInviteController as the
 * resumed screen. It finds the message in the dialog and taps 接受, then waits for the invitation's
 * state to become 1 and checks both friend maps.
 */
package cn.bridaren.shuidi.ui.relationship;

import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.clickText;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.signIn;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.useStandInServer;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;
import cn.cydevex.util.StrUtil;

/**
 * A friend invitation waiting on the server is shown once the user has signed in and a screen is
 * up; accepting it makes the two friends on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedInviteControllerTest {
    private static final String kPassword = "secret8";

    private Store.User me;
    private Store.User inviter;
    /**
     * Kept so the test can poll the state of the same row map it inserted.
     */
    private Map<String, Object> invite;

    /** Lets the app's background tasks report and stops its push receiver after each test. */
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Before
    public void seedInviteAndSignIn() throws Exception {
        useStandInServer();
        Store store = StubServer.store();
        me = store.newUser();
        // 132 plus the zero-padded last eight digits of the mid gives an 11-digit phone number.
        me.phone = "132" + String.format("%08d", me.mid % 100000000);
        me.pw = StrUtil.encodePassword(kPassword);
        inviter = store.newUser();
        inviter.name = "老王";
        invite = new LinkedHashMap<>();
        invite.put("from", inviter.mid);
        // The recipient is stored as a string of the mid.
        invite.put("to", String.valueOf(me.mid));
        invite.put("type", 1); // friend
        invite.put("invitee", 0);
        invite.put("msg", "我是老王，加个好友吧");
        invite.put("perm_given", 1);
        invite.put("perm_wanted", 1);
        invite.put("fid", 0L);
        // 0 while the invitation is unanswered; the test waits for it to turn 1.
        invite.put("state", 0);
        invite.put("t", Store.now());
        store.insert("invite", invite);

        signIn(me.phone, kPassword);
    }

    @Test
    public void acceptedInvitationMakesFriendsOnServer() throws Exception {
        // The invitation is fetched in the background after sign-in, so the test waits until the
        // manager has it.
        waitFor(() -> ShuiDi.controller().getInviteManager().hasInvite());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ReceivedInviteController controller = new ReceivedInviteController();
        // Handing over the resumed screen is what brings up the dialog, which is checked just
        // below.
        controller.setResumeActivity(screen);
        assertTrue(controller.dialogIsShow());
        View content = screen.findViewById(android.R.id.content);
        assertTrue(hasText(content, "我是老王，加个好友吧"));

        assertTrue(clickText(content, "接受"));
        waitFor(() -> ((Number) invite.get("state")).intValue() == 1);

        assertTrue(me.friends.containsKey(inviter.mid));
        assertTrue(inviter.friends.containsKey(me.mid));
        assertFalse(SDAlertDlg.isShowing(screen));
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the string exactly;
     * contentEquals also matches styled text.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
