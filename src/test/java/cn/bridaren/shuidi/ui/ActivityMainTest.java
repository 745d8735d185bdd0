package cn.bridaren.shuidi.ui;

import static org.junit.Assert.*;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.friendDynamic.ActivityFriendDynamicShow;
import cn.bridaren.shuidi.ui.relationship.SocialTestSupport;
import cn.bridaren.shuidi.ui.relationship.friend.ActivityFriendHomepage;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

/**
 * For a signed-in parent the main screen shows the selected child's name and photos; its time
 * line shortcut and the side menu's friend news entry open their screens.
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
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertTrue(main.findViewById(R.id.bottom_bar_time_line).isEnabled());

        main.findViewById(R.id.bottom_bar_time_line).performClick();
        assertEquals(child.childId(), SocialTestSupport.nextStarted(main, ActivityFriendHomepage.class).getLongExtra("initChildID", -1));

        main.onMenuItemClick(31);
        assertNotNull(SocialTestSupport.nextStarted(main, ActivityFriendDynamicShow.class));
    }
}
