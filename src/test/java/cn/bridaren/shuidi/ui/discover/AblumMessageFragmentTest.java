package cn.bridaren.shuidi.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.adapter.AlbumMessageAdapter;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.NewFeedBo;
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
import java.util.HashSet;
import java.util.Set;

/** The family news comes a page at a time; the next page holds the older events, none twice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class AblumMessageFragmentTest {

    private static final int kEvents = 35;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Store store = StubServer.store();
        Store.User user = store.newUser();
        Store.Family family = store.ensureFamily(user, 1);
        for (int i = 0; i < kEvents; i++) {
            long t = Store.now() - 60L * i;
            store.insert("media", store.nextId(), Json.obj("fid", family.id, "uid", user.mid, "ty", 0, "ct", (double) t,
                    "li", "", "du", 0, "so", 0, "ftype", "jpg", "gn", null, "g", new ArrayList<Object>(),
                    "file", store.storeFile(new byte[]{1}), "s", 1, "d", 0, "up_t", t, "mt", store.nextId()));
        }
        StandInServer.signIn(user);
    }

    @After
    public void tearDown() {
        UserInfoManager.logout(app);
    }

    @Test
    public void theNextPageHoldsTheOlderEvents() throws Exception {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        AlbumMessageAdapter adapter = (AlbumMessageAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
        StandInServer.waitFor(() -> !adapter.getData().isEmpty());
        int first = adapter.getData().size();

        AblumMessageFragment feed = (AblumMessageFragment) activity.getSupportFragmentManager().getFragments().get(0);
        feed.onLoadMoreRequested();
        StandInServer.waitFor(() -> adapter.getData().size() > first);

        assertEquals(kEvents, adapter.getData().size());
        Set<Long> times = new HashSet<>();
        long last = Long.MAX_VALUE;
        for (NewFeedBo e : adapter.getData()) {
            times.add(e.getT());
            assertTrue(e.getT() < last);
            last = e.getT();
        }
        assertEquals(kEvents, times.size());
    }
}
