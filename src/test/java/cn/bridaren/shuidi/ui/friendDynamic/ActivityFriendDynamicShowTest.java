package cn.bridaren.shuidi.ui.friendDynamic;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.relationship.SocialTestSupport;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

/**
 * A friend's new dynamic album shows in the friend dynamic feed, and a comment written on it there reaches
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFriendDynamicShowTest extends DataJobsBase {

    @Test
    public void friendsAlbumShowsAndTakesAComment() throws Exception {
        signInWithChild();
        long albumId;
        // Store edits and reads are done while holding the store's monitor, as the scan of the
        // comment table below also does.
        synchronized (store) {
            Store.User friend = store.newUser();
            friend.name = "小明妈妈";
            Store.Family f = store.ensureFamily(friend, 2);
            Store.Child c = new Store.Child();
            c.id = store.nextId();
            c.familyId = f.id;
            c.name = "小明";
            c.birth = Store.now() - 86400L * 400;
            store.children.put(c.id, c);
            f.children.add(c.id);
            // The friend's family lists the signed-in account's number with perm 0, which puts the
            // friend's album into this account's feed.
            f.friends.put(ShuiDi.controller().getAccount().getShuidiNum(), Json.obj("perm", 0));
            // insert returns the stored row, whose generated id is kept to match the comment's
            // target later.
            albumId = (Long) store.insert("album", Json.obj("fid", f.id, "mid", c.id, "creator", friend.mid, "title", "周岁",
                    "ct", Store.now(), "frames", new ArrayList<Object>())).get("id");
        }

        ActivityFriendDynamicShow screen = Robolectric.buildActivity(ActivityFriendDynamicShow.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.refresh_list);
        waitFor(() -> screen.dataManager.itemCount() == 1);

        // The row view is asked from the adapter directly, past any header views, so no layout
        // pass is needed.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertTrue(SocialTestSupport.clickText(row, "评论"));
        ((EditText) screen.findViewById(R.id.comment_input)).setText("好可爱");
        screen.findViewById(R.id.comment_send).performClick();
        // Sending shows a progress HUD; its disappearing marks the end of the request.
        waitFor(() -> !SDProgressHUD.isShowing(screen));

        boolean onServer = false;
        synchronized (store) {
            for (Map<String, Object> c : store.table("comment").values())
                onServer |= "好可爱".equals(c.get("c")) && Long.valueOf(albumId).equals(c.get("target"));
        }
        assertTrue(onServer);
    }
}
