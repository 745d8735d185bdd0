/*
 * Checks that the collection screen lists only the photos the server marks as the user's
 * favourites. setUp adds two photos of one family to the stub store, marks one as a favourite and
 * signs in. It also stores the family id on the phone and keeps a local note for each photo. The
 * test waits until the adapter has data and expects just the favourite. tearDown closes the
 * database and logs out, so the next test starts without these notes or user.
 */
package cn.bridaren.shuidi.ui.my;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.adapter.MediaDetailAdapter;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.db.GreenDaoHelper;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.NoteBo;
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

import java.util.LinkedHashMap;
import java.util.Map;

/** My collection: the photos the server keeps as my favourites, from the notes kept on the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class MyCollectionActivityTest {

    /**
     * The server starts once for the class, before any setUp adds rows to its store.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private Application app;
    private long favourite;

    /**
     * A media row holds the family id, the uploader's id, type 0 and creation time 1000. The store
     * assigns the id, which the insert returns under "id".
     */
    private static Map<String, Object> media(long fid, long uid) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fid", fid);
        m.put("uid", uid);
        m.put("ty", 0);
        m.put("ct", 1000);
        return m;
    }

    /**
     * Keeps a local note with the photo's id, so the phone has a note for each photo, favourite or
     * not.
     */
    private static void keep(long id) {
        NoteBo note = new NoteBo();
        note.setId(id);
        note.setCreate_time(1000);
        NoteDaoImp.insertData(note);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Store.User me = StubServer.store().newUser();
        Store.Family family = StubServer.store().ensureFamily(me, 1);
        favourite = (long) StubServer.store().insert("media", media(family.id, me.mid)).get("id");
        // A second photo of the same family with no favor row; if it appears in the list, the
        // favourites were not applied.
        long other = (long) StubServer.store().insert("media", media(family.id, me.mid)).get("id");
        Map<String, Object> favor = new LinkedHashMap<>();
        favor.put("uid", me.mid);
        favor.put("mid", favourite);
        // The favor row links the user to a media id; only the first photo gets one.
        StubServer.store().insert("favor", favor);

        StandInServer.signIn(me);
        FamilyInfoBo mine = new FamilyInfoBo();
        mine.setI(family.id);
        // The family info kept on the phone needs only its id here.
        FamilyInfoManager.setFamilyInfo(app, mine);
        keep(favourite);
        keep(other);
    }

    @After
    public void tearDown() {
        // Closing the database after each test keeps one test's notes out of the next.
        GreenDaoHelper.getInstance().closeDaTaBase();
        UserInfoManager.logout(app);
    }

    @Test
    public void onlyTheFavouritesAreListed() {
        MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        MediaDetailAdapter adapter = (MediaDetailAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        TestServer.await(() -> !adapter.getData().isEmpty());

        // Exactly one entry, the favourite, even though two notes are kept.
        assertEquals(1, adapter.getData().size());
        assertEquals(favourite, adapter.getData().get(0).getId());
    }
}
