/*
 * Builds, in StubServer's store, a family with a father and one child, then adds a second user as
 * a friend of that family and signs in as that user. Once the child manager counts one child the
 * user cannot edit, the info activity is opened through its start method with index 0. The test
 * then checks the name and gender rows and that the add-child control is gone.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.signIn;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.views.TitledButton;
import cn.cydevex.util.StrUtil;

/**
 * A grandpa who follows his grandchild opens the child's info: name, birthday and gender, read only.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAttentionChildInfoTest extends DataJobsBase {

    @Test
    public void showsTheFollowedChild() throws Exception {
        Store store = StubServer.store();
        Store.User parent = store.newUser();
        Store.Family family = store.ensureFamily(parent, Family.FamilyMemberType.kFather.toInt());
        Store.Child child = new Store.Child();
        // The id comes from the store's own counter, so it cannot collide with the ids the store
        // has already handed out.
        child.id = store.nextId();
        child.familyId = family.id;
        child.name = "豆豆";
        // Epoch seconds; only the name and the gender are asserted below.
        child.birth = 1420070400L; // 2015-01-01 00:00 UTC
        store.children.put(child.id, child);
        // Both the store's child map and the family's child list are updated, so the child is
        // found by id and counted as part of the family.
        family.children.add(child.id);

        Store.User me = store.newUser();
        me.phone = TestServer.newPhone();
        // The password is stored encoded with StrUtil.encodePassword, and the sign-in below uses
        // the plain text.
        me.pw = StrUtil.encodePassword("secret5");
        Map<String, Object> asFriend = new LinkedHashMap<>();
        asFriend.put("mt", Family.FamilyFriendType.kGrandPa.toInt());
        // The friend gets the grandpa friend type and perm 1, so the child should appear to this
        // user as followed rather than editable.
        asFriend.put("perm", 1);
        family.friends.put(me.mid, asFriend);
        signIn(me.phone, "secret5");
        // The children load after sign-in; waiting for the count ensures index 0 refers to a real
        // child when the info screen opens.
        waitFor(() -> ShuiDi.controller().getChildManager().noeditableChildCount() == 1);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start only records the Intent on the caller's shadow; the next line builds the activity
        // from it.
        ActivityAttentionChildInfo.start(caller, 0);
        ActivityAttentionChildInfo info = Robolectric.buildActivity(ActivityAttentionChildInfo.class,
                Shadows.shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals("豆豆", ((TitledButton) info.findViewById(R.id.name)).subtitleView.getText().toString());
        // The test sets no gender on the child, so this checks the text the screen shows for the
        // child's unset gender.
        assertEquals("男孩儿", ((TitledButton) info.findViewById(R.id.gender)).subtitleView.getText().toString());
        // In this read-only view the add-child control is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.addChild).getVisibility());
    }
}
