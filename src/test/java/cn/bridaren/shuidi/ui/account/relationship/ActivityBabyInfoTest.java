package cn.bridaren.shuidi.ui.account.relationship;

import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.signIn;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.useStandInServer;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.views.TitledButton;
import cn.cydevex.util.StrUtil;

/** The child's name typed on the name screen is held by the stand-in server and shown on the page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBabyInfoTest {
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Test
    public void aNewNameIsSaved() throws Exception {
        useStandInServer();
        Store store = StubServer.store();
        Store.User me = store.newUser();
        me.phone = "130" + String.format("%08d", me.mid % 100000000);
        me.pw = StrUtil.encodePassword("secret6");
        Store.Family family = store.ensureFamily(me, 1);
        Store.Child child = new Store.Child();
        child.id = store.nextId();
        child.familyId = family.id;
        child.name = "豆豆";
        child.birth = 1420070400L;
        store.children.put(child.id, child);
        family.children.add(child.id);
        signIn(me.phone, "secret6");

        Intent open = new Intent(Robolectric.buildActivity(Activity.class).get(), ActivityBabyInfo.class);
        open.putExtra("childID", child.id);
        ActivityBabyInfo page = Robolectric.buildActivity(ActivityBabyInfo.class, open).setup().get();
        TitledButton name = (TitledButton) page.findViewById(R.id.name);
        assertEquals("豆豆", name.subtitleView.getText().toString());

        tap(name);
        Intent edit = nextStarted(page, ActivityEditText.class);
        shadowOf(page).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("result", "小豆子"));

        waitFor(() -> "小豆子".equals(child.name));
        waitFor(() -> "小豆子".contentEquals(name.subtitleView.getText()));
    }

    /** A finger put down and lifted on the row (it reacts to touches, not to performClick). */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
