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
import cn.bridaren.shuidi.ui.recordDetail.RecordDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.LinkedHashMap;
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

    @Test
    public void aRecordModifiedFromItsDetailKeepsItsPhotosAndChildren() throws Exception {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("fid", child.familyId);
        record.put("text", "第一次走路");
        record.put("cids", Arrays.asList(child.id));
        record.put("pics", Arrays.asList(501L, 502L));
        record.put("ct", 1600000000L);
        record.put("creator", user.mid);
        long id = (Long) StubServer.store().insert("record", record).get("id");
        // the album's note of it, as the /album/record_detail_activity route hands it on
        NoteBo note = new NoteBo();
        note.setId(id);
        note.setText("第一次走路");
        note.setCids("[" + child.id + "]");
        note.setPics("[501,502]");
        note.setCreate_time(1600000000L);
        RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class, AlbumTestSupport.route(RecordDetailActivity.class, note)).setup().get();
        Intent next = AlbumTestSupport.modifyFromEditMenu(detail);
        assertEquals(AddRecordActivity.class.getName(), next.getComponent().getClassName());

        AddRecordActivity edit = Robolectric.buildActivity(AddRecordActivity.class, next).setup().get();
        EditText content = (EditText) edit.findViewById(R.id.content);
        assertEquals("第一次走路", content.getText().toString());
        content.setText("第一次自己走路");
        edit.findViewById(R.id.headview_nomal_edit).performClick();
        StandInServer.waitFor(edit::isFinishing);

        assertEquals("第一次自己走路", record.get("text"));
        assertEquals(1600000000L, ((Number) record.get("ct")).longValue());
        assertEquals(Arrays.asList(501L, 502L), longs(record.get("pics")));
        assertEquals(Arrays.asList(child.id), longs(record.get("cids")));
    }

    private static List<Long> longs(Object list) {
        List<Long> out = new java.util.ArrayList<>();
        for (Object o : (List<?>) list) out.add(((Number) o).longValue());
        return out;
    }
}
