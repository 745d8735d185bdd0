package cn.bridaren.shuidi.ui.data.media;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.data.media.other.MediaCaptuerHelper;
import cn.bridaren.shuidi.background.data.time_line.TimeLine;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.cydevex.ui.bitmap.SDBitmap;

/**
 * A parent browses the child's two photos and deletes the one on screen from the browser's menu:
 * the child keeps the other one and the browser stays open on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserJobTest extends DataJobsBase {

    private List<IMedia> childMedias(ChildInfo child) {
        return ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId());
    }

    @Test
    public void browseAndDeleteOnePhoto() throws Exception {
        final ChildInfo child = signInWithChild();
        TimeLine.Editor timeLine = (TimeLine.Editor) ShuiDi.controller().getTimeLineManager().timeLineOfChild(child);
        final MediaCaptuerHelper helper = timeLine.getCaptureHelper();
        for (int i = 0; i != 2; ++i) {
            Bitmap image = Bitmap.createBitmap(64 + i, 48, Bitmap.Config.ARGB_8888);
            helper.asyncAddPhoto(new SDBitmap(Bitmap.createScaledBitmap(image, 16, 12, false)), new SDBitmap(image));
        }
        waitFor(() -> helper.medias().size() == 2);
        helper.submit();
        waitFor(() -> childMedias(child).size() == 2);

        List<MediaGroup> groups = ShuiDi.controller().getIMediaManager(child.familyId()).getMediaGroupManager().allGroups();
        MediaGroup group = ShuiDi.controller().getMediaAll().groupForChildMedia(child.childId(), childMedias(child).get(0));
        List<IMedia> medias = new ArrayList<>(childMedias(child));
        IMedia first = medias.get(0);
        IMedia second = medias.get(1);

        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityMediaBrowser.open(opener, groups, group, medias, 0, child.childId(), child.name(), false);
        ActivityMediaBrowser browser = Robolectric.buildActivity(ActivityMediaBrowser.class,
                Shadows.shadowOf(opener).getNextStartedActivity()).setup().get();
        assertFalse(browser.isFinishing());

        // "删除" in the more menu, then the confirmation.
        browser.onPopSheetItemClicked(50);
        browser.onEditItemSelected(30);

        waitFor(() -> childMedias(child).size() == 1);
        assertSame(second, childMedias(child).get(0));
        assertFalse(childMedias(child).contains(first));
        assertEquals(1, medias.size());
        assertFalse(browser.isFinishing());
    }
}
