/*
 * Opens the growth-curve screen for a child with no height or weight recorded and checks the tip
 * text on both tabs. Setup seeds a signed-in user whose family, in the father role, holds one
 * named child with a birth time, so the child manager has that child at position 0. The test opens
 * the screen from a plain activity, waits until the progress HUD is gone and reads the height
 * tab's tip. It then switches to the second tab and checks the weight tip and which chart area is
 * shown.
 */
package cn.bridaren.shuidi.ui.relationship.family;

import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.signIn;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.useStandInServer;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.cydevex.util.StrUtil;

/**
 * The growth curves of a child with nothing recorded yet: once the reference curves have come from
 * the server, each tab says that no height, or no weight, has been recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityChildGrowthCurveShowTest {
    private static final String kPassword = "secret9";

    /** Lets the app's background tasks report and stops its push receiver after each test. */
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Before
    public void seedChildAndSignIn() throws Exception {
        useStandInServer();
        Store store = StubServer.store();
        Store.User me = store.newUser();
        // 130 plus the zero-padded last eight digits of the mid gives an 11-digit phone number
        // used to sign in.
        me.phone = "130" + String.format("%08d", me.mid % 100000000);
        me.pw = StrUtil.encodePassword(kPassword);
        Store.Family family = store.ensureFamily(me, Family.FamilyMemberType.kFather.toInt());
        Store.Child child = new Store.Child();
        child.id = store.nextId();
        child.familyId = family.id;
        child.name = "果果";
        child.birth = 1420070400L;
        // The child is added both to the store's map and to the family's list, so the family lists
        // it after sign-in.
        store.children.put(child.id, child);
        family.children.add(child.id);

        signIn(me.phone, kPassword);
    }

    @Test
    public void eachTabTellsThatNothingIsRecordedYet() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityChildGrowthCurveShow.open(caller, ShuiDi.controller().getChildManager().myChildAt(0));
        ActivityChildGrowthCurveShow curves = Robolectric.buildActivity(ActivityChildGrowthCurveShow.class,
                nextStarted(caller, ActivityChildGrowthCurveShow.class)).setup().get();
        // The HUD stays up while the reference curves load, so its disappearance means the tip has
        // been set.
        waitFor(() -> !SDProgressHUD.isShowing(curves));
        TextView tips = (TextView) curves.findViewById(R.id.tips);
        assertEquals("你还没有记录过宝宝身高哦", tips.getText().toString());

        ((RadioButton) curves.findViewById(R.id.rbTwo)).setChecked(true);
        assertEquals("你还没有记录过宝宝体重哦", tips.getText().toString());
        assertEquals(View.VISIBLE, curves.findViewById(R.id.weightLL).getVisibility());
        assertEquals(View.GONE, curves.findViewById(R.id.heightLL).getVisibility());
    }
}
