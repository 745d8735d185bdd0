/*
 * Exercises the album's height and weight screens. The detail screens show a measurement, open the
 * number editor or delete it from their edit dialog, and take comments and likes. The editor saves
 * typed values back to the server row. measurement inserts a row into the stub server table of the
 * given kind and fills a NoteBo with the same id, child and timestamps, so screen and server
 * describe one entry. Tests then act through the views and compare the server row, the local note
 * database or the screen text.
 */
package cn.bridaren.shuidi.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class HeightDetailActivityTest extends AlbumTestSupport {
    /** A measurement on the server and the album's note of it (kind "height" or "weight"). */
    private Map<String, Object> measurement(String kind, float value, NoteBo note) {
        // The row gets the child's family and child ids, the value as a double and one timestamp
        // for both age and ct, so edits can be checked against it.
        Map<String, Object> x = new LinkedHashMap<>();
        x.put("fid", child.familyId);
        x.put("mid", child.id);
        x.put(kind, (double) value);
        x.put("age", 1609459200L); // 2021-01-01
        x.put("ct", 1609459200L);
        x.put("creator", user.mid);
        StubServer.store().insert(kind, x);
        // The id that insert assigned is read back from the same map, which stays the live row
        // that later assertions inspect.
        note.setId((Long) x.get("id"));
        note.setMid(child.id);
        note.setAge(1609459200L);
        note.setCreate_time(1609459200L);
        // Only the field matching the kind is set; the other keeps its default.
        if (kind.equals("height")) note.setHeight(value); else note.setWeight(value);
        return x;
    }

    @Test
    public void aHeightOpenedFromTheAlbumIsEditedThroughTheNumberScreen() throws Exception {
        NoteBo note = new NoteBo();
        Map<String, Object> height = measurement("height", 75.5f, note);
        HeightDetailActivity detail = Robolectric.buildActivity(HeightDetailActivity.class, AlbumTestSupport.route(HeightDetailActivity.class, note)).setup().get();
        assertEquals("豆豆", ((TextView) detail.findViewById(R.id.headview_nomal_title)).getText().toString());
        // 75.5f is shown as "75.5", so the value appears with its single decimal and no padding.
        assertEquals("75.5", ((TextView) detail.findViewById(R.id.value)).getText().toString());
        assertEquals(detail.getString(R.string.height_cm), ((TextView) detail.findViewById(R.id.type)).getText().toString());
        assertEquals("2021.01.01", ((TextView) detail.findViewById(R.id.calendar)).getText().toString());

        detail.findViewById(R.id.headview_nomal_edit).performClick();
        // Item 0 of the edit dialog opens the editor; the deletion test uses item 1.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent next = AlbumTestSupport.nextActivity();
        assertEquals(AddWeightHeightActivity.class.getName(), next.getComponent().getClassName());

        AddWeightHeightActivity edit = Robolectric.buildActivity(AddWeightHeightActivity.class, next).setup().get();
        EditText value = (EditText) edit.findViewById(R.id.value);
        assertEquals("75.5", value.getText().toString());
        value.setText("80");
        edit.findViewById(R.id.headview_nomal_edit).performClick();
        StandInServer.waitFor(edit::isFinishing);
        // The typed "80" must reach the server row as the number 80.0, within a small tolerance.
        assertEquals(80.0, ((Number) height.get("height")).doubleValue(), 0.001);
    }

    @Test
    public void aWeightEditedKeepsItsDateAndItsTypedValue() throws Exception {
        NoteBo note = new NoteBo();
        Map<String, Object> weight = measurement("weight", 9.5f, note);
        // The editor is built straight from the route intent, with int1 set to 1 and boolean1 set
        // to true for editing this weight.
        Intent intent = AlbumTestSupport.route(AddWeightHeightActivity.class, note).putExtra("int1", 1).putExtra("boolean1", true);
        AddWeightHeightActivity edit = Robolectric.buildActivity(AddWeightHeightActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.value)).setText("9.29");
        edit.findViewById(R.id.headview_nomal_edit).performClick();
        StandInServer.waitFor(edit::isFinishing);
        // age must keep the inserted timestamp, and 9.29 must be stored with both decimals.
        assertEquals(1609459200L, ((Number) weight.get("age")).longValue());
        assertEquals(9.29, ((Number) weight.get("weight")).doubleValue(), 0.001);
    }

    @Test
    public void aValueThatIsNoNumberIsNotSent() throws Exception {
        // A null note and int1 0 give the editor no existing entry; "." is text the field accepts
        // but that holds no number.
        Intent intent = AlbumTestSupport.route(AddWeightHeightActivity.class, null).putExtra("int1", 0);
        AddWeightHeightActivity add = Robolectric.buildActivity(AddWeightHeightActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.value)).setText(".");
        add.findViewById(R.id.headview_nomal_edit).performClick();
        // Only the custom toast with the height_is_null message is checked, right after the click,
        // with nothing awaited.
        assertTrue(org.robolectric.shadows.ShadowToast.showedCustomToast(add.getString(R.string.height_is_null), R.id.view_toast_message));
    }

    @Test
    public void aWeightDeletedFromItsDetailLeavesTheServerAndTheAlbum() throws Exception {
        NoteBo note = new NoteBo();
        Map<String, Object> weight = measurement("weight", 9.5f, note);
        // The note is also put into the local database so the test can see the deletion remove it
        // there.
        NoteDaoImp.insertData(note);
        WeightDetailActivity detail = Robolectric.buildActivity(WeightDetailActivity.class, AlbumTestSupport.route(WeightDetailActivity.class, note)).setup().get();
        assertEquals("9.5", ((TextView) detail.findViewById(R.id.value)).getText().toString());

        detail.findViewById(R.id.headview_nomal_edit).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        StandInServer.waitFor(detail::isFinishing);
        // Deletion marks the server row with a del key instead of removing the row from the table.
        assertTrue(weight.containsKey("del"));
        assertNull(NoteDaoImp.queryDataById(note.getId()));
    }

    @Test
    public void aHeightOpenedFromTheNewsFeedTakesCommentsButNoEdits() throws Exception {
        NoteBo note = new NoteBo();
        measurement("height", 75.5f, note);
        // AblumMessageFragment: a feed item not in the album's notes comes with boolean1 true
        Intent intent = AlbumTestSupport.route(HeightDetailActivity.class, note).putExtra("boolean1", true);
        HeightDetailActivity detail = Robolectric.buildActivity(HeightDetailActivity.class, intent).setup().get();
        // With boolean1 set, the header edit button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.headview_nomal_edit).getVisibility());

        ((EditText) detail.findViewById(R.id.et_comment)).setText("长高了");
        detail.findViewById(R.id.send).performClick();
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerview);
        // One item in the list is the sign that the comment was sent and loaded back.
        StandInServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        Map<String, Object> comment = null;
        for (Map<String, Object> c : StubServer.store().table("comment").values()) {
            // A comment is matched by kind and target id; if several match, the last one scanned
            // wins, and if none does, the next line throws a NullPointerException.
            if ("height".equals(c.get("kind")) && ((Number) c.get("target")).longValue() == note.getId()) comment = c;
        }
        assertEquals("长高了", comment.get("c"));
        assertEquals(user.mid, ((Number) comment.get("mid")).longValue());
    }

    @Test
    public void likingAWeightCountsTheSignedInMember() throws Exception {
        NoteBo note = new NoteBo();
        measurement("weight", 9.5f, note);
        WeightDetailActivity detail = Robolectric.buildActivity(WeightDetailActivity.class, AlbumTestSupport.route(WeightDetailActivity.class, note)).setup().get();
        TextView praise = (TextView) detail.findViewById(R.id.praise);
        // The like count reads "0" once loaded, so waiting for it keeps the click from coming
        // before the screen has its data.
        StandInServer.waitFor(() -> "0".equals(praise.getText().toString()));

        praise.performClick();
        StandInServer.waitFor(() -> "1".equals(praise.getText().toString()));
        Map<String, Object> like = null;
        for (Map<String, Object> l : StubServer.store().table("like").values()) {
            if ("weight".equals(l.get("kind")) && ((Number) l.get("target")).longValue() == note.getId()) like = l;
        }
        // The like row must record the signed-in user's mid.
        assertEquals(user.mid, ((Number) like.get("mid")).longValue());
    }
}
