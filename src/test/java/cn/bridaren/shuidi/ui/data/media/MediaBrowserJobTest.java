/*
 * Runs the media browser and the export picker on a child whose photos come from the capture
 * helper. The tests drive the menus by item id and read the results from the family's media
 * manager and from external storage. Each test builds a bare Activity as the opener. The intent
 * that open starts is then turned into the next activity by hand, because Robolectric does not
 * launch it. The limit test opens the picker directly with a limit of 101 and ticks 102 photos.
 */
package cn.bridaren.shuidi.ui.data.media;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.tools.ItemMediaForSelect;

/**
 * A parent browses the child's two photos: deleting the one on screen from the browser's menu
 * leaves the child the other one, and saving one to the phone through the export picker copies it
 * to DCIM/ShuiDi.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserJobTest extends DataJobsBase {

    /**
     * The manager is asked on each call, so waits after a delete see its current list.
     */
    private List<IMedia> childMedias(ChildInfo child) {
        return ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId());
    }

    /**
     * Set by sign-in in each test; openBrowser and childMedias both use its family and child ids.
     */
    private ChildInfo child;

    private void childWithTwoPhotos() {
        child = signInWithChild();
        addPhotos(child, 2);
    }

    /**
     * The browser gets all of the family's groups and the group of the first media, and it starts
     * at index 0, so the photo on screen is medias.get(0).
     */
    private ActivityMediaBrowser openBrowser(Activity opener, List<IMedia> medias) {
        List<MediaGroup> groups = ShuiDi.controller().getIMediaManager(child.familyId()).getMediaGroupManager().allGroups();
        MediaGroup group = ShuiDi.controller().getMediaAll().groupForChildMedia(child.childId(), medias.get(0));
        ActivityMediaBrowser.open(opener, groups, group, medias, 0, child.childId(), child.name(), false);
        return Robolectric.buildActivity(ActivityMediaBrowser.class,
                Shadows.shadowOf(opener).getNextStartedActivity()).setup().get();
    }

    /**
     * Depth-first search that returns the first ItemMediaForSelect under a row, or null if the row
     * holds none; unlike collect in the base class, it stops at the first hit.
     */
    private static ItemMediaForSelect firstItem(View v) {
        if (v instanceof ItemMediaForSelect) {
            return (ItemMediaForSelect) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i != g.getChildCount(); ++i) {
                ItemMediaForSelect r = firstItem(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void browseAndDeleteOnePhoto() throws Exception {
        childWithTwoPhotos();
        // This is a copy because the browser edits the list it is handed in place: after the
        // delete, this list holds one media.
        List<IMedia> medias = new ArrayList<>(childMedias(child));
        IMedia first = medias.get(0);
        IMedia second = medias.get(1);

        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityMediaBrowser browser = openBrowser(opener, medias);
        assertFalse(browser.isFinishing());

        // "删除" in the more menu, then the confirmation.
        browser.onPopSheetItemClicked(50);
        browser.onEditItemSelected(30);

        // Exactly the second photo is left, as the same object as before, and the browser stays
        // open instead of closing.
        waitFor(() -> childMedias(child).size() == 1);
        assertSame(second, childMedias(child).get(0));
        assertFalse(childMedias(child).contains(first));
        assertEquals(1, medias.size());
        assertFalse(browser.isFinishing());
    }

    @Test
    public void exportOnePhotoToThePhone() throws Exception {
        childWithTwoPhotos();
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityMediaBrowser browser = openBrowser(opener, new ArrayList<>(childMedias(child)));

        // "存到手机" in the more menu opens the picker; one photo is picked and the bar at the
        // bottom saves it.
        browser.onPopSheetItemClicked(51);
        ActivityExportSelectMedia export = Robolectric.buildActivity(ActivityExportSelectMedia.class,
                Shadows.shadowOf(browser).getNextStartedActivity()).setup().visible().get();
        ListView list = (ListView) export.findViewById(cn.bridaren.shuidi.R.id.list);
        ItemMediaForSelect item = null;
        // Each row is built fresh by getView with no view to reuse, and the loop stops at the
        // first row that holds a pick item.
        for (int i = 0; item == null && i != list.getAdapter().getCount(); ++i) {
            item = firstItem(list.getAdapter().getView(i, null, list));
        }
        assertNotNull(item);
        // The media is read before the click so that the saved file name can be matched to it.
        IMedia picked = item.media;
        item.performClick();
        ViewGroup content = (ViewGroup) export.findViewById(android.R.id.content);
        // The save bar is taken to be the last child of the content view.
        content.getChildAt(content.getChildCount() - 1).performClick();

        waitFor(export::isFinishing);
        // listFiles returns null when the directory does not exist, so assertNotNull also checks
        // that the export created it.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/ShuiDi");
        File[] files = dir.listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        // The file name ends in an underscore, the media id and .jpeg; for example, media id 7
        // gives a name ending _7.jpeg.
        assertTrue(files[0].getName().endsWith("_" + picked.mediaID() + ".jpeg"));
        // The copy carries the taken time in its EXIF data, so galleries order it by that time.
        assertEquals(android.text.format.DateFormat.format("yyyy:MM:dd kk:mm:ss", picked.takenTimeMillis()).toString(),
                new android.media.ExifInterface(files[0].getPath()).getAttribute(android.media.ExifInterface.TAG_DATETIME));
    }

    @Test
    public void exportPickerNamesALimitAbove100() throws Exception {
        child = signInWithChild();
        // 102 photos is one more than the limit of 101 passed to open, so the last tick is the one
        // the picker refuses.
        addPhotos(child, 102);
        List<IMedia> medias = childMedias(child);
        List<MediaGroup> groups = ShuiDi.controller().getIMediaManager(child.familyId()).getMediaGroupManager().allGroups();
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        // The server may allow more than 100 photos in one export.
        ActivityExportSelectMedia.open(opener, 101, groups,
                ShuiDi.controller().getMediaAll().groupForChildMedia(child.childId(), medias.get(0)));
        ActivityExportSelectMedia export = Robolectric.buildActivity(ActivityExportSelectMedia.class,
                Shadows.shadowOf(opener).getNextStartedActivity()).setup().get();

        // The loop needs at least 102 pick items, so rowViews builds every row of the list, in
        // list order.
        List<ItemMediaForSelect> items = rowViews(export, ItemMediaForSelect.class);
        for (int i = 0; i != 102; ++i) {
            items.get(i).performClick();
        }
        // The refused tick shows a toast that names the limit of 101.
        assertEquals("最多只能选择101张", ShadowToast.getTextOfLatestToast());
    }
}
