/*
 * Seeds the stub store with a father, one child and a grandpa who is a friend of the family. It
 * then signs in and builds the relationship tab after the main tab, waiting for server calls to
 * settle. One test reads the child's name label and checks that tapping the child and the filled
 * grandpa node starts the two info screens. The other taps the second grandpa node, which has
 * nobody in it, and expects the invite screen with the grandma invite type.
 */
package cn.bridaren.shuidi.ui.main.relationship;

import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.signIn;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.useStandInServer;
import static org.junit.Assert.assertEquals;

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

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.main.ActivityMainTab;
import cn.bridaren.shuidi.ui.relationship.ActivityInviteFamilyOrFriend;
import cn.bridaren.shuidi.ui.relationship.family.ActivityChildInfoShow;
import cn.bridaren.shuidi.ui.relationship.family.ActivityFamilyFriendInfo;
import cn.cydevex.util.StrUtil;

/**
 * A father whose family has a child and a grandpa opens the family tree: it shows the child by
 * name, a tap on the child or the grandpa opens their info, a tap on an empty slot the invite screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTreeJobTest {
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    /**
     * Set by openTree before each test, so every test starts from a freshly built tab.
     */
    private ActivityTabRelationship tree;

    @Before
    public void openTree() throws Exception {
        useStandInServer();
        Store store = StubServer.store();
        String phone;
        // The seeding is done while holding the store's monitor, so any code that synchronizes on
        // the store sees the family only once it is complete.
        synchronized (store) {
            Store.User me = store.newUser();
            phone = me.phone = TestServer.newPhone();
            me.pw = StrUtil.encodePassword("secret");
            Store.Family family = store.ensureFamily(me, Family.FamilyMemberType.kFather.toInt());
            Store.Child child = new Store.Child();
            child.id = store.nextId();
            child.familyId = family.id;
            child.name = "豆豆";
            child.birth = 1420070400L;
            store.children.put(child.id, child);
            family.children.add(child.id);
            Store.User grandpa = store.newUser();
            grandpa.name = "爷爷";
            // The grandpa joins as a friend of the family, not a member: the entry maps his mid to
            // his role under mt (the grandpa type) and perm 1.
            Map<String, Object> asFriend = new LinkedHashMap<>();
            asFriend.put("mt", Family.FamilyFriendType.kGrandPa.toInt());
            asFriend.put("perm", 1);
            family.friends.put(grandpa.mid, asFriend);
        }
        signIn(phone, "secret");
        // The main tab is set up first, then the tree. TestServer.settle() makes sure server
        // replies have been applied before any test reads the views.
        Robolectric.buildActivity(ActivityMainTab.class).setup();
        tree = Robolectric.buildActivity(ActivityTabRelationship.class).setup().get();
        TestServer.settle();
    }

    /**
     * Every tree node is looked up as a ViewGroup, because the tests read its child views.
     */
    private ViewGroup node(int id) {
        return (ViewGroup) tree.findViewById(id);
    }

    @Test
    public void theTreeShowsTheFamilyAndOpensItsMembers() {
        // Child view 4 of the child's node is the label that holds the name.
        assertEquals("豆豆", ((TextView) node(R.id.baby_one).getChildAt(4)).getText().toString());

        node(R.id.baby_one).performClick();
        nextStarted(tree, ActivityChildInfoShow.class);

        node(R.id.grandpanode_one).performClick();
        nextStarted(tree, ActivityFamilyFriendInfo.class);
    }

    @Test
    public void anEmptySlotWithNoFriendsOpensTheInvite() {
        // The second grandpa slot has nobody in it, so the tap must start an invitation carrying
        // the grandma type's ordinal as invite_type.
        node(R.id.grandpanode_two).performClick();
        assertEquals(ActivityInviteFamilyOrFriend.InviteType.kGrandMa.ordinal(),
                nextStarted(tree, ActivityInviteFamilyOrFriend.class).getExtras().get("invite_type"));
    }
}
