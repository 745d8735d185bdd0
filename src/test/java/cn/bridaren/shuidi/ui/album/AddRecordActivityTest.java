package cn.bridaren.shuidi.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.NoteType;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.MainActivity;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class AddRecordActivityTest {
    private Store.User user;
    private Store.Child child;

    @Before
    public void signIn() throws Exception {
        StandInServer.ensureRunning();
        user = StubServer.store().newUser();
        user.name = "妈妈";
        child = AlbumTestSupport.signInWithAChild(user);
    }

    @After
    public void signOut() {
        UserInfoManager.logout(RuntimeEnvironment.getApplication());
    }

    private static Map<String, Object> recordOnServer(String text) {
        for (Map<String, Object> r : StubServer.store().table("record").values()) {
            if (text.equals(r.get("text"))) return r;
        }
        return null;
    }

    @Test
    public void aRecordWrittenFromTheAddButtonReachesTheServerAndTheAlbum() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.ic_record).performClick();
        Intent next = AlbumTestSupport.nextActivity();
        assertNotNull(next);
        assertEquals(AddRecordActivity.class.getName(), next.getComponent().getClassName());

        AddRecordActivity add = Robolectric.buildActivity(AddRecordActivity.class, next).setup().get();
        ((EditText) add.findViewById(R.id.content)).setText("会叫妈妈了");
        add.findViewById(R.id.headview_nomal_edit).performClick();
        StandInServer.waitFor(add::isFinishing);

        Map<String, Object> record = recordOnServer("会叫妈妈了");
        assertNotNull(record);
        assertEquals(child.familyId, ((Number) record.get("fid")).longValue());
        assertEquals(child.id, ((Number) ((List<?>) record.get("cids")).get(0)).longValue());
        // the album, told the records changed, fetches them into its notes
        long id = ((Number) record.get("id")).longValue();
        StandInServer.waitFor(() -> NoteDaoImp.queryDataById(id) != null);
        NoteBo note = NoteDaoImp.queryDataById(id);
        assertEquals("会叫妈妈了", note.getText());
        assertEquals(NoteType.TYPE_RECORD.toInt(), note.getSdtype());
    }
}
