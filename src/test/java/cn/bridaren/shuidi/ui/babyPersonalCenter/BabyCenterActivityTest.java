/*
 * Checks that a baby can be deleted from the baby center screen, which removes it from the family
 * on the server and from the stored family info. Setup creates a user with a token and a family
 * where the user has member type 2. It adds one child born at local midnight, signs the user in,
 * and logs out after each test. The test hands the screen an MBo for the child inside a bundle and
 * checks the shown name, birthday and star sign. It then goes through the edit popup and the
 * confirmation dialog.
 */
package cn.bridaren.shuidi.ui.babyPersonalCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class BabyCenterActivityTest {
    private Store.User user;
    private Store.Child child;

    @Before
    public void signInWithABaby() throws Exception {
        StandInServer.ensureRunning();
        user = StubServer.store().newUser();
        StubServer.store().issueToken(user);
        Store.Family family = StubServer.store().ensureFamily(user, 2);
        child = new Store.Child();
        child.id = StubServer.store().nextId();
        child.familyId = family.id;
        child.name = "豆豆";
        Calendar birth = Calendar.getInstance();
        // Calendar.set keeps the current milliseconds, but dividing by 1000 drops them, so birth
        // is whole seconds at local midnight.
        birth.set(2020, Calendar.MARCH, 21, 0, 0, 0);
        child.birth = birth.getTimeInMillis() / 1000;
        StubServer.store().children.put(child.id, child);
        family.children.add(child.id);
        user.name = "mama";
        StandInServer.signIn(user);
    }

    @After
    public void signOut() {
        UserInfoManager.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void deletingTheBabyRemovesItFromTheFamily() throws Exception {
        MBo baby = new MBo();
        baby.setI(child.id);
        baby.setN(child.name);
        baby.setB(child.birth);
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", baby);
        // The MBo is nested in a Bundle under "object", as AlbumTestSupport.route does for notes,
        // and boolean1 is set to true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyCenterActivity.class)
                .putExtra("boolean1", true).putExtra("object", bundle);
        BabyCenterActivity activity = Robolectric.buildActivity(BabyCenterActivity.class, intent).setup().get();
        assertEquals("豆豆", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        // The birthday is shown as year, month and day with zero-padded month and day.
        assertEquals("2020年03月21日", ((TextView) activity.findViewById(R.id.birthday)).getText().toString());
        // The star sign shown for this birthday must be the aries string.
        assertEquals(activity.getString(R.string.aries), ((TextView) activity.findViewById(R.id.constellation)).getText().toString());

        activity.findViewById(R.id.edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's content view has a LinearLayout as its first child, and that layout's second
        // item is used here as the delete action.
        LinearLayout menu = (LinearLayout) ((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        menu.getChildAt(1).performClick();
        // Idling again shows the confirmation dialog, whose positive button then confirms the
        // deletion.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Finishing is taken as the end of the delete call, after which both server and local
        // family data are checked.
        StandInServer.waitFor(activity::isFinishing);
        assertTrue(StubServer.store().familyOf(user).children.isEmpty());
        // The locally stored family info must have dropped the child as well, not only the server.
        assertEquals(0, FamilyInfoManager.getChildList(FamilyInfoManager.getFamilyInfo(activity)).size());
    }
}
