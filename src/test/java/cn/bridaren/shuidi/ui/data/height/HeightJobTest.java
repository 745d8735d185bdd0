/*
 * Drives a signed-in parent's height screens against the stub server and checks both the server's
 * height table and the family height manager. One test saves 98.5 through the edit screen and
 * waits until the local entry is marked uploaded with the server row's id. It then deletes that
 * entry from the detail screen. A second test enters only a dot and checks that the editor stays
 * open with a prompt. A third seeds 101 rows and checks that one refresh brings all of them in.
 */
package cn.bridaren.shuidi.ui.data.height;

import static org.junit.Assert.*;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.height.FamilyHeightManager;
import cn.bridaren.shuidi.background.data.height.HeightOfMine;
import cn.bridaren.shuidi.background.data.height.IHeight;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.ui.data.DataJobsBase;

@RunWith(RobolectricTestRunner.class)
public class HeightJobTest extends DataJobsBase {

    @Test
    public void addHeightThenDescribeAndRemoveIt() throws Exception {
        ChildInfo child = signInWithChild();

        ActivityHeightEdit edit = Robolectric.buildActivity(ActivityHeightEdit.class).setup().get();
        ((EditText) edit.findViewById(R.id.heightText)).setText("98.5");
        edit.findViewById(R.id.bnNavbarRight).performClick();
        // The editor finishes as soon as save is clicked, but the server row is only waited for
        // afterwards, so the checks below wait on the store instead of asserting at once.
        assertTrue(edit.isFinishing());

        // The stand-in holds it, and the family's list holds it with the server's id once the
        // publish answer is back.
        waitFor(() -> store.table("height").size() == 1);
        // The table is a navigable map, so with exactly one row, firstEntry is the height just
        // saved.
        Map<String, Object> row = store.table("height").firstEntry().getValue();
        assertEquals(98.5, ((Number) row.get("height")).doubleValue(), 0.001);
        FamilyHeightManager fhm = ShuiDi.controller().getHeightManager().familyHeightManager(child.familyId());
        List<IHeight> heights = fhm.getOneChildHeights(child.childId());
        assertEquals(1, heights.size());
        final HeightOfMine mine = (HeightOfMine) heights.get(0);
        waitFor(() -> mine.uploadStatus() == HeightOfMine.UploadStatus.kYes);
        assertEquals(((Number) row.get("id")).longValue(), mine.sourceId());

        // Its detail page shows it; deleting it there deletes it on the stand-in and drops it from the
        // list.
        ActivityHeightDesc.open(edit, mine);
        // open only starts an intent on the editor, and Robolectric does not launch it, so that
        // intent is built into the detail activity by hand.
        ActivityHeightDesc desc = Robolectric.buildActivity(ActivityHeightDesc.class,
                Shadows.shadowOf(edit).getNextStartedActivity()).setup().get();
        desc.onEditItemSelected(23);
        desc.onEditItemSelected(29);
        waitFor(desc::isFinishing);
        // After the delete the row stays in the store and carries a del key, so the table still
        // has a first entry to inspect.
        assertTrue(store.table("height").firstEntry().getValue().containsKey("del"));
        assertTrue(fhm.getOneChildHeights(child.childId()).isEmpty());
    }

    @Test
    public void aLoneDotIsAskedForAgain() {
        signInWithChild();
        ActivityHeightEdit edit = Robolectric.buildActivity(ActivityHeightEdit.class).setup().get();
        ((EditText) edit.findViewById(R.id.heightText)).setText(".");
        edit.findViewById(R.id.bnNavbarRight).performClick();
        // The dot is refused with a prompt asking for the baby's height, and the editor is not
        // finished.
        assertEquals("请输入宝宝身高~", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aFamilyRefreshPullsEveryPage() {
        ChildInfo child = signInWithChild();
        synchronized (store) {
            // All 101 rows carry the signed-in child's family and child ids, so getOneChildHeights
            // for that child must return every one of them.
            for (int i = 0; i < 101; i++) {
                store.insert("height", Json.obj("fid", child.familyId(), "mid", child.childId(), "height", 80.5,
                        "ct", Store.now(), "mt", store.nextId()));
            }
        }
        FamilyHeightManager fhm = ShuiDi.controller().getHeightManager().familyHeightManager(child.familyId());
        final boolean[] done = new boolean[1];
        // done is only set true on success, so a failed refresh leaves the wait unmet.
        fhm.refresh((succ, tips) -> done[0] = succ);
        waitFor(() -> done[0]);
        assertEquals(101, fhm.getOneChildHeights(child.childId()).size());
        // Clears the seeded rows so that other tests using the same store do not see them.
        store.table("height").clear();
    }
}
