/*
 * Tests the main screen's works tab under Robolectric. It covers opening the tab's entries and
 * listing the server's album templates as recommended or other. It covers buying paid album and
 * sticker templates with the member's credit, including a refusal when the credit is short, and
 * downloading a bought template. It also covers playing an album until the player closes, the
 * photo print shop link with an open token, and the banners. Before each test the store's album
 * and sticker template tables are emptied. Screens are reached by choosing the tab in the bottom
 * bar, tapping an entry by position and building the activity it started.
 */
package cn.bridaren.shuidi.ui.worksset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.db.AlbumTemplateDaoImp;
import cn.bridaren.shuidi.db.StickerTemplateDaoImp;
import cn.bridaren.shuidi.entity.AlbumBo;
import cn.bridaren.shuidi.entity.AlbumTemplateBo;
import cn.bridaren.shuidi.file.PathManager;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.ui.MainActivity;
import cn.bridaren.shuidi.ui.worksset.tempplayer.AlbumPlayerActivity;
import cn.bridaren.shuidi.utils.SPUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The main screen's works tab: the album templates from the server, buying a paid one with
 * credit (refused when the credit is short) and downloading it, and playing an album to its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class WorksTabTest extends StickerScreensBase {

    /** The server's templates are the ones each test puts there. */
    @Before
    public void noTemplates() {
        // Runs after the base class's signIn, so store is already set. Emptying both tables leaves
        // only the templates a test inserts.
        store.table("album_tpl").clear();
        store.table("sticker_tpl").clear();
    }

    /** An album template on the server whose one resource is its music (a file of the server). */
    private Map<String, Object> template(String name, int credit, int recommended, byte[] music) {
        // credit is the template's price. is_rec 1 lists it as recommended and 0 among the others.
        // default_music holds the stored file's key, which the download test also uses as the
        // saved file's name.
        return store.insert("album_tpl", Json.obj("name", name, "credit", credit, "is_rec", recommended,
                "default_music", store.storeFile(music), "music_name", "摇篮曲",
                "cover_scene", "{\"id\":0,\"imageCount\":0,\"duration\":300,\"items\":[]}", "scenes", "[{\"id\":1,\"imageCount\":1,\"duration\":300,\"items\":[]}]"));
    }

    private Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Keeps the first started intent found, so later polls short-circuit instead of taking
        // another one.
        TestServer.await(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void layout(View list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlbumActivity albumsOfTheWorksTab() {
        // Entry positions as these tests use them: 0 opens the album screen, 1 the sticker screen
        // and 2 the print shop.
        return worksTabEntry(0, AlbumActivity.class);
    }

    /** The works tab of the main screen, chosen in its tab bar. */
    private WorksSetFragment worksTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<View> tabs = new ArrayList<>();
        // Finds the tab by its label text and clicks the label's parent, the clickable tab item.
        // Idling lets the fragment transaction run before the fragments are searched.
        main.findViewById(R.id.bottom_tab_bar).findViewsWithText(tabs, app.getString(R.string.home_tab_worksSet), View.FIND_VIEWS_WITH_TEXT);
        ((View) tabs.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorksSetFragment) return (WorksSetFragment) f;
        }
        throw new AssertionError("no works tab");
    }

    /** The works tab, one of its entries tapped: the screen it opens. */
    private <T extends android.app.Activity> T worksTabEntry(int entry, Class<T> screen) {
        // The entries list is laid out first so getChildAt(entry) returns a view to click.
        // startNext then checks that the started screen is of the expected class.
        RecyclerView entries = (RecyclerView) worksTab().getView().findViewById(R.id.recyclerView);
        layout(entries);
        entries.getChildAt(entry).performClick();
        return startNext(screen, nextStarted());
    }

    @SuppressWarnings("unchecked")
    private static List<AlbumTemplateBo> shown(AlbumActivity albums, int list) {
        // The list's adapter is cast to a BaseQuickAdapter of album templates, whose getData is
        // the list currently shown.
        return ((BaseQuickAdapter<AlbumTemplateBo>) ((RecyclerView) albums.findViewById(list)).getAdapter()).getData();
    }

    /** Taps the recommended template and confirms buying it. */
    private static void buy(android.app.Activity albums) {
        RecyclerView recommended = (RecyclerView) albums.findViewById(R.id.recommend_recyclerview);
        layout(recommended);
        recommended.getChildAt(0).performClick();
        // button1 is the dialog's positive button, which confirms the purchase.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theWorksTabListsTheServersAlbumTemplates() {
        template("周岁纪念", 0, 1, new byte[]{1});
        template("春游", 0, 0, new byte[]{2});
        AlbumActivity albums = albumsOfTheWorksTab();

        // With one template marked recommended and one not, each list must show exactly one.
        TestServer.await(() -> shown(albums, R.id.recommend_recyclerview).size() == 1 && shown(albums, R.id.other_recyclerview).size() == 1);
        assertEquals("周岁纪念", shown(albums, R.id.recommend_recyclerview).get(0).getName());
        assertEquals("春游", shown(albums, R.id.other_recyclerview).get(0).getName());
    }

    @Test
    public void aPaidTemplateIsBoughtWithCreditThenDownloaded() throws Exception {
        // 50 credits against a price of 25.
        user.credit = 50;
        byte[] music = {9, 8, 7, 6};
        Map<String, Object> paid = template("周岁纪念", 25, 1, music);
        long id = (Long) paid.get("id");
        AlbumActivity albums = albumsOfTheWorksTab();
        TestServer.await(() -> shown(albums, R.id.recommend_recyclerview).size() == 1);

        // the template's own credit is charged
        buy(albums);
        // Once bought, the local template's credit reads -1. Then 50 − 25 = 25 must be left on
        // both the server's user and the app's stored credit, with one credit log entry for this
        // template.
        TestServer.await(() -> AlbumTemplateDaoImp.queryDataById(id).getCredit() == -1);
        assertEquals(25, user.credit);
        assertEquals(25, SPUtils.getCredit(app));
        assertEquals(1, store.table("credit_log").values().stream().filter(l -> ((Number) l.get("tpl_id")).longValue() == id).count());

        RecyclerView recommended = (RecyclerView) albums.findViewById(R.id.recommend_recyclerview);
        layout(recommended);
        // Tapping the bought template again downloads it. The success toast marks the end, after
        // which the file named after default_music must hold exactly the template's music bytes.
        recommended.getChildAt(0).performClick();
        TestServer.await(() -> ShadowToast.showedCustomToast(app.getString(R.string.download_success), R.id.view_toast_message));
        File file = new File(PathManager.instance().dAlbumTemplateDir(app) + paid.get("default_music"));
        assertArrayEquals(music, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aPaidTemplateIsRefusedWhenTheCreditIsShort() {
        // 10 credits against a price of 30. The refusal dialog names the current credit, and
        // nothing changes: the credit stays 10, the local price stays 30 and no credit log entry
        // exists.
        user.credit = 10;
        long id = (Long) template("周岁纪念", 30, 1, new byte[]{9}).get("id");
        AlbumActivity albums = albumsOfTheWorksTab();
        TestServer.await(() -> shown(albums, R.id.recommend_recyclerview).size() == 1);

        buy(albums);
        TestServer.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
            return message != null && message.getText().toString().contains(app.getString(R.string.you_credit_not_enough, SPUtils.getCredit(app)));
        });
        assertEquals(10, user.credit);
        assertEquals(30, AlbumTemplateDaoImp.queryDataById(id).getCredit());
        assertEquals(0, store.table("credit_log").values().stream().filter(l -> ((Number) l.get("tpl_id")).longValue() == id).count());
    }

    @Test
    public void anAlbumPlaysToItsEnd() throws Exception {
        // the album's music, as the device's player knows it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Map<String, Object> tpl = template("周岁纪念", 0, 1, new byte[]{9, 9});
        List<Object> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Two real 64x48 JPEG files are stored as the album's photos, so the player gets
            // pictures it can decode.
            File picture = new File(app.getCacheDir(), "p" + i + ".jpg");
            writePicture(picture, 64, 48, android.graphics.Bitmap.CompressFormat.JPEG);
            photos.add(store.insert("media", Json.obj("fid", family.id, "uid", user.mid, "ty", 0, "ct", 1600000000.0,
                    "g", new ArrayList<Object>(), "file", store.storeFile(Files.readAllBytes(picture.toPath())),
                    "s", 3, "d", 0, "mt", store.nextId())).get("id"));
        }
        // The album uses the template and its default music, with one frame holding both photos.
        Map<String, Object> album = store.insert("album", Json.obj("fid", family.id, "mid", child.id, "creator", user.mid,
                "title", "一岁了", "tpl_id", tpl.get("id"), "cover", photos.get(0), "music", tpl.get("default_music"), "musicName", "摇篮曲",
                "frames", new ArrayList<Object>(Arrays.asList(Json.obj("ids", photos, "text", "第一天"))), "ct", 1600000000L));
        AlbumActivity albums = albumsOfTheWorksTab();
        RecyclerView mine = (RecyclerView) albums.findViewById(R.id.my_recyclerview);
        // Waits until the album list has the one album and the recommended list its one template.
        TestServer.await(() -> mine.getAdapter().getItemCount() == 1 && shown(albums, R.id.recommend_recyclerview).size() == 1);
        @SuppressWarnings("unchecked")
        AlbumBo bo = ((BaseQuickAdapter<AlbumBo>) mine.getAdapter()).getData().get(0);
        assertEquals(album.get("id"), bo.getId());

        ARouterConfig.Router("/worksset/album_player_activity", bo);
        // The player must still be open right after starting and must finish on its own once the
        // album has played.
        AlbumPlayerActivity player = startNext(AlbumPlayerActivity.class, nextStarted());
        assertFalse(player.isFinishing());
        TestServer.await(player::isFinishing);
    }

    @Test
    public void aPaidStickerTemplateIsBoughtWithCredit() {
        user.credit = 50;
        // Price 15 out of 50 credits, leaving 35 after the purchase.
        long id = (Long) store.insert("sticker_tpl", Json.obj("file", store.storeFile(new byte[]{1}), "title", "小老虎",
                "t_w", 200, "t_h", 300, "is_rec", 1, "credit", 15)).get("id");
        StickerActivity stickers = worksTabEntry(1, StickerActivity.class);
        RecyclerView recommended = (RecyclerView) stickers.findViewById(R.id.recommend_recyclerview);
        TestServer.await(() -> recommended.getAdapter().getItemCount() == 1);

        buy(stickers);
        TestServer.await(() -> StickerTemplateDaoImp.queryDataById(id).getCredit() == -1);
        assertEquals(35, user.credit);
        assertEquals(35, SPUtils.getCredit(app));
    }

    @Test
    public void thePhotoPrintEntryOpensTheShopWithAnOpenTokenOfTheMember() throws Exception {
        cn.bridaren.shuidi.ui.WebviewActivity shop = worksTabEntry(2, cn.bridaren.shuidi.ui.WebviewActivity.class);

        // The shop URL is the redirect format filled with the newest token record (the last entry
        // of the table) and the URL-encoded photo print address. That token must belong to the
        // signed-in member.
        String url = shop.getIntent().getStringExtra(cn.bridaren.shuidi.base.CommonConstants.STRING1);
        Map<String, Object> token = store.table("open_token").lastEntry().getValue();
        assertEquals(user.mid, ((Number) token.get("uid")).longValue());
        assertEquals(String.format(cn.bridaren.shuidi.network.ServerConfig.kRedirectServer, token.get("token"),
                java.net.URLEncoder.encode(cn.bridaren.shuidi.network.ServerConfig.kPhotoPrintServer, "UTF-8")), url);
    }

    @Test
    public void theMainScreenClosesBeforeTheWorksTabsBannersArrive() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ArrayList<View> tabs = new ArrayList<>();
        main.get().findViewById(R.id.bottom_tab_bar).findViewsWithText(tabs, app.getString(R.string.home_tab_worksSet), View.FIND_VIEWS_WITH_TEXT);
        ((View) tabs.get(0).getParent()).performClick();
        // The tab's fragment is added without idling the main looper, so the tab's server answers
        // are still pending when the screen closes.
        main.get().getSupportFragmentManager().executePendingTransactions();

        // the server's answer (no banners) reaches the tab after the screen has closed
        main.pause().stop().destroy();
        TestServer.await(() -> OkGo.getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBannerOfTheServerShowsOnTheWorksTabAndOpensItsPage() {
        // One banner is put in the server config for this test and removed once it is shown, so
        // later requests get none.
        store.config.put("banners", new ArrayList<Object>(Arrays.asList(Json.obj("image", "http://127.0.0.1/b.jpg", "url", "http://127.0.0.1/event"))));
        android.view.ViewGroup banner = (android.view.ViewGroup) worksTab().getView().findViewById(R.id.worksset_banner);
        // The banner's first child is its ViewPager. The wait ends when the pager's adapter holds
        // the one page.
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) banner.getChildAt(0);
        TestServer.await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);
        store.config.remove("banners");

        layout(banner);
        // Tapping the page opens the web screen with the banner's url in STRING1.
        pages.getChildAt(0).performClick();
        cn.bridaren.shuidi.ui.WebviewActivity page = startNext(cn.bridaren.shuidi.ui.WebviewActivity.class, nextStarted());
        assertEquals("http://127.0.0.1/event", page.getIntent().getStringExtra(cn.bridaren.shuidi.base.CommonConstants.STRING1));
    }
}
