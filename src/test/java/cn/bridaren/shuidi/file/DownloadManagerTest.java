package cn.bridaren.shuidi.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.StickerTemplateBo;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;

import com.lzy.okgo.model.Progress;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class DownloadManagerTest {

    /** The server the app is pointed at, before the Application starts (as the other tests do). */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private Application app;
    private final List<String> finished = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Store.User user = StubServer.store().newUser();
        user.name = "u" + user.mid;
        StandInServer.signIn(user);
    }

    @After
    public void tearDown() {
        UserInfoManager.logout(app);
    }

    private void download(long id) throws InterruptedException {
        new DownloadManager(app).downloadStickerTemplate(id, new InterfaceManager.DownloadFinishListener() {
            @Override
            public void onFinished(boolean success, String file) {
                finished.add(success + " " + file);
            }

            @Override
            public void onProcess(Progress progress) {
            }
        });
        for (int i = 0; i < 300 && finished.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aStickerTemplateIsSavedWhereItsTemplateLooksForIt() throws Exception {
        Store store = StubServer.store();
        byte[] picture = {7, 8, 9};
        long id = store.nextId();
        store.insert("sticker_tpl", id, Json.obj("file", store.storeFile(picture)));
        StickerTemplateBo template = new StickerTemplateBo();
        template.setId(id);
        template.setFile(app);
        assertFalse(template.hasDownloaded());

        download(id);

        assertEquals(1, finished.size());
        assertTrue(finished.get(0), finished.get(0).startsWith("true "));
        assertTrue(template.hasDownloaded());
        assertArrayEquals(picture, Files.readAllBytes(new File(PathManager.instance().stickerTemplateDir(app) + id).toPath()));
    }
}
