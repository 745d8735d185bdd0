package cn.bridaren.shuidi.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.GridView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Choosing a background for the current child: kept on the server and in the family info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class SelectBackgroundActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private Application app;
    private Store.Child child;
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Store.User me = StubServer.store().newUser();
        Store.Family family = StubServer.store().ensureFamily(me, 2);
        child = new Store.Child();
        child.id = StubServer.store().nextId();
        child.familyId = family.id;
        child.name = "豆豆";
        StubServer.store().children.put(child.id, child);
        family.children.add(child.id);

        StandInServer.signIn(me);
        MBo kid = new MBo();
        kid.setI(child.id);
        kid.setN(child.name);
        FamilyInfoBo mine = new FamilyInfoBo();
        mine.setI(family.id);
        mine.setM(new ArrayList<>(Collections.singletonList(kid)));
        FamilyInfoManager.setFamilyInfo(app, mine);
        BaseApplication.getInstances().setCurrentChildId(child.id);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        UserInfoManager.logout(app);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.getMessageId());
    }

    @Test
    public void theChosenBackgroundIsKeptForTheChild() {
        SelectBackgroundActivity activity = Robolectric.buildActivity(SelectBackgroundActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.select_bg);
        grid.getAdapter().getView(2, null, grid).performClick();
        TestServer.await(activity::isFinishing);

        assertEquals(3, child.bgimg);
        assertEquals(3, FamilyInfoManager.getFamilyInfo(app).getM().get(0).getBgimg());
        assertTrue(events.contains(2002));
    }
}
