package cn.bridaren.shuidi.ui.relationship;

import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.signIn;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.useStandInServer;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.cydevex.util.StrUtil;

/**
 * Asks a friend to be the mother of the family: the friends are offered by their remark names and
 * the stand-in server then holds a family-member invitation for the chosen one.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityInviteFamilyByFriendsTest {
    private static final String kPassword = "secret6";

    private Store.User me;
    private Store.User friend;

    /** Lets the app's background tasks report and stops its push receiver after each test. */
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Before
    public void seedFriendAndSignIn() throws Exception {
        useStandInServer();
        Store store = StubServer.store();
        me = store.newUser();
        me.phone = "134" + String.format("%08d", me.mid % 100000000);
        me.pw = StrUtil.encodePassword(kPassword);
        store.ensureFamily(me, 1);
        friend = store.newUser();
        friend.name = "小红";
        Map<String, Object> asFriend = new LinkedHashMap<>();
        asFriend.put("r", "孩子妈妈");
        asFriend.put("perm", 1);
        me.friends.put(friend.mid, asFriend);
        Map<String, Object> back = new LinkedHashMap<>();
        back.put("r", "");
        back.put("perm", 1);
        friend.friends.put(me.mid, back);

        signIn(me.phone, kPassword);
        // as the relationship tab does when it opens
        ShuiDi.controller().getFriendManager().friendList().update();
        waitFor(() -> ShuiDi.controller().getFriendManager().friendList().itemCount() == 1);
    }

    @Test
    public void chosenFriendIsInvitedAsFamilyMember() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityInviteFamilyByFriends.open(caller, ActivityInviteFamilyOrFriend.InviteType.kMother);
        ActivityInviteFamilyByFriends screen = Robolectric.buildActivity(ActivityInviteFamilyByFriends.class,
                nextStarted(caller, ActivityInviteFamilyByFriends.class)).setup().get();
        RadioGroup friends = (RadioGroup) screen.findViewById(R.id.rgRelationships);
        RadioButton first = (RadioButton) friends.getChildAt(0);
        assertEquals("孩子妈妈", first.getText().toString());

        first.setChecked(true);
        screen.findViewById(R.id.bnNavbarRight).performClick();
        waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Map<String, Object> invite = StubServer.store().table("invite").lastEntry().getValue();
        assertEquals(me.mid, ((Number) invite.get("from")).longValue());
        assertEquals(String.valueOf(friend.mid), String.valueOf(invite.get("to")));
        assertEquals(7, ((Number) invite.get("type")).intValue()); // family member
    }
}
