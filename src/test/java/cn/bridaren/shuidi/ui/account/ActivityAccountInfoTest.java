/*
 * Tests nickname editing from the account-info screen. Before each test a new phone is registered
 * on the stub server. Each test opens the nickname screen through the account-info button, then
 * either saves a new nickname and checks it on the server and in the local account, or submits an
 * empty one and checks the refusal toast.
 */
package cn.bridaren.shuidi.ui.account;

import android.content.Intent;
import android.widget.EditText;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityAccountInfoTest extends ServerTestBase {
    private String phone;

    @Before
    public void setUp() throws Exception {
        // A new phone in every test means the name check below reads a user that no other test has
        // changed.
        phone = TestServer.newPhone();
        TestServer.register(ShuiDi.controller().getAccount(), phone, "secret12");
    }

    private static ActivityModifyNickname openNickname() {
        ActivityAccountInfo info = Robolectric.buildActivity(ActivityAccountInfo.class).setup().get();
        info.findViewById(R.id.bnNickname).performClick();
        // getNextStartedActivity takes the intent the click queued. Building the nickname screen
        // from that intent gives it the same extras the account-info screen passed.
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(ActivityModifyNickname.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityModifyNickname.class, intent).setup().get();
    }

    @Test
    public void aNewNicknameIsSavedOnTheServer() {
        ActivityModifyNickname modify = openNickname();
        ((EditText) modify.findViewById(R.id.editText)).setText("水滴妈妈");
        modify.findViewById(R.id.bnNavbarRight).performClick();

        // The screen finishes only once the save has gone through, so the test waits for
        // isFinishing before it reads the toast, the store and the local account.
        TestServer.await(modify::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("水滴妈妈", StubServer.store().userByPhone(phone).name);
        assertEquals("水滴妈妈", ShuiDi.controller().getAccount().getNickname());
    }

    @Test
    public void anEmptyNicknameIsRefused() {
        ActivityModifyNickname modify = openNickname();
        ((EditText) modify.findViewById(R.id.editText)).setText("");
        modify.findViewById(R.id.bnNavbarRight).performClick();

        // The empty name is refused straight after the click, with no wait, so the toast is read
        // at once.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
    }
}
