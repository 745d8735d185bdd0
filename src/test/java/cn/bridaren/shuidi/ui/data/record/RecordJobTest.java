package cn.bridaren.shuidi.ui.data.record;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Map;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.time_line.TimeLine;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.DataJobsBase;

@RunWith(RobolectricTestRunner.class)
public class RecordJobTest extends DataJobsBase {

    @Test
    public void publishRecordForTheChild() throws Exception {
        // Signs in with an account that has one child; the returned child owns the timeline and
        // the record below.
        ChildInfo child = signInWithChild();
        // The cast to TimeLine.Editor gives access to createRecord(), which supplies the empty
        // record the editor opens with.
        TimeLine.Editor timeLine = (TimeLine.Editor) ShuiDi.controller().getTimeLineManager().timeLineOfChild(child);
        Activity timeLineScreen = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityRecordEdit.open(timeLineScreen, timeLine.createRecord(), child, 0);
        // The editor is built from the intent the host activity tried to start, so it receives the
        // record and child passed to open().
        ActivityRecordEdit edit = Robolectric.buildActivity(ActivityRecordEdit.class,
                Shadows.shadowOf(timeLineScreen).getNextStartedActivity()).setup().get();

        ((EditText) edit.findViewById(R.id.editText)).setText("今天会走路了");

        // The right navigation-bar button publishes; the editor is then expected to finish at
        // once, while the upload completes later.
        edit.findViewById(R.id.bnNavbarRight).performClick();
        assertTrue(edit.isFinishing());

        // The stand-in holds the record, its text, for the child.
        waitFor(() -> !store.table("record").isEmpty());
        Map<String, Object> row = store.table("record").firstEntry().getValue();
        assertEquals("今天会走路了", row.get("text"));
        // The cids field is checked only as text containing the child's id, so any list formatting
        // passes as long as the id appears.
        assertTrue(String.valueOf(row.get("cids")).contains(String.valueOf(child.childId())));
    }

    @Test
    public void aDetailPageOpenedWithoutItsRecordCloses() throws Exception {
        signInWithChild();
        // No intent is given, so the screen has no record to show and is expected to finish during
        // setup.
        ActivityRecordDesc desc = Robolectric.buildActivity(ActivityRecordDesc.class).setup().get();
        assertTrue(desc.isFinishing());
    }
}
