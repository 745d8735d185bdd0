/*
 * Exercises the media group editor and MediaGroupNeedQuery against the stub server. openGroup puts
 * the phone on Wi-Fi, signs in, adds two photos and opens the main tab. It waits until every photo
 * has a server id, then opens the editor on the first photo's group. The server-side date check
 * later looks the photo up by that id. The tests set 9 January 2015 for a picked photo, check that
 * the date dialog stays hidden when no photo is picked, and query a seeded group twice.
 */
package cn.bridaren.shuidi.ui.data.mediaGroup;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupNeedQuery;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.ui.widget.SDDatePickerDlg;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.main.ActivityMainTab;
import cn.bridaren.shuidi.ui.relationship.SocialTestSupport;
import cn.bridaren.shuidi.ui.tools.ItemMediaForSelect;

/**
 * A parent edits the group of the day's two photos, as the timeline's edit button opens it: the
 * date set for one photo moves it to that day, on the phone and on the server; the date needs a
 * picked photo.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaGroupJobTest extends DataJobsBase {

    private ChildInfo child;

    private ActivityMediaGroupEdit openGroup() {
        onWifi();
        child = signInWithChild();
        addPhotos(child, 2);
        Robolectric.buildActivity(ActivityMainTab.class).setup();
        // serverID is 0 until a photo is uploaded; on Wi-Fi the app sends its photos, so this
        // waits for both uploads.
        waitFor(() -> medias().stream().allMatch(m -> m.serverID() != 0));
        Activity timeLine = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityMediaGroupEdit.open(timeLine, ShuiDi.controller().getMediaAll().groupForChildMedia(child.childId(), medias().get(0)));
        return Robolectric.buildActivity(ActivityMediaGroupEdit.class,
                SocialTestSupport.nextStarted(timeLine, ActivityMediaGroupEdit.class)).setup().get();
    }

    private List<IMedia> medias() {
        return ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId());
    }

    @Test
    public void aPhotoMovesToTheDateSet() {
        ActivityMediaGroupEdit edit = openGroup();
        // Takes the first pick item in the editor's list; onItemClicked is called directly to pick
        // it before the date button is pressed.
        ItemMediaForSelect item = rowViews((ListView) edit.findViewById(R.id.listView), ItemMediaForSelect.class).get(0);
        IMedia photo = item.media;
        edit.onItemClicked(item);
        edit.findViewById(R.id.modifyTimeBn).performClick();
        SDDatePickerDlg picker = (SDDatePickerDlg) edit.findViewById(R.id.view_date_picker_dlg);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // The month is zero-based, as in Calendar, so 0 is January and the date set is 9 January
        // 2015.
        picker.updateDate(2015, 0, 9);
        SocialTestSupport.clickText(picker, "确定");

        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(ShuiDi.controller().getMediaAll().groupForChildMedia(child.childId(), photo).time());
        // Packs year, zero-based month and day into year*10000+month*100+day, so 9 January 2015
        // gives 2015*10000+0*100+9 = 20150009 and one equality checks all three parts.
        assertEquals(2015 * 10000 + 9, day.get(Calendar.YEAR) * 10000 + day.get(Calendar.MONTH) * 100 + day.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> {
            synchronized (store) {
                Map<String, Object> m = store.table("media").get(photo.serverID());
                Calendar c = Calendar.getInstance();
                long ct = ((Number) m.get("ct")).longValue();
                // ct may be held in seconds or in milliseconds; a value below 100000000000 is
                // taken as seconds and multiplied by 1000, so 1500000000 becomes 1500000000000.
                c.setTimeInMillis(ct < 100000000000L ? ct * 1000 : ct);
                return c.get(Calendar.YEAR) == 2015;
            }
        });
    }

    @Test
    public void theDateNeedsAPickedPhoto() {
        ActivityMediaGroupEdit edit = openGroup();
        edit.findViewById(R.id.modifyTimeBn).performClick();
        View picker = edit.findViewById(R.id.view_date_picker_dlg);
        // The dialog view may never be inflated, so either no view or a hidden one passes.
        assertTrue(picker == null || picker.getVisibility() != View.VISIBLE);
    }

    @Test
    public void aGroupQueriedAgainHoldsItsMediasOnce() {
        child = signInWithChild();
        Map<String, Object> group;
        synchronized (store) {
            // insert returns the stored row; its id is both the group number in the media's g
            // entry and the id the query is built with.
            group = store.insert("group", Json.obj("fid", child.familyId(), "cid", child.childId(), "title", "公园"));
            // The media is tied to the group through its g list entry, which holds the child id
            // and the group number gno.
            store.insert("media", Json.obj("fid", child.familyId(), "ty", 0, "ct", Store.now(), "d", 0,
                    "g", java.util.Arrays.asList(Json.obj("cid", child.childId(), "gno", group.get("id")))));
        }
        MediaGroupNeedQuery query = new MediaGroupNeedQuery(((Number) group.get("id")).longValue());
        // The same query object is run twice, so a mediaCount of 1 shows that the second answer
        // did not add the media again.
        for (int i = 0; i < 2; i++) {
            final boolean[] done = new boolean[1];
            query.query((succ, errMsg) -> done[0] = succ);
            waitFor(() -> done[0]);
        }
        assertEquals(1, query.mediaCount());
    }
}
