package cn.bridaren.shuidi.ui.album;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.recordDetail.VoiceDetailActivity;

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
public class ModifyVoiceActivityTest {
    private Store.User user;
    private Store.Child child;

    @Before
    public void signIn() throws Exception {
        StandInServer.ensureRunning();
        user = StubServer.store().newUser();
        user.name = "爸爸";
        child = AlbumTestSupport.signInWithAChild(user);
    }

    @After
    public void signOut() {
        UserInfoManager.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aVoiceModifiedFromItsDetailGetsTheNewTextAndKeepsItsSound() throws Exception {
        Map<String, Object> voice = new LinkedHashMap<>();
        voice.put("fid", child.familyId);
        voice.put("mid", child.id);
        voice.put("text", "第一次笑");
        voice.put("audio_id", 601L);
        voice.put("audio_du", 12L);
        voice.put("ct", 1600000000L);
        voice.put("creator", user.mid);
        long id = (Long) StubServer.store().insert("voice", voice).get("id");
        // the album's note of it, as the /album/voice_detail_activity route hands it on
        NoteBo note = new NoteBo();
        note.setId(id);
        note.setMid(child.id);
        note.setText("第一次笑");
        note.setAudio_id(601L);
        note.setAudio_du(12L);
        note.setCreate_time(1600000000L);
        VoiceDetailActivity detail = Robolectric.buildActivity(VoiceDetailActivity.class, AlbumTestSupport.route(VoiceDetailActivity.class, note)).setup().get();
        Intent next = AlbumTestSupport.modifyFromEditMenu(detail);
        assertEquals(ModifyVoiceActivity.class.getName(), next.getComponent().getClassName());

        ModifyVoiceActivity modify = Robolectric.buildActivity(ModifyVoiceActivity.class, next).setup().get();
        EditText content = (EditText) modify.findViewById(R.id.content);
        assertEquals("第一次笑", content.getText().toString());
        content.setText("第一次咯咯笑");
        modify.findViewById(R.id.headview_nomal_edit).performClick();
        StandInServer.waitFor(modify::isFinishing);

        assertEquals("第一次咯咯笑", voice.get("text"));
        assertEquals(601L, ((Number) voice.get("audio_id")).longValue());
        assertEquals(1600000000L, ((Number) voice.get("ct")).longValue());
    }
}
