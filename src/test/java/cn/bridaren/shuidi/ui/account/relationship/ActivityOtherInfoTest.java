package cn.bridaren.shuidi.ui.account.relationship;

import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.signIn;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.useStandInServer;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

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

/** A friend's page shows the friend's number and, once the friend's family is loaded, its child. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOtherInfoTest {
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Test
    public void theFriendAndTheFriendsChildAreShown() throws Exception {
        useStandInServer();
        Store store = StubServer.store();
        Store.User me = store.newUser();
        me.phone = "139" + String.format("%08d", me.mid % 100000000);
        me.pw = StrUtil.encodePassword("secret6");
        store.ensureFamily(me, 1);
        Store.User friend = store.newUser();
        Store.Family family = store.ensureFamily(friend, 2);
        Store.Child child = new Store.Child();
        child.id = store.nextId();
        child.familyId = family.id;
        child.name = "乐乐";
        child.birth = 1420070400L;
        store.children.put(child.id, child);
        family.children.add(child.id);
        Map<String, Object> asFriend = new LinkedHashMap<>();
        asFriend.put("r", "表姐");
        asFriend.put("perm", 1);
        me.friends.put(friend.mid, asFriend);
        Map<String, Object> back = new LinkedHashMap<>();
        back.put("r", "");
        back.put("perm", 1);
        friend.friends.put(me.mid, back);
        signIn(me.phone, "secret6");
        ShuiDi.controller().getFriendManager().friendList().update();
        waitFor(() -> ShuiDi.controller().getFriendManager().friendList().itemCount() == 1);

        Intent open = new Intent(Robolectric.buildActivity(Activity.class).get(), ActivityOtherInfo.class);
        open.putExtra("friend id", friend.mid);
        ActivityOtherInfo page = Robolectric.buildActivity(ActivityOtherInfo.class, open).setup().get();

        ViewGroup rows = (ViewGroup) page.findViewById(R.id.infoContainer);
        waitFor(() -> rows.getChildCount() == 7);
        assertEquals("水滴号:" + friend.mid, ((TextView) page.findViewById(R.id.texvDropNumber)).getText().toString());
        assertEquals("乐乐", ((TitledButton) rows.getChildAt(4)).subtitleView.getText().toString());
    }
}
