/*
 * Creates two users with newUser(1), gives the second a child, signs in as the first, and makes
 * the two friends with a remark. The friend page is opened with the friend's mid in the "friend
 * id" extra. Its info container fills to seven rows as data arrives, and the fifth row holds the
 * child's name.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.addChild;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.befriend;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.newUser;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.signInAs;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.ui.views.TitledButton;

/** A friend's page shows the friend's number and, once the friend's family is loaded, its child. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOtherInfoTest {
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Test
    public void theFriendAndTheFriendsChildAreShown() throws Exception {
        Store.User me = newUser(1);
        Store.User friend = newUser(1);
        addChild(friend, "乐乐");
        signInAs(me);
        befriend(me, friend, "表姐");

        Intent open = new Intent(Robolectric.buildActivity(Activity.class).get(), ActivityOtherInfo.class);
        // The extra's key contains a space, and it must match the name the page reads exactly.
        open.putExtra("friend id", friend.mid);
        ActivityOtherInfo page = Robolectric.buildActivity(ActivityOtherInfo.class, open).setup().get();

        ViewGroup rows = (ViewGroup) page.findViewById(R.id.infoContainer);
        // The container has seven rows only when everything is loaded; asserting sooner would see
        // fewer.
        waitFor(() -> rows.getChildCount() == 7);
        // The drop number shown is the friend's mid after the label prefix.
        assertEquals("水滴号:" + friend.mid, ((TextView) page.findViewById(R.id.texvDropNumber)).getText().toString());
        // Index 4 is the fifth row, the one that holds the friend's child.
        assertEquals("乐乐", ((TitledButton) rows.getChildAt(4)).subtitleView.getText().toString());
    }
}
