/*
 * Signs in a new user who already has a friend with a remark, then changes that remark in two
 * ways. One way checks an option on the selection screen and presses its right navigation button;
 * the other edits the text on the input screen and presses its right navbar button. Both screens
 * are started through their static start methods and built from the Intent that the caller's
 * shadow records. Each test waits for the screen to finish, then reads the remark under key "r" in
 * the signed-in user's friends map in StubServer's store.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.befriend;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.newUser;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.signInAs;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.clickText;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;

/** A friend's identity, picked from the list or typed, is held by the stand-in server as the friend's remark. */
@RunWith(RobolectricTestRunner.class)
public class ActivityModifyFriendShenfenSelectShenfenTest {
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    /**
     * These are the store's own user objects, so their friends maps change as the server handles
     * requests.
     */
    private Store.User me;
    private Store.User friend;

    @Before
    public void signInWithAFriend() throws Exception {
        me = newUser(1);
        signInAs(me);
        friend = StubServer.store().newUser();
        // Sets the starting remark, which the input screen is expected to show.
        befriend(me, friend, "同事");
    }

    @Test
    public void thePickedIdentityIsSaved() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The selection screen is started with the friend's mid alone.
        ActivityModifyFriendShenfenSelectShenfen.start(caller, friend.mid);
        ActivityModifyFriendShenfenSelectShenfen screen = Robolectric.buildActivity(ActivityModifyFriendShenfenSelectShenfen.class,
                nextStarted(caller, ActivityModifyFriendShenfenSelectShenfen.class)).setup().get();
        clickText(screen.getWindow().getDecorView(), "外婆"); // a radio button: checked, no click listener
        screen.findViewById(R.id.id_right_nav_button).performClick();

        // After finishing, the remark is still polled here, whereas the typed case below reads it
        // straight away.
        waitFor(screen::isFinishing);
        // The remark is kept under key "r" in the friend's entry of the user's friends map.
        waitFor(() -> "外婆".equals(me.friends.get(friend.mid).get("r")));
    }

    @Test
    public void aTypedIdentityIsSaved() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityModifyFriendShenfenInputShenfen.start(caller,
                ShuiDi.controller().getFriendManager().friendList().getFriendWithID(friend.mid));
        ActivityModifyFriendShenfenInputShenfen screen = Robolectric.buildActivity(ActivityModifyFriendShenfenInputShenfen.class,
                nextStarted(caller, ActivityModifyFriendShenfenInputShenfen.class)).setup().get();
        // The field starts out holding the remark set up in signInWithAFriend.
        assertEquals("同事", ((EditText) screen.findViewById(R.id.editText)).getText().toString());
        ((EditText) screen.findViewById(R.id.editText)).setText("干爹");
        screen.findViewById(R.id.bnNavbarRight).performClick();

        waitFor(screen::isFinishing);
        // This is checked without polling, only after the screen has finished.
        assertEquals("干爹", me.friends.get(friend.mid).get("r"));
    }
}
