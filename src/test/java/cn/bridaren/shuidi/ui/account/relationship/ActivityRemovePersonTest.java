package cn.bridaren.shuidi.ui.account.relationship;

import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.clickText;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.signIn;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.useStandInServer;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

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
import cn.bridaren.shuidi.ui.views.TitledButton;
import cn.cydevex.util.StrUtil;

/** A friend's row is deleted after the confirmation, and the stand-in server drops the friendship. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRemovePersonTest {
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Test
    public void aConfirmedDeleteRemovesTheFriend() throws Exception {
        useStandInServer();
        Store store = StubServer.store();
        Store.User me = store.newUser();
        me.phone = "135" + String.format("%08d", me.mid % 100000000);
        me.pw = StrUtil.encodePassword("secret6");
        store.ensureFamily(me, 1);
        Store.User friend = store.newUser();
        friend.name = "小红";
        Map<String, Object> asFriend = new LinkedHashMap<>();
        asFriend.put("r", "孩子阿姨");
        asFriend.put("perm", 1);
        me.friends.put(friend.mid, asFriend);
        Map<String, Object> back = new LinkedHashMap<>();
        back.put("r", "");
        back.put("perm", 1);
        friend.friends.put(me.mid, back);
        signIn(me.phone, "secret6");
        ShuiDi.controller().getFriendManager().friendList().update();
        waitFor(() -> ShuiDi.controller().getFriendManager().friendList().itemCount() == 1);

        ActivityRemovePerson screen = Robolectric.buildActivity(ActivityRemovePerson.class).setup().get();
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.buttonContainer);
        TitledButton row = (TitledButton) rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("孩子阿姨", row.titleView.getText().toString());
        row.arrowView.performClick();
        assertTrue(clickText(screen.getWindow().getDecorView(), "确定"));

        waitFor(() -> !me.friends.containsKey(friend.mid));
        waitFor(() -> rows.getChildCount() == 0 || rows.getChildAt(rows.getChildCount() - 1) != row);
    }
}
