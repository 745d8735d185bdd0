/*
 * Opens the invite-by-friends screen for the mother role and checks that the chosen friend gets a
 * family-member invitation. Setup creates the user and a second, named user, signs in, and
 * befriends the two under a remark name, which is the name the screen lists. The test checks the
 * first radio button, submits, waits for the screen to finish and reads the newest invitation in
 * the store.
 */
package cn.bridaren.shuidi.ui.relationship;

import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.befriend;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.newUser;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.signInAs;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;

/**
 * Asks a friend to be the mother of the family: the friends are offered by their remark names and
 * the stand-in server then holds a family-member invitation for the chosen one.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityInviteFamilyByFriendsTest {
    private Store.User me;
    private Store.User friend;

    /** Lets the app's background tasks report and stops its push receiver after each test. */
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Before
    public void seedFriendAndSignIn() throws Exception {
        me = newUser(1);
        friend = StubServer.store().newUser();
        // Differs from the remark name given below, so the assertion on the button text shows
        // which name is listed.
        friend.name = "小红";

        signInAs(me);
        // as the relationship tab does when it opens
        befriend(me, friend, "孩子妈妈");
    }

    @Test
    public void chosenFriendIsInvitedAsFamilyMember() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // open starts the screen from caller; nextStarted picks up that intent so the screen can
        // be built from it.
        ActivityInviteFamilyByFriends.open(caller, ActivityInviteFamilyOrFriend.InviteType.kMother);
        ActivityInviteFamilyByFriends screen = Robolectric.buildActivity(ActivityInviteFamilyByFriends.class,
                nextStarted(caller, ActivityInviteFamilyByFriends.class)).setup().get();
        RadioGroup friends = (RadioGroup) screen.findViewById(R.id.rgRelationships);
        RadioButton first = (RadioButton) friends.getChildAt(0);
        assertEquals("孩子妈妈", first.getText().toString());

        first.setChecked(true);
        // The right navbar button sends the invitation for the checked friend.
        screen.findViewById(R.id.bnNavbarRight).performClick();
        waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // lastEntry gives the row with the highest key, taken here as the invitation just sent.
        Map<String, Object> invite = StubServer.store().table("invite").lastEntry().getValue();
        assertEquals(me.mid, ((Number) invite.get("from")).longValue());
        // Compared as strings because the to value may be held as a string rather than a number.
        assertEquals(String.valueOf(friend.mid), String.valueOf(invite.get("to")));
        assertEquals(7, ((Number) invite.get("type")).intValue()); // family member
    }
}
