package cn.bridaren.shuidi.ui.data.weight;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.weight.FamilyWeightManager;
import cn.bridaren.shuidi.background.data.weight.FriendWeightPuller;
import cn.bridaren.shuidi.background.data.weight.WeightOfMine;
import cn.bridaren.shuidi.background.data.weight.IWeight;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.ui.data.DataJobsBase;

@RunWith(RobolectricTestRunner.class)
public class WeightJobTest extends DataJobsBase {

    @Test
    public void addWeightThenDescribeAndRemoveIt() throws Exception {
        ChildInfo child = signInWithChild();

        // Typing 12.5 and pressing the navbar's right button saves the weight; the screen finishes
        // at once, before the upload answers.
        ActivityWeightEdit edit = Robolectric.buildActivity(ActivityWeightEdit.class).setup().get();
        ((EditText) edit.findViewById(R.id.weightText)).setText("12.5");
        edit.findViewById(R.id.bnNavbarRight).performClick();
        assertTrue(edit.isFinishing());

        // The stand-in holds it, and the family's list holds it with the server's id once the
        // publish answer is back.
        waitFor(() -> store.table("weight").size() == 1);
        Map<String, Object> row = store.table("weight").firstEntry().getValue();
        // The server row holds 12.5, compared within 0.001.
        assertEquals(12.5, ((Number) row.get("weight")).doubleValue(), 0.001);
        FamilyWeightManager fhm = ShuiDi.controller().getWeightManager().familyWeightManager(child.familyId());
        List<IWeight> weights = fhm.getOneChildWeights(child.childId());
        assertEquals(1, weights.size());
        final WeightOfMine mine = (WeightOfMine) weights.get(0);
        // The status turns kYes only when the publish answer is back, and only then does sourceId
        // match the server row's id.
        waitFor(() -> mine.uploadStatus() == WeightOfMine.UploadStatus.kYes);
        assertEquals(((Number) row.get("id")).longValue(), mine.sourceId());

        // Its detail page shows it; deleting it there deletes it on the stand-in and drops it from the
        // list.
        ActivityWeightDesc.open(edit, mine);
        ActivityWeightDesc desc = Robolectric.buildActivity(ActivityWeightDesc.class,
                Shadows.shadowOf(edit).getNextStartedActivity()).setup().get();
        // Choosing menu item 23 and then 29 is the sequence that deletes the weight; the screen
        // finishes once the delete is done.
        desc.onEditItemSelected(23);
        desc.onEditItemSelected(29);
        waitFor(desc::isFinishing);
        // The server keeps the row and marks it with a del key, while the local list drops the
        // entry.
        assertTrue(store.table("weight").firstEntry().getValue().containsKey("del"));
        assertTrue(fhm.getOneChildWeights(child.childId()).isEmpty());
    }

    @Test
    public void aFriendWeightPullFollowsChangesAndRemovals() {
        ChildInfo child = signInWithChild();
        Map<String, Object> row;
        synchronized (store) {
            // insert returns the stored row; keeping it lets the test change that same row later.
            row = store.insert("weight", Json.obj("fid", child.familyId(), "mid", child.childId(), "weight", 10.5,
                    "ct", Store.now(), "mt", store.nextId()));
        }
        FriendWeightPuller puller = ShuiDi.controller().getWeightController().getFriendWeightPuller();
        pullFriendWeights(puller, child.familyId());
        assertEquals(1, puller.getFriendWeights().size());

        // An update replaces the earlier copy, and a removal drops it.
        synchronized (store) {
            // A new mt from nextId marks the row as changed, so the next pull picks it up; the
            // count stays 1, so the new copy replaces the old one and is not added beside it.
            row.put("weight", 11.5);
            row.put("mt", store.nextId());
        }
        pullFriendWeights(puller, child.familyId());
        assertEquals(1, puller.getFriendWeights().size());
        assertEquals(11.5f, puller.getFriendWeights().get(0).weight(), 0.001f);

        synchronized (store) {
            // del set to 1 with a fresh mt is how the server reports a removal, which empties the
            // pulled list.
            row.put("del", 1);
            row.put("mt", store.nextId());
        }
        pullFriendWeights(puller, child.familyId());
        assertTrue(puller.getFriendWeights().isEmpty());
    }

    @Test
    public void aFamilyRefreshPullsEveryPage() {
        ChildInfo child = signInWithChild();
        synchronized (store) {
            for (int i = 0; i < 101; i++) {
                store.insert("weight", Json.obj("fid", child.familyId(), "mid", child.childId(), "weight", 10.5,
                        "ct", Store.now(), "mt", store.nextId()));
            }
        }
        FamilyWeightManager fwm = ShuiDi.controller().getWeightManager().familyWeightManager(child.familyId());
        final boolean[] done = new boolean[1];
        fwm.refresh((succ, msg) -> done[0] = succ);
        waitFor(() -> done[0]);
        // Unlike the sticker refresh test, this count comes from the manager's in-memory list of
        // the child's weights.
        assertEquals(101, fwm.getOneChildWeights(child.childId()).size());
        store.table("weight").clear();
    }

    /**
     * Runs one pull for the family and blocks until its callback reports success; a failed pull
     * leaves done false, and waitFor keeps polling.
     */
    private static void pullFriendWeights(FriendWeightPuller puller, long familyId) {
        final boolean[] done = new boolean[1];
        puller.execute((succ, msg) -> done[0] = succ, familyId);
        waitFor(() -> done[0]);
    }

    @Test
    public void editAWholeWeightWhereTheDecimalMarkIsAComma() throws Exception {
        ChildInfo child = signInWithChild();
        // A local record of exactly 12 with status kNo, which has never been uploaded.
        WeightOfMine mine = new WeightOfMine(-1L, 0, child.childId(), System.currentTimeMillis(), 12f,
                System.currentTimeMillis(), WeightOfMine.UploadStatus.kNo.toInt(), "妈妈", 1);
        Locale locale = Locale.getDefault();
        // Germany's locale writes decimals with a comma, so a whole weight must still show as
        // plain 12; the finally block puts the old default back so later tests run in their usual
        // locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity desc = Robolectric.buildActivity(Activity.class).setup().get();
            ActivityWeightEdit.openForResult(desc, mine, 1);
            ActivityController<ActivityWeightEdit> edit = Robolectric.buildActivity(ActivityWeightEdit.class,
                    Shadows.shadowOf(desc).getNextStartedActivity()).setup();
            assertEquals("12", ((EditText) edit.get().findViewById(R.id.weightText)).getText().toString());
            edit.get().onBackPressed();
            assertTrue(edit.get().isFinishing());
            // Runs the rest of the lifecycle so that the screen is torn down while the German
            // locale is still in force.
            edit.pause().stop().destroy();
        } finally {
            Locale.setDefault(locale);
        }
    }
}
