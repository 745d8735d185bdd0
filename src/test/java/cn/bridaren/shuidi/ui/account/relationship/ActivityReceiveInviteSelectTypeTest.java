/*
 * Each test creates two users and an open invitation from the second to the first in StubServer's
 * store. It then signs in as the first user and opens an acceptance screen through its static
 * start method. On the select screen, choosing an option and pressing the right navigation button
 * should finish the screen, with the inviter's family listing the user as a friend with member
 * type 6. On the input screen, typing an identity and pressing the navbar button should add the
 * user to the inviter's friends with that text as the remark.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.newUser;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.signInAs;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.clickText;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;

/** An invitation is accepted with the identity the user picks or types; the stand-in server then holds it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityReceiveInviteSelectTypeTest {
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    private Store.User me;
    private Store.User inviter;

    /** The inviter's invitation of the given kind to the signed-in user; returns its id. */
    private long invite(int type) throws Exception {
        // Both users are assigned on each call, so a test must call invite before it touches me or
        // inviter.
        me = newUser(1);
        inviter = newUser(2);
        Store store = StubServer.store();
        Store.Family family = store.families.get(inviter.familyId);
        Map<String, Object> inv = new LinkedHashMap<>();
        inv.put("from", inviter.mid);
        // The invitee's mid is stored as a string, while "from" stays a number.
        inv.put("to", String.valueOf(me.mid));
        inv.put("type", type);
        // invitee -1, an empty message, and permission 1 both given and wanted fill in the rest of
        // the invitation row.
        inv.put("invitee", -1);
        inv.put("msg", "");
        inv.put("perm_given", 1);
        inv.put("perm_wanted", 1);
        inv.put("fid", family.id);
        // The new invitation row starts in state 0.
        inv.put("state", 0);
        // insert returns the stored row with the id the store assigned; reading it through Number
        // works whatever integer type holds it.
        long id = ((Number) store.insert("invite", inv).get("id")).longValue();
        // Sign-in happens after the invitation is in the store, so it is already there when the
        // app first asks for it.
        signInAs(me);
        return id;
    }

    @Test
    public void aFamilyInvitationIsAcceptedAsTheGrandmother() throws Exception {
        // Invitation type 3 is the one whose acceptance adds the user to the inviter's family
        // friends.
        long id = invite(3); // to be a family friend
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityReceiveInviteSelectType.start(caller, id, true);
        ActivityReceiveInviteSelectType screen = Robolectric.buildActivity(ActivityReceiveInviteSelectType.class,
                nextStarted(caller, ActivityReceiveInviteSelectType.class)).setup().get();
        clickText(screen.getWindow().getDecorView(), "外婆"); // a radio button: checked, no click listener
        screen.findViewById(R.id.id_right_nav_button).performClick();

        waitFor(screen::isFinishing);
        Map<String, Object> asFriend = StubServer.store().families.get(inviter.familyId).friends.get(me.mid);
        // The picked option must be saved as member type 6 in the user's entry among the family's
        // friends.
        assertEquals(6, ((Number) asFriend.get("mt")).intValue());
    }

    @Test
    public void aFriendInvitationIsAcceptedWithATypedIdentity() throws Exception {
        // Invitation type 1 is the one whose acceptance adds the user to the inviter's own friends
        // map.
        long id = invite(1); // to be a friend
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityReceiveInviteInputShenfen.start(caller, id, false, 29);
        ActivityReceiveInviteInputShenfen screen = Robolectric.buildActivity(ActivityReceiveInviteInputShenfen.class,
                nextStarted(caller, ActivityReceiveInviteInputShenfen.class)).setup().get();
        ((EditText) screen.findViewById(R.id.editText)).setText("干妈");
        screen.findViewById(R.id.bnNavbarRight).performClick();

        // The test waits on the inviter's friends map instead of on finishing, because the user's
        // entry appears there once the acceptance is handled.
        waitFor(() -> inviter.friends.containsKey(me.mid));
        // The typed text is saved as the remark under "r" in the inviter's entry for this user.
        assertEquals("干妈", inviter.friends.get(me.mid).get("r"));
    }
}
