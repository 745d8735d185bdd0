/*
 * Checks that notes stored through NoteDaoImp are kept apart per signed-in user. A user is signed
 * in through UserInfoManager, a note is written and read back, and between users the session is
 * logged out and the GreenDao database closed before the next user signs in and queries.
 */
package cn.bridaren.shuidi.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.UserInfoBo;
import cn.bridaren.shuidi.ui.account.UserInfoManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class GreenDaoHelperTest {

    /** The server the app is pointed at, before the Application starts (as the other tests do). */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /**
     * Robolectric's Application for the current test, passed to every UserInfoManager call.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Closing and logging out after each test leaves the next test with no open database and no
     * signed-in user.
     */
    @After
    public void tearDown() {
        GreenDaoHelper.getInstance().closeDaTaBase();
        UserInfoManager.logout(app);
    }

    /**
     * Signs in a user whose name and token are derived from the id, so mid 2 gives name u2 and
     * token t2.
     */
    private void signIn(long mid) {
        UserInfoBo user = new UserInfoBo();
        user.setMid(mid);
        user.setName("u" + mid);
        user.setToken("t" + mid);
        UserInfoManager.setLoginUser(app, user);
    }

    /** Logging out closes the database (HttpUtils and the settings screen do), so the next user opens their own. */
    @Test
    public void eachUserHasTheirOwnDatabase() {
        signIn(1);
        NoteBo note = new NoteBo();
        note.setId(500);
        note.setCreate_time(1000);
        NoteDaoImp.insertData(note);
        assertEquals(1, NoteDaoImp.queryAll().size());

        UserInfoManager.logout(app);
        GreenDaoHelper.getInstance().closeDaTaBase();
        signIn(2);
        // User 1's note with id 500 must not show for user 2, yet it must come back once user 1
        // signs in again, so it was kept rather than deleted.
        assertEquals(0, NoteDaoImp.queryAll().size());

        UserInfoManager.logout(app);
        GreenDaoHelper.getInstance().closeDaTaBase();
        signIn(1);
        assertEquals(500, NoteDaoImp.queryAll().get(0).getId());
    }
}
