package cn.bridaren.shuidi.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.other.MemberType;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Add a family member: choose the role, search the ShuiDi number, send the invitation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class SearchShuidiActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private Application app;
    private Store.User me;
    private Store.User mom;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        me = StubServer.store().newUser();
        me.name = "爸爸";
        mom = StubServer.store().newUser();
        mom.name = "豆豆妈";
        StandInServer.signIn(me);
    }

    @After
    public void tearDown() {
        UserInfoManager.logout(app);
    }

    /** ARouter starts the next screen from the main thread; the server's replies come back there too. */
    private Intent nextActivity() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void aMotherFoundByHerNumberIsInvitedIntoTheFamily() throws Exception {
        AddFamilyMemberActivity add = Robolectric.buildActivity(AddFamilyMemberActivity.class).setup().get();
        add.findViewById(R.id.inviteMom).performClick();
        Intent next = nextActivity();
        assertEquals(InviteFamilyMemberActivity.class.getName(), next.getComponent().getClassName());

        InviteFamilyMemberActivity invite = Robolectric.buildActivity(InviteFamilyMemberActivity.class, next).setup().get();
        invite.findViewById(R.id.invite_by_search).performClick();
        next = nextActivity();
        assertEquals(SearchShuidiActivity.class.getName(), next.getComponent().getClassName());

        SearchShuidiActivity search = Robolectric.buildActivity(SearchShuidiActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.edit_shuidi_num)).setText(String.valueOf(mom.mid));
        search.findViewById(R.id.btn_search).performClick();
        next = nextActivity();
        assertNotNull(next);
        assertEquals(QueryResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("豆豆妈", next.getStringExtra("string1"));

        QueryResultActivity result = Robolectric.buildActivity(QueryResultActivity.class, next).setup().get();
        result.findViewById(R.id.btn_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> invitationTo(mom) != null);

        Map<String, Object> sent = invitationTo(mom);
        assertEquals(me.mid, ((Number) sent.get("from")).longValue());
        assertEquals(MemberType.kMother.toInt(), ((Number) sent.get("invitee")).intValue());
        assertEquals(Perm.kPermMaskEdit, ((Number) sent.get("perm_given")).intValue());
    }

    private static Map<String, Object> invitationTo(Store.User u) {
        for (Map<String, Object> inv : StubServer.store().table("invite").values()) {
            if (String.valueOf(u.mid).equals(String.valueOf(inv.get("to")))) return inv;
        }
        return null;
    }

    @Test
    public void aNumberNoOneHasFindsNobody() throws Exception {
        Intent intent = new Intent(app, SearchShuidiActivity.class).putExtra("int1", MemberType.kFather.toInt());
        SearchShuidiActivity search = Robolectric.buildActivity(SearchShuidiActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.edit_shuidi_num)).setText(String.valueOf(StubServer.store().nextId()));
        search.findViewById(R.id.btn_search).performClick();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);

        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.view_toast_message);
        assertEquals("用户不存在", toast.getText().toString());
        assertNull(nextActivity());
    }
}
