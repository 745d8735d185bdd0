package cn.bridaren.shuidi.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.adapter.AlbumMessageAdapter;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.stubserver.Json;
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

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class MessageActivityTest {

    /** The server the app is pointed at, before the Application starts (as the other tests do). */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private Application app;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Store store = StubServer.store();
        user = store.newUser();
        user.name = "爸爸";
        Store.Family family = store.ensureFamily(user, 1);
        Store.Child child = new Store.Child();
        child.id = store.nextId();
        child.familyId = family.id;
        child.name = "小水滴";
        child.birth = Store.now() - 86400L * 100;
        store.children.put(child.id, child);
        family.children.add(child.id);
        store.insert("media", store.nextId(), Json.obj("fid", family.id, "uid", user.mid, "ty", 0, "ct", (double) Store.now(),
                "li", "", "du", 0, "so", 0, "ftype", "jpg", "gn", null, "g", new ArrayList<Object>(Arrays.asList(child.id)),
                "file", store.storeFile(new byte[]{1, 2, 3}), "s", 3, "d", 0, "up_t", Store.now(), "mt", store.nextId()));
        StandInServer.signIn(user);
    }

    @After
    public void tearDown() {
        UserInfoManager.logout(app);
    }

    @Test
    public void theFamilyNewsShowsWhoAddedWhat() throws Exception {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(user.mid, ((AlbumMessageAdapter) list.getAdapter()).getData().get(0).getU());
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.name);
        assertEquals("爸爸", name.getText().toString());
    }
}
