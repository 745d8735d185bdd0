/*
 * Seeds a mother's family on the StubServer store with a partner entered as father, signs the
 * mother in, and changes the partner's member type on the member info screen by picking from the
 * dialog's list. It then checks the button's label, the store's members map, and the same
 * FamilyMember object the screen was opened with, which must now report kMother.
 */
package cn.bridaren.shuidi.ui.relationship.family;

import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.newUser;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.signInAs;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.widget.JumpBn;

/**
 * A parent changes the other parent's place in the family from father to mother on the member info
 * screen: the stand-in server and the screen then hold the new place.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFamilyMemberInfoTest {
    /**
     * The signed-in user's family in the store; its members map is read back after the change.
     */
    private Store.Family family;
    private Store.User partner;

    /** Lets the app's background tasks report and stops its push receiver after each test. */
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Before
    public void seedFamilyAndSignIn() throws Exception {
        Store.User me = newUser(Family.FamilyMemberType.kMother.toInt());
        family = StubServer.store().familyOf(me);
        partner = StubServer.store().newUser();
        partner.name = "阿杰";
        // The partner is linked both ways: through its familyId and through the members map, keyed
        // by mid with the member type as an int.
        partner.familyId = family.id;
        family.members.put(partner.mid, Family.FamilyMemberType.kFather.toInt());

        signInAs(me);
    }

    @Test
    public void changedMemberTypeIsHeldByServerAndScreen() throws Exception {
        Family myFamily = ShuiDi.controller().getMyFamily();
        Family.FamilyMember father = myFamily.father();
        // Confirms the app resolves the seeded partner as the father before the screen is opened.
        assertEquals(partner.mid, father.id());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFamilyMemberInfo.open(caller, myFamily, father);
        ActivityFamilyMemberInfo info = Robolectric.buildActivity(ActivityFamilyMemberInfo.class,
                nextStarted(caller, ActivityFamilyMemberInfo.class)).setup().get();
        JumpBn memberType = (JumpBn) info.findViewById(R.id.bnMemberType);
        assertEquals("爸爸", memberType.getRightText().getText().toString());

        memberType.performClick();
        // getLatestDialog returns the most recently shown dialog, the one the click just opened.
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView items = choice.getListView();
        // Picks list item 1, which the test expects to be the mother entry; performItemClick takes
        // the row view, its position and its id.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        waitFor(() -> "妈妈".equals(memberType.getRightText().getText().toString()));

        assertEquals(Family.FamilyMemberType.kMother.toInt(), (int) family.members.get(partner.mid));
        // father still refers to the object the screen was opened with, and it must now report
        // kMother.
        assertEquals(Family.FamilyMemberType.kMother, father.type());
    }
}
