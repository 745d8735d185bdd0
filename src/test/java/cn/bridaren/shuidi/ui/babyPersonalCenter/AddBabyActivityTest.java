package cn.bridaren.shuidi.ui.babyPersonalCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class AddBabyActivityTest {
    private Store.User user;
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        StandInServer.ensureRunning();
        user = StubServer.store().newUser();
        user.phone = TestServer.newPhone();
        StubServer.store().issueToken(user);
        user.name = "mama";
        StandInServer.signIn(user);
        EventBus.getDefault().register(this);
    }

    @After
    public void signOut() {
        EventBus.getDefault().unregister(this);
        UserInfoManager.logout(RuntimeEnvironment.getApplication());
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.getMessageId());
    }

    @Test
    public void aMotherWithoutAFamilyAddsHerBaby() throws Exception {
        AddBabyActivity activity = Robolectric.buildActivity(AddBabyActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText("豆豆");
        ((TextView) activity.findViewById(R.id.birthday)).setText("2020-3-5");
        ((RadioButton) activity.findViewById(R.id.girl)).setChecked(true);
        activity.findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // no relation yet: the screen asks for it, and "mom" sends the baby
        AlertDialog relation = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(relation).clickOnItem(1);

        StandInServer.waitFor(activity::isFinishing);
        Store.Family family = StubServer.store().familyOf(user);
        assertEquals(1, family.children.size());
        Store.Child child = StubServer.store().children.get(family.children.get(0));
        assertEquals("豆豆", child.name);
        assertEquals(1, child.sex);
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(child.birth * 1000L);
        assertEquals(2020, birth.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, birth.get(Calendar.MONTH));
        assertEquals(5, birth.get(Calendar.DAY_OF_MONTH));
        assertEquals(Integer.valueOf(2), family.members.get(user.mid));

        // the album hears the family changed and finds the baby in the stored family info
        assertTrue(events.contains(2004));
        List<MBo> children = FamilyInfoManager.getChildList(FamilyInfoManager.getFamilyInfo(activity));
        assertEquals(1, children.size());
        assertEquals(child.id, children.get(0).getI());
    }
}
