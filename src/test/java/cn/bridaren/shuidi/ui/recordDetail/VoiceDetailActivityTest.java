/*
 * Checks liking on a voice note's detail screen. Setup signs in a new stub-store user whose family
 * holds one 75-second voice. The test opens VoiceDetailActivity with a note carrying that voice's
 * id and checks the title and the formatted length. It waits for the like count to load as 0, taps
 * it and waits for 1. It then finds the like row for that voice in the store and checks that it
 * names the signed-in user.
 */
package cn.bridaren.shuidi.ui.recordDetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.album.AlbumTestSupport;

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
public class VoiceDetailActivityTest {
    private Store.User user;
    private long voiceId;

    @Before
    public void signInWithAVoice() throws Exception {
        StandInServer.ensureRunning();
        user = StubServer.store().newUser();
        user.name = "爸爸";
        StubServer.store().issueToken(user);
        Store.Family family = StubServer.store().ensureFamily(user, 1);
        Map<String, Object> voice = new LinkedHashMap<>();
        voice.put("fid", family.id);
        // 75 seconds on the server, matching the duration the note sets below.
        voice.put("audio_du", 75L);
        voice.put("ct", 1600000000L);
        voice.put("creator", user.mid);
        voiceId = (Long) StubServer.store().insert("voice", voice).get("id");

        StandInServer.signIn(user);
    }

    @After
    public void signOut() {
        UserInfoManager.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void likingTheVoiceCountsTheSignedInMember() throws Exception {
        // as the /album/voice_detail_activity route hands the album's note on
        NoteBo note = new NoteBo();
        note.setId(voiceId);
        note.setAudio_du(75);
        note.setCreate_time(1600000000L);
        VoiceDetailActivity activity = Robolectric.buildActivity(VoiceDetailActivity.class, AlbumTestSupport.route(VoiceDetailActivity.class, note)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("录音详情", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // 75 seconds is 1 minute and 15 seconds, shown as 1分15秒.
        assertEquals("1分15秒", ((TextView) activity.findViewById(R.id.time_length)).getText().toString());

        TextView praise = (TextView) activity.findViewById(R.id.praise);
        // Waiting for the loaded count of 0 first keeps the tap from acting before the count has
        // arrived.
        StandInServer.waitFor(() -> "0".equals(praise.getText().toString()));
        praise.performClick();

        // The like goes over HTTP, so the label is polled until the new count of 1 appears.
        StandInServer.waitFor(() -> "1".equals(praise.getText().toString()));
        Map<String, Object> like = null;
        // If no like row matches this voice, like stays null and the assertion below throws.
        for (Map<String, Object> l : StubServer.store().table("like").values()) {
            if ("voice".equals(l.get("kind")) && ((Number) l.get("target")).longValue() == voiceId) like = l;
        }
        assertEquals(user.mid, ((Number) like.get("mid")).longValue());
    }
}
