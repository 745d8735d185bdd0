/*
 * Tests UploadMediaActivity picking phone photos and sending them to the StubServer store under
 * Robolectric. The @Before method signs in a user whose family holds the single child CHILD,
 * writes two red 8 by 8 JPEGs into one folder, lists them in PhoneMediaStore and creates that
 * provider under MediaStore's authority. openThePhonesFolder opens the selector and picks the one
 * folder from the scan's dialog, and uploadAll then selects all, uploads and confirms any further
 * dialog. The tests count the family's media and group rows in the store and check whether the
 * screen finishes.
 */
package cn.bridaren.shuidi.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.UserInfoBo;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.PhoneMediaStore;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class UploadMediaActivityTest {
    private static final long CHILD = 7001;
    private Store.Family family;

    @Before
    public void signInWithTwoPhotosOnThePhone() throws Exception {
        StandInServer.ensureRunning();
        Store.User user = StubServer.store().newUser();
        StubServer.store().issueToken(user);
        family = StubServer.store().ensureFamily(user, 1);

        UserInfoBo info = new UserInfoBo();
        info.setMid(user.mid);
        info.setToken(user.token);
        UserInfoManager.setLoginUser(RuntimeEnvironment.getApplication(), info);
        MBo child = new MBo();
        child.setI(CHILD);
        FamilyInfoBo familyInfo = new FamilyInfoBo();
        familyInfo.setI(family.id);
        familyInfo.setM(new ArrayList<>(Collections.singletonList(child)));
        FamilyInfoManager.setFamilyInfo(RuntimeEnvironment.getApplication(), familyInfo);
        BaseApplication.getInstances().setCurrentChildId(CHILD);

        // Both images go in one directory, so the scan offers exactly one folder.
        File camera = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Camera");
        camera.mkdirs();
        // The list is static, so it is cleared before the two new paths go in.
        PhoneMediaStore.images.clear();
        for (int i = 0; i < 2; i++) {
            File image = new File(camera, "IMG_" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(image)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            PhoneMediaStore.images.add(image.getAbsolutePath());
        }
        // The provider is created after the list is filled.
        Robolectric.buildContentProvider(PhoneMediaStore.class).create(MediaStore.AUTHORITY);
    }

    @After
    public void signOut() {
        UserInfoManager.logout(RuntimeEnvironment.getApplication());
    }

    /**
     * Up to 500 rounds of idling the main looper and a 20 ms sleep, about ten seconds, then a
     * final assertTrue that fails if the condition never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * Counts only this family's media rows whose s is above zero.
     */
    private int mediasOfTheFamily() {
        int count = 0;
        for (Map<String, Object> m : StubServer.store().table("media").values()) {
            if (((Number) m.get("fid")).longValue() == family.id && ((Number) m.get("s")).longValue() > 0) count++;
        }
        return count;
    }

    /** Opens the selector as /album/new_mediaselector_activity does for photos (int1 0, request 3001), on the phone's one folder. */
    private UploadMediaActivity openThePhonesFolder() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadMediaActivity.class)
                .putExtra(CommonConstants.INT1, 0);
        UploadMediaActivity activity = Robolectric.buildActivity(UploadMediaActivity.class, intent).setup().get();

        // the scan offers the phone's folders; the one folder is opened
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grid_view) != null);
        GridView grid = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grid_view);
        assertEquals(1, grid.getAdapter().getCount());
        // Clicks the folder at position 0, then idles so the selection reaches the screen.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void uploadAll(UploadMediaActivity activity) {
        // Kept so the next dialog can be told apart: if the upload shows none, the latest is still
        // this one and nothing is confirmed.
        AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();

        activity.findViewById(R.id.select_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notWifi = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog is confirmed only when it has a positive button.
        if (notWifi != folders && notWifi.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            notWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void photosPickedFromAPhoneFolderReachTheServer() throws Exception {
        UploadMediaActivity activity = openThePhonesFolder();
        uploadAll(activity);

        // both photos are held by the server, under the one group of their day
        waitFor(() -> mediasOfTheFamily() == 2 && activity.isFinishing());
        int groups = 0;
        for (Map<String, Object> g : StubServer.store().table("group").values()) {
            if (((Number) g.get("fid")).longValue() == family.id && ((Number) g.get("cid")).longValue() == CHILD) groups++;
        }
        assertEquals(1, groups);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachPhotoIsSentAgainWhenItsFirstTryFails() throws Exception {
        // the file store turns away the first try of every file
        Field field = StubServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        Map<String, StubServer.Handler> routes = (Map<String, StubServer.Handler>) field.get(null);
        StubServer.Handler ufile = routes.get("ufile");
        Set<String> tried = new HashSet<>();
        routes.put("ufile", r -> {
            // tried.add is true only the first time a key is seen, so each file fails once and
            // succeeds on the second try.
            if (tried.add(r.query.get("key"))) throw new StubServer.Fail(500, 500, "busy");
            return ufile.handle(r);
        });
        try {
            UploadMediaActivity activity = openThePhonesFolder();
            uploadAll(activity);
            waitFor(() -> mediasOfTheFamily() == 2 && activity.isFinishing());
        } finally {
            routes.put("ufile", ufile);
        }
    }

    @Test
    public void aRefusedUploadKeepsTheScreenOpen() throws Exception {
        // a follower of the family may look but not add: the server refuses the day's group
        long mid = family.members.keySet().iterator().next();
        family.members.clear();
        family.friends.put(mid, Json.obj("mt", 3, "perm", 1));
        UploadMediaActivity activity = openThePhonesFolder();
        uploadAll(activity);
        // The dialog showing after the upload is taken as the progress dialog; the test waits for
        // it to close.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();

        waitFor(() -> !progress.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(0, mediasOfTheFamily());
    }

    @Test
    public void withNothingSelectedNothingIsSent() throws Exception {
        UploadMediaActivity activity = openThePhonesFolder();
        // Upload is pressed without selecting anything.
        activity.findViewById(R.id.upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notWifi = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog with a positive button is confirmed before the toast is read.
        if (notWifi.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            notWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.view_toast_message);
        assertEquals("请选择要上传的内容！", toast.getText().toString());
        assertFalse(activity.isFinishing());
        assertEquals(0, mediasOfTheFamily());
    }

    @Test
    public void selectAllMarksTheDaysHeaderSelected() throws Exception {
        UploadMediaActivity activity = openThePhonesFolder();
        activity.findViewById(R.id.select_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ImageView header = (ImageView) activity.findViewById(R.id.select_part);
        // The header's drawable is matched by the resource id it was created from.
        assertEquals(R.mipmap.ic_select_selected, shadowOf(header.getDrawable()).getCreatedFromResId());
    }
}
