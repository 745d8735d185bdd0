package cn.bridaren.shuidi.ui.relationship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.clickText;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.signIn;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.useStandInServer;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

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
import cn.cydevex.util.StrUtil;

/**
 * Invites a user found by ShuiDi number to take the father's place in his family, and checks that
 * the stand-in server holds the invitation.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityInviteFamilyOrFriendTest {
    /**
     * Plain password used to sign in; the store keeps only its encoded form.
     */
    private static final String kPassword = "secret2";

    private Store.User me;
    private Store.User other;

    /** Lets the app's background tasks report and stops its push receiver after each test. */
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Before
    public void seedUsersAndSignIn() throws Exception {
        useStandInServer();
        Store store = StubServer.store();
        me = store.newUser();
        // The mid's last eight digits, zero-padded, after 138 make an 11-digit phone number; mid
        // 42 gives 13800000042.
        me.phone = "138" + String.format("%08d", me.mid % 100000000);
        me.pw = StrUtil.encodePassword(kPassword);
        other = store.newUser();
        other.name = "小林";
        store.ensureFamily(other, 2); // a family with a mother and no father

        signIn(me.phone, kPassword);
    }

    @Test
    public void invitationByShuiDiNumberReachesTheServer() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityInviteFamilyOrFriend.open(caller, ActivityInviteFamilyOrFriend.InviteType.kCommon);
        ActivityInviteFamilyOrFriend invite = Robolectric.buildActivity(ActivityInviteFamilyOrFriend.class,
                nextStarted(caller, ActivityInviteFamilyOrFriend.class)).setup().get();

        invite.findViewById(R.id.bnSearchShuiDiNum).performClick();
        Intent searchIntent = nextStarted(invite, ActivitySearchShuiDiNumber.class);
        ActivitySearchShuiDiNumber search = Robolectric.buildActivity(ActivitySearchShuiDiNumber.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.editShuiDiNum)).setText(String.valueOf(other.mid));
        search.findViewById(R.id.bnNavbarRight).performClick();
        Intent selectIntent = nextStarted(search, ActivitySelectRelationship.class);
        ActivitySelectRelationship select = Robolectric.buildActivity(ActivitySelectRelationship.class, selectIntent).setup().get();
        // the other family has its mother: only the father's place is offered among the parents
        assertNull(select.findViewById(R.id.bnRelationshipMother));
        ((RadioButton) select.findViewById(R.id.bnRelationshipFather)).setChecked(true);
        // The right navbar button brings up a confirmation; its 确定 button is then found under this
        // screen's decor view and clicked.
        select.findViewById(R.id.bnNavbarRight).performClick();
        assertTrue(clickText(select.getWindow().getDecorView(), "确定"));
        // The confirmed invitation goes over HTTP, so the screen's finish is awaited before its
        // result is read.
        waitFor(select::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        Map<String, Object> sent = StubServer.store().table("invite").lastEntry().getValue();
        assertEquals(me.mid, ((Number) sent.get("from")).longValue());
        // Compared as strings, since to may be held as either a string or a number.
        assertEquals(String.valueOf(other.mid), String.valueOf(sent.get("to")));
        assertEquals(4, ((Number) sent.get("type")).intValue()); // wants to join the other's family
    }
}
