/*
 * Drives the relationship screens end to end against the StubServer store under Robolectric. The
 * @Before method, holding the store's lock, creates a signed-in parent with a phone and password,
 * a friend with a family, a child and a photo in that child's day group, plus friend entries both
 * ways, then signs in by phone. openHomepage walks from the relationship tab through the friend's
 * info to the child's homepage by clicking rows found by their text and building each next screen
 * from the intent its predecessor started. photoCards waits until the timeline renders cards, and
 * autoPlayWithSceneFor adds music and an auto template before playing the day's group to the end.
 */
package cn.bridaren.shuidi.ui.relationship.friend;

import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.signIn;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.useStandInServer;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.HeaderViewListAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.album.PlayerFrameLayout;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.data.media.ActivityMediaAnimation;
import cn.bridaren.shuidi.ui.data.player.autoPlayer.ActivityAutoPhotoPlay;
import cn.bridaren.shuidi.ui.data.media.ActivityMediaBrowser;
import cn.bridaren.shuidi.ui.main.ActivityMainTab;
import cn.bridaren.shuidi.ui.main.timeLime.CardItemView;
import cn.bridaren.shuidi.ui.main.timeLime.ViewMediaFirstCard;
import cn.bridaren.shuidi.ui.tools.ActivityCommentInput;
import cn.bridaren.shuidi.ui.messageCenter.ActivityNewsAndMessage;
import cn.bridaren.shuidi.ui.main.relationship.ActivityTabRelationship;
import cn.cydevex.util.StrUtil;

