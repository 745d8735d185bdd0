package cn.bridaren.shuidi.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class AccountSettingActivityTest {

    /** The server the app is pointed at, before the Application starts (as the other tests do). */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private Application app;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = StubServer.store().newUser();
        user.name = "老名字";
        StandInServer.signIn(user);
    }

    @After
    public void tearDown() {
        UserInfoManager.logout(app);
    }

    @Test
    public void aNewNicknameIsSavedOnTheServerAndForTheSignedInUser() throws Exception {
        AccountSettingActivity activity = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();

        activity.findViewById(R.id.modifyName).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("新名字");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 300 && !"新名字".equals(UserInfoManager.getLoginedUser(app).getName()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("新名字", user.name);
        assertEquals("新名字", UserInfoManager.getLoginedUser(app).getName());
        assertEquals(user.mid, UserInfoManager.getLoginedUserId(app));
    }
}
