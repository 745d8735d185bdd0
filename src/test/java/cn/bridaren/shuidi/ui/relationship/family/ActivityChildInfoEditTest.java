/*
 * Signs in a user whose family on the StubServer store holds one seeded child, then drives the
 * child info edit screen with Robolectric, changing the name through the name screen and the
 * birthday through the date dialog. Each change is checked in two places, the store's child record
 * and the app's child manager, so the test fails if either the request or the local update is
 * lost. The test reads the child at index 0, so it relies on the setup seeding exactly one child
 * before signing in.
 */
package cn.bridaren.shuidi.ui.relationship.family;

import static org.junit.Assert.assertEquals;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.clickText;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.signIn;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.useStandInServer;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.child.MyChildInfo;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.ui.widget.SDDatePickerDlg;
import cn.cydevex.util.StrUtil;

/**
 * Edits a child's name and birthday through the child info screen and checks that the stand-in
 * server and the app's child list hold the new values.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityChildInfoEditTest {
    /**
     * Plain password: the store keeps only its StrUtil.encodePassword form, while signIn is given
     * this text unencoded.
     */
    private static final String kPassword = "secret1";

    /**
     * Kept so the test can look the same child up again in store.children by its id after each
     * edit.
     */
    private Store.Child storedChild;

    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Before
    public void signInWithOneChild() throws Exception {
        // Runs first so that the seeding and sign-in below go to the StubServer.
        useStandInServer();
        Store store = StubServer.store();
        Store.User user = store.newUser();
        // Builds an 11-digit phone from the user's mid: its last eight digits, zero-padded, after
        // 131, so mid 42 gives 13100000042.
        user.phone = "131" + String.format("%08d", user.mid % 100000000);
        user.pw = StrUtil.encodePassword(kPassword);
        Store.Family family = store.ensureFamily(user, 1);
        storedChild = new Store.Child();
        storedChild.id = store.nextId();
        storedChild.familyId = family.id;
        storedChild.name = "豆豆";
        storedChild.birth = 1420070400L; // 2015-01-01
        storedChild.sex = 1;
        // The child is linked both ways: into the store's child table by id and into the family's
        // list of child ids.
        store.children.put(storedChild.id, storedChild);
        family.children.add(storedChild.id);

        signIn(user.phone, kPassword);
    }

    @Test
    public void editedNameAndBirthdayAreHeldByServerAndChildList() throws Exception {
        MyChildInfo child = ShuiDi.controller().getChildManager().myChildAt(0);
        // A bare activity serves as caller so that the start made by open() can be captured with
        // nextStarted.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityChildInfoEdit.open(caller, child);
        Intent editIntent = nextStarted(caller, ActivityChildInfoEdit.class);
        ActivityChildInfoEdit edit = Robolectric.buildActivity(ActivityChildInfoEdit.class, editIntent).setup().get();

        // name: the name screen sends it and reports back
        edit.findViewById(R.id.bnChildName).performClick();
        Intent nameIntent = nextStarted(edit, ActivityModifyChildName.class);
        ActivityModifyChildName name = Robolectric.buildActivity(ActivityModifyChildName.class, nameIntent).setup().get();
        ((EditText) name.findViewById(R.id.editText)).setText("糖糖");
        name.findViewById(R.id.bnSubmit).performClick();
        // Waits until the name screen is finishing before reading its result code.
        waitFor(() -> name.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
        // The edit screen and the name screen are built apart, so the name screen's result is
        // handed to the edit screen by hand, with no data intent.
        shadowOf(edit).receiveResult(nameIntent, Activity.RESULT_OK, null);
        assertEquals("糖糖", StubServer.store().children.get(storedChild.id).name);
        assertEquals("糖糖", ShuiDi.controller().getChildManager().myChildAt(0).name());

        // birthday: picked in the date dialog
        edit.findViewById(R.id.bnChildBirthday).performClick();
        SDDatePickerDlg picker = (SDDatePickerDlg) edit.findViewById(R.id.view_date_picker_dlg);
        // Calendar months are zero-based, so MARCH is 2.
        picker.updateDate(2016, Calendar.MARCH, 8);
        clickText(picker, "确定");
        // Polls the store until the birth value differs from the seeded one, since the save does
        // not finish within the click.
        waitFor(() -> StubServer.store().children.get(storedChild.id).birth != 1420070400L);
        Calendar held = Calendar.getInstance();
        // birthTime() is read as milliseconds, while the store's birth is in seconds and is
        // multiplied by 1000 below.
        held.setTimeInMillis(ShuiDi.controller().getChildManager().myChildAt(0).birthTime());
        assertEquals(2016, held.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, held.get(Calendar.MONTH));
        assertEquals(8, held.get(Calendar.DAY_OF_MONTH));
        Calendar stored = Calendar.getInstance();
        // birth is a long, so multiplying it by 1000 cannot overflow.
        stored.setTimeInMillis(StubServer.store().children.get(storedChild.id).birth * 1000);
        assertEquals(8, stored.get(Calendar.DAY_OF_MONTH));
    }

}
