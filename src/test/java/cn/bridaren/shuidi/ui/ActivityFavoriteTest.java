/*
 * Adds two photos for the signed-in child, marks the second as favourite and opens
 * ActivityFavorite. The test then follows the tap on that row into ActivityMediaBrowser and from
 * there into ActivityExportSelectMedia. Each screen is built from the intent that the previous one
 * started, so the steps must run in this order.
 */
package cn.bridaren.shuidi.ui;

import static org.junit.Assert.*;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.data.media.ActivityExportSelectMedia;
import cn.bridaren.shuidi.ui.data.media.ActivityMediaBrowser;
import cn.bridaren.shuidi.ui.relationship.SocialTestSupport;

/**
 * The child's favourites screen lists only the photo marked favourite, and a tap on it opens the
 * media browser, whose export tells that it can't pick from there.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFavoriteTest extends DataJobsBase {

    @Test
    public void listsTheFavouritePhotos() throws Exception {
        ChildInfo child = signInWithChild();
        addPhotos(child, 2);
        IMedia favourite = ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId()).get(1);
        // The flag is set before the screen is built, because the list is checked right after
        // setup with no refresh.
        favourite.setFavor(true);

        ActivityFavorite screen = Robolectric.buildActivity(ActivityFavorite.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.favorite_listview);
        assertEquals("宝宝精选", ((cn.bridaren.shuidi.ui.widget.SDNavigationBar) screen.findViewById(R.id.navigationbar)).titleView.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        // assertSame requires the adapter to hold the media manager's own object, not an equal
        // copy.
        assertSame(favourite, list.getAdapter().getItem(0));

        // A row built with no view to reuse is clicked directly, which is how the list's tap
        // reaches the browser.
        list.getAdapter().getView(0, null, list).performClick();
        ActivityMediaBrowser browser = Robolectric.buildActivity(ActivityMediaBrowser.class,
                SocialTestSupport.nextStarted(screen, ActivityMediaBrowser.class)).setup().get();

        // "存到手机": the browser holds no groups here, so the picker says so and closes
        browser.onPopSheetItemClicked(51);
        ActivityExportSelectMedia export = Robolectric.buildActivity(ActivityExportSelectMedia.class,
                SocialTestSupport.nextStarted(browser, ActivityExportSelectMedia.class)).setup().get();
        // The picker finishes itself during setup and shows the app's
        // can_not_select_photo_by_error text.
        assertTrue(export.isFinishing());
        assertEquals(export.getString(R.string.can_not_select_photo_by_error), ShadowToast.getTextOfLatestToast());
    }
}
