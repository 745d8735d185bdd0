package cn.bridaren.shuidi.ui.account.relationship;

import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.clickText;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.signIn;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.useStandInServer;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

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

/** A friend's identity, picked from the list or typed, is held by the stand-in server as the friend's remark. */
@RunWith(RobolectricTestRunner.class)
public class ActivityModifyFriendShenfenSelectShenfenTest {
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    private Store.User me;
    private Store.User friend;

    @Before
    public void signInWithAFriend() throws Exception {
        useStandInServer();
        Store store = StubServer.store();
        me = store.newUser();
        me.phone = "133" + String.format("%08d", me.mid % 100000000);
        me.pw = StrUtil.encodePassword("secret6");
        store.ensureFamily(me, 1);
        friend = store.newUser();
        Map<String, Object> asFriend = new LinkedHashMap<>();
        asFriend.put("r", "同事");
        asFriend.put("perm", 1);
        me.friends.put(friend.mid, asFriend);
        Map<String, Object> back = new LinkedHashMap<>();
        back.put("r", "");
        back.put("perm", 1);
        friend.friends.put(me.mid, back);
        signIn(me.phone, "secret6");
        ShuiDi.controller().getFriendManager().friendList().update();
        waitFor(() -> ShuiDi.controller().getFriendManager().friendList().itemCount() == 1);
    }

    @Test
    public void thePickedIdentityIsSaved() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityModifyFriendShenfenSelectShenfen.start(caller, friend.mid);
        ActivityModifyFriendShenfenSelectShenfen screen = Robolectric.buildActivity(ActivityModifyFriendShenfenSelectShenfen.class,
                nextStarted(caller, ActivityModifyFriendShenfenSelectShenfen.class)).setup().get();
        clickText(screen.getWindow().getDecorView(), "外婆"); // a radio button: checked, no click listener
        screen.findViewById(R.id.id_right_nav_button).performClick();

        waitFor(screen::isFinishing);
        waitFor(() -> "外婆".equals(me.friends.get(friend.mid).get("r")));
    }

    @Test
    public void aTypedIdentityIsSaved() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityModifyFriendShenfenInputShenfen.start(caller,
                ShuiDi.controller().getFriendManager().friendList().getFriendWithID(friend.mid));
        ActivityModifyFriendShenfenInputShenfen screen = Robolectric.buildActivity(ActivityModifyFriendShenfenInputShenfen.class,
                nextStarted(caller, ActivityModifyFriendShenfenInputShenfen.class)).setup().get();
        assertEquals("同事", ((EditText) screen.findViewById(R.id.editText)).getText().toString());
        ((EditText) screen.findViewById(R.id.editText)).setText("干爹");
        screen.findViewById(R.id.bnNavbarRight).performClick();

        waitFor(screen::isFinishing);
        assertEquals("干爹", me.friends.get(friend.mid).get("r"));
    }
}
