/*
 * Seeds a father's family on the StubServer store with one child and a grandpa friend whose perm
 * value is 1, signs the father in, and clicks the edit permission on the friend info screen. The
 * outcome is read in three places: the screen's check box, the store's friends map and the app's
 * family model. The click must therefore reach the store and also update the local family.
 */
package cn.bridaren.shuidi.ui.relationship.family;

import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.addChild;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.newUser;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.signInAs;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.widget.EditPermView;

/**
 * A parent opens the grandpa's info in his family and lets him edit the family's data: the stand-in
 * server and the screen then hold the edit permission.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFamilyFriendInfoTest {
    /**
     * The signed-in user's family in the store; its friends map is read back after the click.
     */
    private Store.Family family;
    /**
     * The grandpa's mid keys the friends map and is the number the screen shows.
     */
    private Store.User grandpa;

    /** Lets the app's background tasks report and stops its push receiver after each test. */
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Before
    public void seedFamilyAndSignIn() throws Exception {
        Store.User me = newUser(Family.FamilyMemberType.kFather.toInt());
        family = StubServer.store().familyOf(me);
        addChild(me, "豆豆");
        grandpa = StubServer.store().newUser();
        grandpa.name = "爷爷";
        // The friend entry holds mt for the friend type and perm for the permission, both as ints.
        Map<String, Object> asFriend = new LinkedHashMap<>();
        asFriend.put("mt", Family.FamilyFriendType.kGrandPa.toInt());
        asFriend.put("perm", 1); // may look, may not edit
        family.friends.put(grandpa.mid, asFriend);

        signInAs(me);
    }

    @Test
    public void grantingEditPermissionIsHeldByServerAndScreen() throws Exception {
        Family.FamilyFriend friend = ShuiDi.controller().getMyFamily().grandPa();
        // Guards the seed: with perm 1 the app must report no edit permission before the click.
        assertFalse(friend.hasEditPerm());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFamilyFriendInfo.open(caller, ShuiDi.controller().getMyFamily(), friend);
        ActivityFamilyFriendInfo info = Robolectric.buildActivity(ActivityFamilyFriendInfo.class,
                nextStarted(caller, ActivityFamilyFriendInfo.class)).setup().get();
        // The screen shows the mid after the 水滴号 label, separated by a colon and a space.
        assertEquals("水滴号: " + grandpa.mid, ((TextView) info.findViewById(R.id.textShuiDiNum)).getText().toString());
        EditPermView editPerm = (EditPermView) info.findViewById(R.id.viewEditPerm);
        assertFalse(checkBoxOf(editPerm).isChecked());

        editPerm.performClick();
        // Polls until the box is ticked before reading the store and the model.
        waitFor(() -> checkBoxOf(editPerm).isChecked());

        // After the grant the store's perm goes from 1 to 3; it is read through Number because the
        // map holds Object values.
        assertEquals(3, ((Number) family.friends.get(grandpa.mid).get("perm")).intValue());
        assertTrue(ShuiDi.controller().getMyFamily().grandPa().hasEditPerm());
    }

    /**
     * The check box is taken as the view's second child, index 1, so this depends on
     * EditPermView's child order.
     */
    private static CheckBox checkBoxOf(EditPermView view) {
        return (CheckBox) view.getChildAt(1);
    }
}
