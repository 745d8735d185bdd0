/*
 * Checks two account settings that go through the server, each starting signed in as a user whose
 * name setUp sets. The nickname test fills the rename dialog and polls until the signed-in user
 * kept by UserInfoManager has the new name. It then checks the server's record and the kept user
 * id. The avatar test writes a 40 by 30 JPEG, hands it to the screen as the image picker's result,
 * and waits until the server and the signed-in user agree on a non-zero avatar id. It then
 * downloads that id and checks the image size.
 */
package cn.bridaren.shuidi.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.network.ServerConfig;
import cn.bridaren.shuidi.ui.MemberTestBase;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class AccountSettingActivityTest extends MemberTestBase {

    @Before
    public void setUp() throws Exception {
        // The old name goes on the server's record before sign-in, so a later match with the new
        // name shows the change reached the server.
        user.name = "老名字";
        StandInServer.signIn(user);
    }

    @Test
    public void aNewNicknameIsSavedOnTheServerAndForTheSignedInUser() throws Exception {
        AccountSettingActivity activity = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();

        activity.findViewById(R.id.modifyName).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("新名字");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 300 rounds of idling the main looper and sleeping 10 ms, about three seconds, give
        // the server call and its callback time to finish. A timeout does not fail here; the
        // assertions below decide the outcome.
        for (int i = 0; i < 300 && !"新名字".equals(UserInfoManager.getLoginedUser(app).getName()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // user is the server's record of the account, so this checks the server side. The next
        // line checks the copy kept on the phone.
        assertEquals("新名字", user.name);
        assertEquals("新名字", UserInfoManager.getLoginedUser(app).getName());
        assertEquals(user.mid, UserInfoManager.getLoginedUserId(app));
    }

    @Test
    public void aNewAvatarIsHeldByTheServerAndDownloadable() throws Exception {
        File picture = new File(app.getCacheDir(), "avatar.jpg");
        // A 40 by 30 picture, so a downloaded image that is square or turned round would fail the
        // size checks.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AccountSettingActivity activity = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();

        activity.findViewById(R.id.modify_avatar).performClick();
        // The avatar click starts the picker for a result. Its intent is kept so the result can be
        // delivered to that same request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker's result is built by hand: a single ImageItem pointing at the written file.
        ImageItem item = new ImageItem();
        item.name = picture.getName();
        item.path = picture.getAbsolutePath();
        item.size = picture.length();
        item.addTime = picture.lastModified();
        shadowOf(activity).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(Collections.singletonList(item))));
        // Waits for two things: the server holds a non-zero avatar id, and the signed-in user's
        // avatar is that same id as a string.
        StandInServer.waitFor(() -> user.avatar != 0 && String.valueOf(user.avatar).equals(UserInfoManager.getLoginedUser(app).getAvatar()));

        // Downloading by the id checks that the server kept the picture itself: it must decode to
        // the original 40 by 30.
        try (InputStream in = new URL(ServerConfig.Url("download_avatar.php") + "?id=" + user.avatar).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            assertEquals(40, served.getWidth());
            assertEquals(30, served.getHeight());
        }
    }
}
