package cn.bridaren.shuidi.ui.friendDynamic;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.data.more.themeAlbum.ActivityThemeAlbumBrowserTwo;
import cn.bridaren.shuidi.ui.relationship.SocialTestSupport;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

/**
 * A friend's published dynamic album and theme album, opened from the feed by id, are loaded from
 * the server and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendDynamicAlbumsTest extends DataJobsBase {

    /**
     * Each call creates a new friend and family; kind names the table, and titleKey is the field
     * holding the title, since albums use title and themes use name.
     */
    private long publishedByFriend(String kind, String titleKey, String title) {
        synchronized (store) {
            Store.User friend = store.newUser();
            friend.name = "小明妈妈";
            Store.Family f = store.ensureFamily(friend, 2);
            // Rows are stored with show set to 1 and an empty frames list; the returned id is the
            // store's generated one.
            return (Long) store.insert(kind, Json.obj("fid", f.id, "creator", friend.mid, titleKey, title,
                    "ct", Store.now(), "show", 1, "frames", new ArrayList<Object>())).get("id");
        }
    }

    @Test
    public void friendsDynamicAlbumShows() throws Exception {
        signInWithChild();
        long id = publishedByFriend("album", "title", "周岁");

        // The screen takes the album id and the author name from these extras.
        Intent i = new Intent().putExtra("dynamic_album_id", id).putExtra("author", "小明妈妈");
        ActivityDynamicAlbumShowForFriendDynamic screen = Robolectric.buildActivity(ActivityDynamicAlbumShowForFriendDynamic.class, i).setup().get();
        waitFor(() -> !SDProgressHUD.isShowing(screen));

        SDNavigationBar bar = (SDNavigationBar) screen.findViewById(R.id.share_navigation_bar);
        // The title comes from the loaded album row, not from the intent.
        assertEquals("周岁", bar.titleView.getText().toString());
        assertEquals("小明妈妈", ((TextView) screen.findViewById(R.id.from_text)).getText().toString());
        // A GONE fail view means the load succeeded.
        assertEquals(View.GONE, screen.findViewById(R.id.load_fail).getVisibility());
    }

    @Test
    public void playOnADeletedAlbumLeavesTheFailViewUp() throws Exception {
        signInWithChild();
        long id = publishedByFriend("album", "title", "周岁");
        synchronized (store) {
            // Setting del to 1 on the stored row marks the album deleted before the screen loads
            // it.
            store.get("album", id).put("del", 1);
        }

        Intent i = new Intent().putExtra("dynamic_album_id", id).putExtra("author", "小明妈妈");
        ActivityDynamicAlbumShowForFriendDynamic screen = Robolectric.buildActivity(ActivityDynamicAlbumShowForFriendDynamic.class, i).setup().get();
        waitFor(() -> !SDProgressHUD.isShowing(screen));
        screen.findViewById(R.id.play_button).performClick();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.load_fail).getVisibility());
        // The failure is shown in place; the screen does not close.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void friendsThemeAlbumShowsAndOpensItsBrowser() throws Exception {
        signInWithChild();
        long id = publishedByFriend("theme", "name", "第一次旅行");
        synchronized (store) {
            // A page row points at the theme through tid, so the theme has content to show.
            store.insert("theme_page", Json.obj("tid", id, "t", Store.now(), "mid", store.nextId(), "mtype", 0, "text", "海边"));
        }

        // The theme screen reads its id, name, publisher and publish time from these extras.
        Intent i = new Intent().putExtra("theme_album_id", id).putExtra("album_name", "第一次旅行")
                .putExtra("who_publish", "小明妈妈").putExtra("publish_time", System.currentTimeMillis());
        ActivityThemeAlbumShowForFriendDynamic screen = Robolectric.buildActivity(ActivityThemeAlbumShowForFriendDynamic.class, i).setup().get();
        waitFor(() -> !SDProgressHUD.isShowing(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.load_fail).getVisibility());

        screen.findViewById(R.id.theme_album_layout).performClick();
        // nextStarted returns the started activity of the given class, so a non-null result means
        // the tap opened the browser.
        assertNotNull(SocialTestSupport.nextStarted(screen, ActivityThemeAlbumBrowserTwo.class));
    }
}