/**
 * A parent opens a friend from the relationship tab: the friend's info lists the friend's child,
 * whose homepage shows the child's photo card timeline; the server notes the visit. The child's
 * name in the news opens the page of a followed child. A comment on a photo of the timeline shows
 * under the photo, and the day's group starts the auto player on the server's auto template.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendHomepageJobTest {
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    private Store store;
    private Store.User friend;
    private Store.Family friendFamily;

    @Before
    public void friendWithAChildPhoto() throws Exception {
        // Chosen before StubServer.store() is read, so the store below is the one the app talks
        // to.
        useStandInServer();
        store = StubServer.store();
        String phone;
        // The store is written and read only while holding its lock, here and in every later
        // check.
        synchronized (store) {
            Store.User me = store.newUser();
            phone = me.phone = TestServer.newPhone();
            // The store keeps the encoded password, so signing in with the plain "secret" matches
            // it.
            me.pw = StrUtil.encodePassword("secret");
            me.name = "妈妈";
            store.ensureFamily(me, Family.FamilyMemberType.kMother.toInt());
            friend = store.newUser();
            friend.name = "老王";
            friendFamily = store.ensureFamily(friend, Family.FamilyMemberType.kFather.toInt());
            Store.Child child = new Store.Child();
            child.id = store.nextId();
            child.familyId = friendFamily.id;
            child.name = "乐乐";
            // 86400 seconds a day, so the child was born 400 days before now.
            child.birth = Store.now() - 86400L * 400;
            // The child is registered both in the store's children map and in the friend family's
            // list.
            store.children.put(child.id, child);
            friendFamily.children.add(child.id);
            // Friends both ways; the friend lets me look at his family.
            me.friends.put(friend.mid, new LinkedHashMap<>(Json.obj("r", "老王", "perm", 1)));
            friend.friends.put(me.mid, new LinkedHashMap<>(Json.obj("r", "", "perm", 1)));
            // A photo of the child he took, in the day's group.
            long gno = ((Number) store.insert("group", Json.obj("fid", friendFamily.id, "cid", child.id, "uid", friend.mid,
                    "when", Store.now(), "mt", store.nextId())).get("id")).longValue();
            // The media row points at the child and the group through g, and its file is the
            // generated JPEG.
            store.insert("media", Json.obj("fid", friendFamily.id, "uid", friend.mid, "ty", 0, "ct", (double) Store.now(),
                    "li", "", "du", 0, "so", 0, "g", Arrays.asList(Json.obj("cid", child.id, "gno", gno)),
                    "file", store.storeFile(jpeg()), "s", 1, "d", 0, "up_t", Store.now(), "mt", store.nextId()));
        }
        // Signing in comes after the store is filled.
        signIn(phone, "secret");
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40 by 30 bitmap compressed to JPEG at quality 80 gives real image bytes for the photo.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    private ActivityFriendHomepage openHomepage() {
        Robolectric.buildActivity(ActivityMainTab.class).setup();
        ActivityTabRelationship tab = Robolectric.buildActivity(ActivityTabRelationship.class).setup().get();
        // Once a click has landed, its flag short-circuits the wait's condition so the row is
        // never clicked twice.
        boolean[] clicked = {false, false};
        waitFor(() -> clicked[0] || (clicked[0] = clickRow(tab.getWindow().getDecorView(), "老王")));
        ActivityFriendSimpleInfo info = Robolectric.buildActivity(ActivityFriendSimpleInfo.class,
                nextStarted(tab, ActivityFriendSimpleInfo.class)).setup().get();
        waitFor(() -> clicked[1] || (clicked[1] = clickRow(info.getWindow().getDecorView(), "乐乐")));
        return Robolectric.buildActivity(ActivityFriendHomepage.class,
                nextStarted(info, ActivityFriendHomepage.class)).setup().get();
    }

    /** Clicks the row (the nearest clickable parent) that shows the text. */
    private static boolean clickRow(View v, String text) {
        // contentEquals compares against any CharSequence, so styled text still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            // Walks up from the matching text through parents that are Views, clicking the first
            // that has a click listener and returning its result; with no such parent the search
            // goes on.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.hasOnClickListeners()) return p.performClick();
            }
        }
        // The search is depth-first and stops at the first row that is clicked.
        if (v instanceof ViewGroup) {
            for (int i = 0; i != ((ViewGroup) v).getChildCount(); ++i) {
                if (clickRow(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void aFriendsChildHomepageShowsThePhotos() {
        ActivityFriendHomepage home = openHomepage();
        // The single photo gives exactly one card.
        assertEquals(1, photoCards(home).size());
        // The mask over the first card lets its photos show through; a day with no title shows no "null".
        ListView timeLine = (ListView) home.findViewById(R.id.listTimeLine);
        List<ViewMediaFirstCard> first = new ArrayList<>();
        List<TextView> texts = new ArrayList<>();
        for (int i = 0; i != timeLine.getAdapter().getCount(); ++i) {
            View row = timeLine.getAdapter().getView(i, null, timeLine);
            collect(row, ViewMediaFirstCard.class, first);
            collect(row, TextView.class, texts);
        }
        // The second child of the first card holds the mask; a top-left pixel alpha below 255
        // means the photo shows through.
        Bitmap mask = ((BitmapDrawable) ((ImageView) first.get(0).getChildAt(1)).getDrawable()).getBitmap();
        assertTrue(Color.alpha(mask.getPixel(0, 0)) < 255);
        // Every TextView of every timeline row is checked, titles included.
        for (TextView text : texts) assertNotEquals("null", text.getText().toString());
        synchronized (store) {
            // The visit is found by the friend family's id appearing in the text of the visit
            // table.
            assertTrue(String.valueOf(store.table("visit").values()).contains(String.valueOf(friendFamily.id)));
        }
    }

    @Test
    public void aFollowedChildsHomepageFromTheNews() {
        ActivityNewsAndMessage centre = Robolectric.buildActivity(ActivityNewsAndMessage.class).setup().get();
        ListView news = (ListView) centre.findViewById(R.id.listOfFriendInfor);
        // The list has header views, so the news count is read from the wrapped adapter.
        waitFor(() -> ((HeaderViewListAdapter) news.getAdapter()).getWrappedAdapter().getCount() == 1);
        // The first news row sits after the headers, so its position is the header count.
        TextView desc = (TextView) news.getAdapter().getView(news.getHeaderViewsCount(), null, news).findViewById(R.id.eventDesc);
        Spanned text = (Spanned) desc.getText();
        ClickableSpan name = null;
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Keeps the clickable span whose covered text is the child's name; if several match,
            // the last one wins.
            if ("乐乐".equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) name = span;
        }
        assertNotNull(name);
        name.onClick(desc);

        ActivityFriendChildHomePageWriteByI home = Robolectric.buildActivity(ActivityFriendChildHomePageWriteByI.class,
                nextStarted(centre, ActivityFriendChildHomePageWriteByI.class)).setup().get();
        assertEquals(1, photoCards(home).size());
    }

    @Test
    public void aCommentOnATimelinePhotoShows() {
        ActivityFriendHomepage home = openHomepage();
        List<CardItemView> cards = photoCards(home);
        // A card click starts the animation screen, and the browser is started from that.
        cards.get(0).performClick();
        ActivityMediaAnimation animation = Robolectric.buildActivity(ActivityMediaAnimation.class,
                nextStarted(home, ActivityMediaAnimation.class)).setup().get();
        // Runs two seconds of main looper time before the browser is looked for.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ActivityMediaBrowser browser = Robolectric.buildActivity(ActivityMediaBrowser.class,
                nextStarted(animation, ActivityMediaBrowser.class)).setup().get();

        browser.findViewById(R.id.bnComment).performClick();
        ActivityCommentInput input = Robolectric.buildActivity(ActivityCommentInput.class,
                nextStarted(browser, ActivityCommentInput.class)).setup().get();
        // The comment is submitted straight through onSubmit, without typing.
        input.onSubmit("真可爱");
        ListView comments = (ListView) browser.findViewById(R.id.commentsListView);
        // The comment must both show in the browser's list and be stored on the server.
        waitFor(() -> comments.getAdapter().getCount() == 1);
        waitFor(() -> {
            synchronized (store) {
                return String.valueOf(store.table("comment").values()).contains("真可爱");
            }
        });
    }

    /** The photo cards the page's card timeline shows, once it shows any. */
    private static List<CardItemView> photoCards(Activity page) {
        ListView timeLine = (ListView) page.findViewById(R.id.listTimeLine);
        List<CardItemView> cards = new ArrayList<>();
        waitFor(() -> {
            // Cleared each round so cards from earlier passes do not pile up.
            cards.clear();
            for (int i = 0; i != timeLine.getAdapter().getCount(); ++i) {
                collect(timeLine.getAdapter().getView(i, null, timeLine), CardItemView.class, cards);
            }
            return !cards.isEmpty();
        });
        return cards;
    }

    private static <T extends View> void collect(View v, Class<T> cls, List<T> out) {
        // A match is added without looking inside it, so nested matches under it are not
        // collected.
        if (cls.isInstance(v)) {
            out.add(cls.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i != ((ViewGroup) v).getChildCount(); ++i) {
                collect(((ViewGroup) v).getChildAt(i), cls, out);
            }
        }
    }

    @Test
    public void aGroupStartsTheAutoPlayerWithTheServersTemplate() {
        // The player cuts the group into frames of one to three photos and plays each in a
        // scene made for as many: the group here has one photo.
        autoPlayWithSceneFor(1);
    }

    @Test
    public void aFrameNoSceneIsMadeForStillPlaysToTheEnd() {
        // the template's only scene is made for two photos
        autoPlayWithSceneFor(2);
    }

    @SuppressWarnings("unchecked")
    private void autoPlayWithSceneFor(int imageCount) {
        synchronized (store) {
            long music = ((Number) store.insert("music", Json.obj("uid", 0, "title", "生日歌",
                    "file", store.storeFile(new byte[]{1, 2, 3}))).get("id")).longValue();
            Map<String, Object> template = DataJobsBase.albumTemplate(store, "自动播放", music, true);
            ((Map<String, Object>) ((List<?>) template.get("scenes")).get(0)).put("imageCount", imageCount);
            store.insert("auto_album_tpl", template);
        }
        ActivityFriendHomepage home = openHomepage();
        photoCards(home);
        ListView timeLine = (ListView) home.findViewById(R.id.listTimeLine);
        View play = null;
        // Looks for the first timeline row that holds an auto play button.
        for (int i = 0; play == null && i != timeLine.getAdapter().getCount(); ++i) {
            play = timeLine.getAdapter().getView(i, null, timeLine).findViewById(R.id.bn_auto_play);
        }
        play.performClick();
        ActivityAutoPhotoPlay player = Robolectric.buildActivity(ActivityAutoPhotoPlay.class,
                nextStarted(home, ActivityAutoPhotoPlay.class)).setup().get();
        // Every media source reports a 1000 ms duration with no preparation delay, so playback can
        // reach its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // surfaceCreated is called by hand with the holder of the container's surfaceView.
        player.surfaceCreated(((PlayerFrameLayout) player.findViewById(R.id.viewPlayContainer)).surfaceView.getHolder());
        // The player first fetches the template's pictures and music from the server.
        waitFor(() -> ShuiDi.controller().getAutoDAlbumsTemplateManager().getAutoplayTemplate().hasDownloaded());
        // Then the group's photo, played to the end, where the player closes.
        waitFor(player::isFinishing);
    }
}
