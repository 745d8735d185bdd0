package cn.bridaren.shuidi.ui.messageCenter;

import static org.junit.Assert.*;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import cn.bridaren.push.PushService;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.AccountImp;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.messageCenter.MessageCenter;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.data.media.ActivityMediaDesc;
import cn.bridaren.shuidi.ui.main.ActivityMainTab;
import cn.bridaren.shuidi.ui.main.timeLime.ActivityVisitorsInfo;
import cn.bridaren.shuidi.ui.relationship.family.ActivityFamilyFriendInfo;
import cn.bridaren.shuidi.ui.relationship.SocialTestSupport;

/**
 * The news and message centre of a parent who has just added a photo of the child and whose photo
 * a grandpa then comments on: the news page shows the photo's event, the message page the comment,
 * which opens the photo; the news page's header lists the family's visitors, who open from there.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAndMessageJobTest extends DataJobsBase {

    /** A grandpa of the family comments on the photo through the server, from his own phone. */
    private void grandpaComments(long mediaId, long familyId, String text) throws Exception {
        String token;
        synchronized (store) {
            Store.User grandpa = store.newUser();
            grandpa.name = "爷爷";
            store.families.get(familyId).friends.put(grandpa.mid, new LinkedHashMap<>(Json.obj("mt", 1, "perm", 1)));
            token = store.issueToken(grandpa);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(ServerConfig.urlWithSuffix("comment_media.php")).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(Json.write(Json.obj("token", token, "id", mediaId, "text", text)).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void newsShowsThePhotoAndMessagesTheComment() throws Exception {
        ChildInfo child = signInWithChild();
        onWifi();
        addPhotos(child, 1);
        IMedia photo = ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId()).get(0);
        // The main tab sends what is not on the server yet.
        Robolectric.buildActivity(ActivityMainTab.class).setup();
        waitFor(() -> photo.serverID() != 0);
        // The push service started with the push server the online config names (the start at
        // login may come before the config), run as the system would.
        waitFor(() -> !ServerConfig.pushServerAddr().equals(ServerConfig.kDefaultPushServer));
        ((AccountImp) ShuiDi.instance().getAccount()).tryStartPushService(false);
        Intent push = null;
        for (Intent i; (i = Shadows.shadowOf(ShuiDi.instance()).getNextStartedService()) != null; ) {
            if (PushService.class.getName().equals(i.getComponent().getClassName())) push = i;
        }
        Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
        // a push reaches only a connection that is up
        waitFor(() -> StubServer.pushConnected(ShuiDi.instance().getAccount().getShuidiNum()));
        grandpaComments(photo.serverID(), child.familyId(), "真可爱");
        ActivityNewsAndMessage centre = Robolectric.buildActivity(ActivityNewsAndMessage.class).setup().get();

        ListView news = (ListView) centre.findViewById(R.id.listOfFriendInfor);
        waitFor(() -> ((HeaderViewListAdapter) news.getAdapter()).getWrappedAdapter().getCount() == 1);
        View event = news.getAdapter().getView(news.getHeaderViewsCount(), null, news);
        assertTrue(((TextView) event.findViewById(R.id.eventDesc)).getText().toString().contains("宝宝"));

        waitFor(() -> ShuiDi.controller().getIMessageCenter().itemCount() == 1);
        centre.findViewById(R.id.rbTwo).performClick();
        ListView messages = (ListView) centre.findViewById(R.id.listAllComment);
        assertEquals(1, messages.getAdapter().getCount());
        View cell = messages.getAdapter().getView(0, null, messages);
        assertEquals("爷爷评论了：真可爱", ((TextView) cell.findViewById(R.id.textCommentContent)).getText().toString());
        messages.performItemClick(cell, 0, 0);
        SocialTestSupport.nextStarted(centre, ActivityMediaDesc.class);
    }

    @Test
    public void aVisitorOfTheFamilyIsShownAndOpened() {
        ChildInfo child = signInWithChild();
        synchronized (store) {
            // A grandpa of the family who has looked at it three times, as the server counts.
            Store.User grandpa = store.newUser();
            grandpa.name = "爷爷";
            store.families.get(child.familyId()).friends.put(grandpa.mid, new LinkedHashMap<>(Json.obj("mt", 3, "perm", 1)));
            store.insert("visit", Json.obj("fid", child.familyId(), "uid", grandpa.mid, "num", 3, "latest", Store.now()));
        }
        // The main tab brings the account's family, grandpa included, up to date.
        Robolectric.buildActivity(ActivityMainTab.class).setup();
        waitFor(() -> ShuiDi.controller().getMyFamily().grandPa() != null);
        ActivityNewsAndMessage centre = Robolectric.buildActivity(ActivityNewsAndMessage.class).setup().get();
        TextView visit = (TextView) centre.findViewById(R.id.visit);
        waitFor(() -> "来访纪录:爷爷".equals(visit.getText().toString()));

        ((View) visit.getParent()).performClick();
        ActivityVisitorsInfo visitors = Robolectric.buildActivity(ActivityVisitorsInfo.class,
                SocialTestSupport.nextStarted(centre, ActivityVisitorsInfo.class)).setup().get();
        ListView list = (ListView) visitors.findViewById(R.id.visitorsList);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        SocialTestSupport.nextStarted(visitors, ActivityFamilyFriendInfo.class);
    }

    /** A closed centre, whether or not its new messages were looked at, hears no more of the new count. */
    @Test
    public void aClosedCentreNoLongerFollowsTheNewCount() {
        signInWithChild();
        MessageCenter center = ShuiDi.instance().getMessageCenter();
        int[] heard = {0};
        openAndClose(heard);
        synchronized (store) {
            store.users.get(ShuiDi.controller().getAccount().getShuidiNum()).messages.add(
                    Json.obj("type", 3, "t", Store.now(), "owner_id", 1, "thumbnail", 1, "content", "爷爷赞了"));
        }
        center.update();
        waitFor(() -> center.messageNewCount() == 1);
        openAndClose(heard);
        center.notifyNewCountUpdate();
        assertEquals(0, heard[0]);
    }

    private static void openAndClose(int[] heard) {
        ActivityController<ActivityNewsAndMessage> c = Robolectric.buildActivity(ActivityNewsAndMessage.class).setup();
        ((ListView) c.get().findViewById(R.id.listAllComment)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                heard[0]++;
            }
        });
        c.pause().stop().destroy();
    }
}
