package cn.bridaren.shuidi.ui.main.timeLime.select_background;

import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.clickText;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.signIn;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.useStandInServer;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.cydevex.util.StrUtil;

/**
 * Picks another timeline background for the child from the stand-in server's skins: leaving the
 * screen saves it on the server and in the child the app holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySelectBgTest {
    /**
     * The plain password for sign-in; the store keeps only its StrUtil.encodePassword form.
     */
    private static final String kPassword = "secret4";

    /**
     * The store's own child objects, kept so the tests can read bgimg as the server holds it after
     * leaving the screen.
     */
    private Store.Child child;
    private Store.Child grandchild;

    /** Lets the app's background tasks report and stops its push receiver after each test. */
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Before
    public void seedChildAndSignIn() throws Exception {
        useStandInServer();
        Store store = StubServer.store();
        Store.User me = store.newUser();
        // Builds an 11-digit phone from the mid modulo 10^8, padded to 8 digits; for example, mid
        // 42 gives 13600000042.
        me.phone = "136" + String.format("%08d", me.mid % 100000000);
        me.pw = StrUtil.encodePassword(kPassword);
        Store.Family family = store.ensureFamily(me, Family.FamilyMemberType.kMother.toInt());
        child = new Store.Child();
        child.id = store.nextId();
        child.familyId = family.id;
        child.name = "乐乐";
        child.birth = 1420070400L;
        // Background 1 is the selection the screen must show first, which the tests wait for
        // before acting.
        child.bgimg = 1;
        store.children.put(child.id, child);
        family.children.add(child.id);

        // a grandchild, in the son's family, which the user follows
        Store.Family sons = store.ensureFamily(store.newUser(), Family.FamilyMemberType.kFather.toInt());
        grandchild = new Store.Child();
        grandchild.id = store.nextId();
        grandchild.familyId = sons.id;
        grandchild.name = "豆豆";
        grandchild.bgimg = 2;
        store.children.put(grandchild.id, grandchild);
        sons.children.add(grandchild.id);
        // This friends entry for the user in the son's family is what makes the grandchild appear
        // among the children the user can pick.
        sons.friends.put(me.mid, new LinkedHashMap<>(Json.obj("mt", -1, "perm", 1)));

        // Sign-in comes last, so the account loads both families with their children already in
        // the store.
        signIn(me.phone, kPassword);
    }

    @Test
    public void chosenBackgroundIsSavedWhenLeaving() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySelectBg.open(caller, 1, ActivitySelectBg.SelectBgType.kFromTimeline);
        ActivitySelectBg select = Robolectric.buildActivity(ActivitySelectBg.class,
                nextStarted(caller, ActivitySelectBg.class)).setup().get();
        SelectBgView bgView = (SelectBgView) select.findViewById(R.id.selectBgView);
        // The stored background loads asynchronously; until it does, the selection is not 1.
        waitFor(() -> bgView.getSelectId() == 1);

        GridView grid = (GridView) bgView.findViewById(R.id.gridView);
        // the server's catalogue: the last skins cost credit
        assertEquals("20积分", ((TextView) grid.getAdapter().getView(7, null, grid).findViewById(R.id.downLoadButton)).getText().toString());
        // Clicking position 3 selects id 4, so ids here run one above grid positions.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        assertEquals(4, bgView.getSelectId());
        select.onBackPressed();
        // The screen finishes only once the save is done, so the test polls isFinishing.
        waitFor(select::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(4, child.bgimg);
        assertEquals(4, ShuiDi.controller().getChildManager().myChildAt(0).getBgId());
    }

    @Test
    public void aBackgroundChosenForAGrandchildIsReportedUnsaved() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySelectBg.open(caller, 1, ActivitySelectBg.SelectBgType.kFromSetting);
        ActivitySelectBg select = Robolectric.buildActivity(ActivitySelectBg.class,
                nextStarted(caller, ActivitySelectBg.class)).setup().get();
        SelectBgView bgView = (SelectBgView) select.findViewById(R.id.selectBgView);
        waitFor(() -> bgView.getSelectId() == 1);
        // Tapping the navbar title opens a popup of children; picking the grandchild switches the
        // view to its stored background 2.
        select.findViewById(R.id.vgNavbar_Title).performClick();
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "豆豆"));
        assertEquals(2, bgView.getSelectId());

        GridView grid = (GridView) bgView.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        // Back on the grandchild's choice shows the failure toast and finishes at once, with no
        // save to wait for.
        select.onBackPressed();

        assertEquals("修改背景失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(select.isFinishing());
        // The server still holds the grandchild's original background 2.
        assertEquals(2, grandchild.bgimg);
    }
}
