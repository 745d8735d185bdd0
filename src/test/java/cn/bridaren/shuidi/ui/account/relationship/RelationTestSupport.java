package cn.bridaren.shuidi.ui.account.relationship;

import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.signIn;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.useStandInServer;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.cydevex.util.StrUtil;

/** What the relationship screen tests share: a signed-in user with a family, a child, a friend, a tap. */
final class RelationTestSupport {

    /** A new user with a phone and password, the given member of a family of their own. */
    static Store.User newUser(int memberType) throws Exception {
        useStandInServer();
        Store.User u = StubServer.store().newUser();
        u.phone = "13" + String.format("%09d", u.mid % 1000000000);
        u.pw = StrUtil.encodePassword("secret6");
        StubServer.store().ensureFamily(u, memberType);
        return u;
    }

    static void signInAs(Store.User u) {
        signIn(u.phone, "secret6");
    }

    /** A child added to the user's family on the server. */
    static Store.Child addChild(Store.User parent, String name) {
        Store store = StubServer.store();
        Store.Family family = store.ensureFamily(parent, 1);
        Store.Child child = new Store.Child();
        child.id = store.nextId();
        child.familyId = family.id;
        child.name = name;
        child.birth = 1420070400L; // 2015-01-01
        store.children.put(child.id, child);
        family.children.add(child.id);
        return child;
    }

    /** Makes the two friends (the user calls the friend by the remark) and waits for the app's friend list. */
    static void befriend(Store.User me, Store.User friend, String remark) {
        me.friends.put(friend.mid, new LinkedHashMap<>(Map.of("r", remark, "perm", 1)));
        friend.friends.put(me.mid, new LinkedHashMap<>(Map.of("r", "", "perm", 1)));
        ShuiDi.controller().getFriendManager().friendList().update();
        waitFor(() -> ShuiDi.controller().getFriendManager().friendList().hasFriendWithID(friend.mid));
    }

    /** A finger put down and lifted on the view (rows react to touches, not to performClick). */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private RelationTestSupport() {
    }
}
