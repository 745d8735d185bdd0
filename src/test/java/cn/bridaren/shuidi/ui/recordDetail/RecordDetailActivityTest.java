package cn.bridaren.shuidi.ui.recordDetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class RecordDetailActivityTest {
    private Store.User user;
    private long recordId;

    @Before
    public void signInWithARecord() throws Exception {
        StandInServer.ensureRunning();
        user = StubServer.store().newUser();
        user.name = "爸爸";
        StubServer.store().issueToken(user);
        Store.Family family = StubServer.store().ensureFamily(user, 1);
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("fid", family.id);
        record.put("text", "第一次走路");
        record.put("ct", 1600000000L);
        record.put("creator", user.mid);
        recordId = (Long) StubServer.store().insert("record", record).get("id");

        StandInServer.signIn(user);
    }

    @After
    public void signOut() {
        UserInfoManager.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aCommentSentFromTheRecordReachesTheServerAndTheList() throws Exception {
        // as the /album/record_detail_activity route hands the album's note on
        NoteBo note = new NoteBo();
        note.setId(recordId);
        note.setText("第一次走路");
        note.setCreate_time(1600000000L);
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", note);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordDetailActivity.class).putExtra("object", bundle);
        RecordDetailActivity activity = Robolectric.buildActivity(RecordDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("第一次走路", ((TextView) activity.findViewById(R.id.content)).getText().toString());

        activity.findViewById(R.id.comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) input.findViewById(R.id.et_comment)).setText("真棒");
        input.findViewById(R.id.send).performClick();

        TextView count = (TextView) activity.findViewById(R.id.comment);
        StandInServer.waitFor(() -> "1".equals(count.getText().toString()));
        Map<String, Object> comment = null;
        for (Map<String, Object> c : StubServer.store().table("comment").values()) {
            if ("record".equals(c.get("kind")) && ((Number) c.get("target")).longValue() == recordId) comment = c;
        }
        assertEquals("真棒", comment.get("c"));
        assertEquals(user.mid, ((Number) comment.get("mid")).longValue());
    }
}
