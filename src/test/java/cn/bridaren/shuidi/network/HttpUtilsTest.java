package cn.bridaren.shuidi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.UserInfoBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;

import com.lzy.okgo.model.Progress;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class HttpUtilsTest {

    /** The server the app is pointed at, before the Application starts (as the other tests do). */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private Application app;
    private final List<Integer> events = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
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

    private void signIn(String token, long mid) {
        UserInfoBo user = new UserInfoBo();
        user.setMid(mid);
        user.setName("u" + mid);
        user.setToken(token);
        UserInfoManager.setLoginUser(app, user);
    }

    private void post(String php) throws InterruptedException {
        HttpUtils.postJson(php, new JSONObject(), new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject param) {
                calls.add("start");
            }

            @Override
            public void onFail(int code, String msg) {
                calls.add("fail " + code);
            }

            @Override
            public void onSuccess(String msg, String data) {
                calls.add("success " + data);
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        });
        for (int i = 0; i < 300 && !calls.contains("finish"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aRequestWithTheUsersTokenGetsTheReplysData() throws Exception {
        Store.User user = StubServer.store().newUser();
        signIn(StubServer.store().issueToken(user), user.mid);

        post("query_credit.php");

        assertEquals("start", calls.get(0));
        assertTrue(calls.get(1), calls.get(1).startsWith("success {") && calls.get(1).contains("\"credit\""));
        assertEquals("finish", calls.get(2));
        assertEquals(user.mid, UserInfoManager.getLoginedUserId(app));
    }

    @Test
    public void anUnacceptedTokenLogsOutAndAsksTheScreensToClose() throws Exception {
        signIn("expired", 42);

        post("query_credit.php");

        assertEquals("fail 401", calls.get(1));
        assertEquals(0, UserInfoManager.getLoginedUserId(app));
        assertTrue(events.contains(2003));
    }

    @Test
    public void aFileTheServerDoesNotHaveIsAnErrorAndNothingIsKept() throws Exception {
        Store.User user = StubServer.store().newUser();
        signIn(StubServer.store().issueToken(user), user.mid);
        File dir = new File(app.getCacheDir(), "download");

        HttpUtils.downloadFile(DownloadUrl.getUrl(true, StubServer.store().nextId()), dir.getPath(), "missing.jpg",
                new OnHttpDownloadListener() {
                    @Override
                    public void onStart(String url) {
                    }

                    @Override
                    public void onError(String exception) {
                        calls.add("error");
                    }

                    @Override
                    public void onSuccess(File file) {
                        calls.add("success");
                    }

                    @Override
                    public void onProgress(Progress progress) {
                    }

                    @Override
                    public void onFinish() {
                        calls.add("finish");
                    }
                });
        for (int i = 0; i < 300 && !calls.contains("finish"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("error", calls.get(0));
        assertFalse(new File(dir, "missing.jpg").exists());
    }
}
