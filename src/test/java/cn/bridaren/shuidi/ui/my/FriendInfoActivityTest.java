/*
 * Runs FriendInfoActivity under Robolectric against the in-process StubServer store. setUp adds a
 * second store user to the signed-in family's friends with attention permission, then signs in and
 * caches that family's id as the current family info. open starts the screen with the intent
 * extras the tests treat as its route: the family id under long1 and the friend's MBo in a nested
 * Bundle under object. The tests read the friend's perm back from the store, check the cached
 * family list, and check that a friend of a different family id is shown read-only.
 */
package cn.bridaren.shuidi.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.MemberTestBase;
import cn.bridaren.shuidi.ui.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

/** A family friend's details: the parent gives him the right to edit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class FriendInfoActivityTest extends MemberTestBase {

    private Store.Family family;
    private Store.User aunt;

    @Before
    public void setUp() {
        // user and app come from MemberTestBase; the friend entry lives in this store family, so
        // the checkbox test can read the server-side perm straight from family.friends.
        family = StubServer.store().ensureFamily(user, 2);
        aunt = StubServer.store().newUser();
        aunt.name = "小姨";
        // The click test reads perm back through Number, so it accepts whichever numeric type the
        // server writes in place of this Integer.
        Map<String, Object> asFriend = new LinkedHashMap<>();
        asFriend.put("mt", -1);
        asFriend.put("perm", Perm.kPermMaskAttention);
        family.friends.put(aunt.mid, asFriend);

        // The cached FamilyInfoBo carries the same id as the store family, so open(family.id)
        // matches the signed-in family and open(family.id + 1) does not.
        StandInServer.signIn(user);
        FamilyInfoBo mine = new FamilyInfoBo();
        mine.setI(family.id);
        FamilyInfoManager.setFamilyInfo(app, mine);
    }

    /** What the route hands the screen: the family (long1) and its friend (object). */
    private FriendInfoActivity open(long fid) {
        return open(fid, Perm.kPermMaskAttention);
    }

    /**
     * The MBo mirrors the store user, and perm sets the screen's starting permission: attention
     * alone leaves the box unchecked, and adding the edit bit checks it.
     */
    private FriendInfoActivity open(long fid, int perm) {
        MBo friend = new MBo();
        friend.setI(aunt.mid);
        friend.setN(aunt.name);
        friend.setMt(-1);
        friend.setPerm(perm);
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", friend);
        Intent intent = new Intent(app, FriendInfoActivity.class)
                .putExtra("long1", fid)
                .putExtra("object", bundle);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before the test queries them.
        return Robolectric.buildActivity(FriendInfoActivity.class, intent).setup().get();
    }

    @Test
    public void checkingTheBoxGivesTheFriendTheRightToEdit() {
        FriendInfoActivity activity = open(family.id);
        assertEquals("小姨", ((TextView) activity.findViewById(R.id.friend_nickname)).getText().toString());
        CheckBox editable = (CheckBox) activity.findViewById(R.id.friend_checkbox);
        assertTrue(editable.isEnabled());

        editable.performClick();
        // The wait needs perm to equal kPermMaskEdit exactly, so the stored value must have
        // dropped the attention bit it started with.
        TestServer.await(() -> ((Number) family.friends.get(aunt.mid).get("perm")).intValue() == Perm.kPermMaskEdit);

        // the family as the server now has it is kept for the other screens
        TestServer.await(() -> FamilyInfoManager.getFamilyInfo(app).getFf() != null);
        // The family has only the one friend, so the first cached entry must be the aunt.
        MBo kept = FamilyInfoManager.getFamilyInfo(app).getFf().get(0);
        assertEquals(aunt.mid, kept.getI());
        assertEquals(Perm.kPermMaskEdit, kept.getPerm());
    }

    @Test
    public void aFriendWhoCanEditAndFollowShowsTheRightToEdit() {
        FriendInfoActivity activity = open(family.id, Perm.kPermMaskEdit | Perm.kPermMaskAttention);

        assertTrue(((CheckBox) activity.findViewById(R.id.friend_checkbox)).isChecked());
    }

    @Test
    public void anotherFamilysFriendCanOnlyBeLookedAt() {
        // One above the signed-in family's id, so the screen sees a friend of some other family.
        FriendInfoActivity activity = open(family.id + 1);

        assertFalse(activity.findViewById(R.id.friend_checkbox).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.headview_nomal_edit).getVisibility());
    }
}
