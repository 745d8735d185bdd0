/*
 * Each test signs in with a child through DataJobsBase before building ActivityMain. The first
 * test adds two photos, checks the list, the laid-out positions and the screens started from the
 * main screen. The second installs one phone photo and follows the import into the album picker.
 */
package cn.bridaren.shuidi.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.data.media.ingress.ActivityImportMedias;
import cn.bridaren.shuidi.ui.data.media.ingress.ActivityImportSelectBucket;
import cn.bridaren.shuidi.ui.friendDynamic.ActivityFriendDynamicShow;
import cn.bridaren.shuidi.ui.relationship.SocialTestSupport;
import cn.bridaren.shuidi.ui.relationship.friend.ActivityFriendHomepage;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

/**
 * For a signed-in parent the main screen shows the selected child's name and photos; its time
 * line shortcut and the side menu's friend news entry open their screens; its import opens the
 * phone's album.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest extends DataJobsBase {

    @Test
    public void showsTheChildsPhotosAndOpensItsTabs() throws Exception {
        ChildInfo child = signInWithChild();
        addPhotos(child, 2);

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals("宝宝", ((SDNavigationBar) main.findViewById(R.id.navigation)).titleView.getText().toString());
        ListView list = (ListView) main.findViewById(R.id.list);
        // The adapter's count includes the list's header and footer views, so they are taken off
        // to count photo rows: two photos give 2.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertTrue(main.findViewById(R.id.bottom_bar_time_line).isEnabled());

        // on a 720x1280 window: the title bar above the photo list, the bottom bar below it, all inside
        View bar = main.findViewById(R.id.bottombar);
        TestServer.layOut(main);
        // Each array receives an x and a y position, and only index 1, the y, is compared.
        int[] top = new int[2], rows = new int[2], bottom = new int[2];
        main.findViewById(R.id.navigation).getLocationInWindow(top);
        list.getLocationInWindow(rows);
        bar.getLocationInWindow(bottom);
        // The title must sit above the list, the list must be taller than half of 1280 (640), and
        // the list's bottom must not reach below the bar's top, with the bar itself ending within
        // 1280.
        assertTrue(top[1] < rows[1] && list.getHeight() > 640 && rows[1] + list.getHeight() <= bottom[1] && bottom[1] + bar.getHeight() <= 1280);

        main.findViewById(R.id.bottom_bar_time_line).performClick();
        // The default of -1 makes a missing initChildID extra fail instead of reading as some
        // child id.
        assertEquals(child.childId(), SocialTestSupport.nextStarted(main, ActivityFriendHomepage.class).getLongExtra("initChildID", -1));

        main.onMenuItemClick(31);
        assertNotNull(SocialTestSupport.nextStarted(main, ActivityFriendDynamicShow.class));
    }

    @Test
    public void theImportOpensThePhonesAlbumOnceTheAlbumsAreLoaded() throws Exception {
        signInWithChild();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg");
        // The file in the cache dir is registered as a photo of the phone's media store, so the
        // album picker has one album to show.
        PhoneMediaStore.install(photo.getPath());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

        main.findViewById(R.id.bottombar).performClick();
        ActivityImportSelectBucket buckets = Robolectric.buildActivity(ActivityImportSelectBucket.class,
                SocialTestSupport.nextStarted(main, ActivityImportSelectBucket.class)).setup().get();
        // Once its albums are loaded, the album picker itself starts the next screen.
        Intent picker = shadowOf(buckets).getNextStartedActivity();
        assertEquals(ActivityImportMedias.class.getName(), picker.getComponent().getClassName());
        // The album id passed on is expected to be the hash code of the photo's folder path
        // string.
        assertEquals(photo.getParent().hashCode(), picker.getIntExtra("bucket_id", 0));
    }
}
