/*
 * Robolectric tests that drive the dynamic-album screens against the `store` inherited from
 * `DataJobsBase`. Each test starts from `childWithPhotos` or `signInWithChild`. It opens a screen
 * through that screen's static open or start method, then uses `next` to build the Activity that
 * call started, so every hop goes through the real Intent the app produced. Results are checked
 * either on screen (toasts, result intents, tile drawables, `isFinishing`) or by polling the
 * store's tables with `waitFor`. Store reads and inserts hold the `store` lock, except the
 * media-count poll in `childWithPhotos`.
 */
package cn.bridaren.shuidi.ui.data.more.album;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.ui.album.PlayerFrameLayout;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.album.Album;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.background.data.album.IAlbum;
import cn.bridaren.shuidi.background.data.album.IAlbumCreator;
import cn.bridaren.shuidi.background.data.album.QueryAlbum;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.data.more.album.edit.ActivityAlbumSelectMedia;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.ui.data.more.album.edit.ActivityCreateInputName;
import cn.bridaren.shuidi.ui.data.more.album.edit.ActivitySelectMusic;
import cn.bridaren.shuidi.ui.data.more.album.edit.ActivitySetCover;
import cn.bridaren.shuidi.ui.data.more.album.edit.ActivityShowAndEditAlbum;
import cn.bridaren.shuidi.ui.data.player.originalPlayer.ActivityAlbumPlay;
import cn.bridaren.shuidi.ui.data.more.ActivityThemeAlbumsAndDynamicAlbums;
import cn.bridaren.shuidi.ui.data.player.templatePlayer.ActivityAlbumTemplatePlay;
import cn.bridaren.shuidi.ui.main.ActivityMainTab;
import cn.bridaren.shuidi.ui.widget.ViewDAlbumTemplateItem;
import cn.bridaren.shuidi.ui.widget.ViewImediaSquareImageView;
import cn.bridaren.shuidi.ui.relationship.SocialTestSupport;

/**
 * A parent makes a dynamic album of the child's photos: from a template the albums screen offers
 * (downloaded, then the baby picked), through the photos picked and the editor, to the server and
 * its template play to the end; music and cover are picked; a named album without a template plays
 * in the original player to the end. A name and a photo are needed.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicAlbumJobTest extends DataJobsBase {

    /**
     * Set by `childWithPhotos`, or directly in `anAlbumQueriedAgainHoldsItsFramesOnce`; its
     * `familyId` and `childId` key the media lookups that feed the album creator.
     */
    private ChildInfo child;
    /**
     * A bare Activity set by `childWithPhotos`. It serves only as the caller of the screens'
     * static open and start methods, so `next` can read the Intent each one started.
     */
    private Activity host;

    /**
     * Signs in on Wi-Fi, adds `count` photos, starts `ActivityMainTab` and waits until the media
     * table holds exactly `count` rows whose `fid` is the child's family. Only then are `host` and
     * the creator, bound to that family, made. An exact match means rows for other families never
     * end the wait early.
     */
    private IAlbumCreator childWithPhotos(int count) {
        onWifi();
        child = signInWithChild();
        addPhotos(child, count);
        Robolectric.buildActivity(ActivityMainTab.class).setup();
        // `fid` may come back as any `Number`, so it is compared through `longValue`.
        waitFor(() -> store.table("media").values().stream()
                .filter(m -> ((Number) m.get("fid")).longValue() == child.familyId()).count() == count);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        return ShuiDi.controller().getIAlbumManager().getAlbumCreator(child.familyId());
    }

    /**
     * Takes the Intent that `from` last started for `cls` and builds and sets up that Activity
     * with it, so any extras the app put in the Intent reach the new screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = SocialTestSupport.nextStarted(from, cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Returns the first album row whose string form contains `name`, or null while none does. The
     * `waitFor` calls poll on that null. The scan holds the `store` lock so it does not overlap
     * writes to the table.
     */
    private Map<String, Object> album(String name) {
        synchronized (store) {
            for (Map<String, Object> a : store.table("album").values()) {
                // `String.valueOf` on a Map lists every key and value, so the name matches in any
                // field, not only the title.
                if (String.valueOf(a).contains(name)) return a;
            }
        }
        return null;
    }

    /** A piece of music on the server, for every family. */
    private long serverMusic(String title) {
        // Inserts a music row with `uid` 0 and a three-byte file, and returns the new row's id as
        // a long. Every call adds a new row, even for the same title.
        synchronized (store) {
            return ((Number) store.insert("music", Json.obj("uid", 0, "title", title,
                    "file", store.storeFile(new byte[]{1, 2, 3}))).get("id")).longValue();
        }
    }

    @Test
    public void musicAndCoverArePicked() {
        IAlbumCreator creator = childWithPhotos(2);
        serverMusic("摇篮曲");
        // The preview plays whatever the music file holds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Request codes 29 and 30 are only passed along; the test reads each screen's result
        // intent directly instead.
        ActivitySelectMusic.open(host, 29, 0);
        ActivitySelectMusic music = next(host, ActivitySelectMusic.class);
        ListView list = (ListView) music.findViewById(R.id.listMusics);
        // The list is filled after the screen opens, so `getCount` must be non-zero before the
        // last index is computed.
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The newly inserted track is taken to be the last row; a count of 3 gives index 2.
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, 0);
        // Waits until the clicked track no longer needs a download, looking it up by the same
        // index through the music manager, before confirming the choice.
        waitFor(() -> !ShuiDi.instance().getAlbumMusicManager().musicWithID(
                ShuiDi.instance().getAlbumMusicManager().musicIDAtIndex(last)).needDownload());
        music.findViewById(R.id.bnNavbarRight).performClick();
        // The returned name equals the title given to `serverMusic`, which shows the inserted
        // track was the one picked.
        assertEquals("摇篮曲", Shadows.shadowOf(music).getResultIntent().getStringExtra("selected_music_name"));

        // The creator needs the child's media before `create` can build the album whose media the
        // cover screen lists.
        creator.setMedias(new ArrayList<>(ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId())));
        ActivitySetCover.start(host, 30, ((Album) creator.create()).getIMedia());
        ActivitySetCover cover = next(host, ActivitySetCover.class);
        // Clicks the second square tile, whose zero-based index 1 must come back as `coverIndex`;
        // -1 would mean the extra is missing.
        cover.onItemClicked(rowViews(cover, ViewImediaSquareImageView.class).get(1));
        assertEquals(1, Shadows.shadowOf(cover).getResultIntent().getIntExtra("coverIndex", -1));
    }

    @Test
    public void nameCreateAndPlayToTheEnd() {
        IAlbumCreator creator = childWithPhotos(2);
        creator.setMedias(new ArrayList<>(ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId())));
        // As the albums screen gives it its template's music.
        creator.setMusicID(ShuiDi.instance().getAlbumMusicManager().musicIDWithServerID(serverMusic("生日歌")));
        // The creator already carries media and music, so only the name is left to enter; request
        // code 1 is passed along.
        ActivityCreateInputName.open(host, creator, 1);
        ActivityCreateInputName name = next(host, ActivityCreateInputName.class);
        // Confirming with the name still empty must raise the empty-title toast instead of moving
        // on.
        name.findViewById(R.id.bnNavbarRight).performClick();
        assertEquals("标题不能为空哦！", ShadowToast.getTextOfLatestToast());

        ((EditText) name.findViewById(R.id.editAlbumName)).setText("百天");
        name.findViewById(R.id.bnNavbarRight).performClick();
        ActivityDynamicAlbumDesc desc = next(name, ActivityDynamicAlbumDesc.class);
        // The album row reaches the store after the description screen opens, so it is polled for
        // by name.
        waitFor(() -> album("百天") != null);

        desc.findViewById(R.id.bnPlay).performClick();
        ActivityAlbumPlay play = next(desc, ActivityAlbumPlay.class);
        // The surface the player draws on, as the system hands it over.
        SurfaceView surface = ((PlayerFrameLayout) play.findViewById(R.id.viewPlayContainer)).surfaceView;
        // Every media source reports 1000 ms, so play can reach its end and the player finishes
        // itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // `surfaceCreated` is called directly with the layout's surface holder; the test then
        // waits for the player to finish.
        play.surfaceCreated(surface.getHolder());
        waitFor(play::isFinishing);
    }

    @Test
    public void aTurnedAlbumDescriptionKeepsItsAlbum() {
        // One photo is enough for `create` to return an album.
        IAlbumCreator creator = childWithPhotos(1);
        creator.setMedias(new ArrayList<>(ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId())));
        IAlbum album = creator.create();
        // `open` on `host` only produces the Intent carrying the album; the controller below
        // builds the screen from that Intent.
        ActivityDynamicAlbumDesc.open(host, album);
        ActivityController<ActivityDynamicAlbumDesc> desc = Robolectric.buildActivity(ActivityDynamicAlbumDesc.class,
                SocialTestSupport.nextStarted(host, ActivityDynamicAlbumDesc.class)).setup();
        // A turn of the screen builds it again.
        desc.recreate();
        // Checked on the instance `recreate` produced, not the first one.
        assertFalse(desc.get().isFinishing());
    }

    @Test
    public void anAlbumNeedsAPhoto() {
        IAlbumCreator creator = childWithPhotos(1);
        // Request code 50; confirming with zero picked media must show the no-image string.
        ActivityAlbumSelectMedia.start(host, creator, 50, child.familyId());
        ActivityAlbumSelectMedia select = next(host, ActivityAlbumSelectMedia.class);
        pickMedias(select, 0);
        assertEquals(select.getString(R.string.can_not_build_film_if_no_img), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Inserts a template row named `name` that uses a new 生日歌 music row, passing `false` as the
     * last `albumTemplate` argument. Returns `name` so a test can find the tile showing it.
     */
    private String serverTemplate(String name) {
        long music = serverMusic("生日歌");
        synchronized (store) {
            store.insert("album_tpl", albumTemplate(store, name, music, false));
        }
        return name;
    }

    @Test
    public void aTemplateTileShowsItsCover() {
        childWithPhotos(1);
        // Built with `albumTemplate`, but inserted only after a real PNG is stored as its cover,
        // so this tile has an image to show.
        Map<String, Object> tpl = albumTemplate(store, "生日快乐", serverMusic("生日歌"), false);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Width 40 and height 30 differ, so `getWidth() == 40` picks out this bitmap.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        synchronized (store) {
            tpl.put("cover", store.storeFile(png.toByteArray()));
            store.insert("album_tpl", tpl);
        }
        // A second template without a cover fills the other suggestion slot; the covered tile is
        // later switched to it.
        serverTemplate("百天");
        ActivityThemeAlbumsAndDynamicAlbums.start(1, host);
        ActivityThemeAlbumsAndDynamicAlbums albums = next(host, ActivityThemeAlbumsAndDynamicAlbums.class);
        ViewDAlbumTemplateItem first = (ViewDAlbumTemplateItem) albums.findViewById(R.id.view_suggest_template1);
        ViewDAlbumTemplateItem second = (ViewDAlbumTemplateItem) albums.findViewById(R.id.view_suggest_template2);
        waitFor(() -> first.getTemplate() != null && second.getTemplate() != null);
        // Either slot may hold the covered template, so it is chosen by name.
        ViewDAlbumTemplateItem covered = "生日快乐".equals(first.getTemplate().name) ? first : second;
        DAlbumTemplate template = covered.getTemplate();
        // The cover is set after the template, so it is waited for.
        waitFor(() -> cover(covered) != null);
        assertEquals(40, cover(covered).getWidth());
        // The tile shows another template, and a new tile the first one again.
        covered.setTemplate(covered == first ? second.getTemplate() : first.getTemplate());
        // A tile switched to a coverless template must show no drawable at all, not the cover it
        // showed before.
        assertNull(cover(covered));
        // A new tile given the same template must show the 40-pixel cover at once, with no wait.
        ViewDAlbumTemplateItem again = new ViewDAlbumTemplateItem(albums);
        again.setTemplate(template);
        assertEquals(40, cover(again).getWidth());
    }

    /**
     * Returns the bitmap behind the tile's `imgCover`, or null when no drawable is set.
     */
    private static Bitmap cover(ViewDAlbumTemplateItem item) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) item.findViewById(R.id.imgCover)).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    @Test
    public void fromATemplateToTheEndOfItsPlay() {
        childWithPhotos(2);
        String name = serverTemplate("生日快乐");
        ActivityThemeAlbumsAndDynamicAlbums.start(1, host);
        ActivityThemeAlbumsAndDynamicAlbums albums = next(host, ActivityThemeAlbumsAndDynamicAlbums.class);
        // A one-element array, because the lambda can only capture effectively final locals yet
        // must hand back the tile it found.
        ViewDAlbumTemplateItem[] item = new ViewDAlbumTemplateItem[1];
        waitFor(() -> {
            // Both suggestion slots are scanned on each poll; the tile whose template has the
            // requested name is kept.
            for (int id : new int[]{R.id.view_suggest_template1, R.id.view_suggest_template2}) {
                ViewDAlbumTemplateItem v = (ViewDAlbumTemplateItem) albums.findViewById(id);
                if (v.getTemplate() != null && name.equals(v.getTemplate().name)) item[0] = v;
            }
            return item[0] != null;
        });
        // The list and the template it offers lie inside a 720x1280 window.
        TestServer.assertInWindow(albums, albums.findViewById(R.id.listDTemplateAlbums), item[0]);
        // The first click starts the template's download; the second, after `hasDownloaded` is
        // true, leads to the child list.
        item[0].performClick();
        waitFor(() -> item[0].getTemplate().hasDownloaded());
        item[0].performClick();
        // `clickText` returns false when no view shows the child's name, which fails the test
        // here.
        assertTrue(SocialTestSupport.clickText(albums.getWindow().getDecorView(), child.name()));
        ActivityAlbumSelectMedia select = next(albums, ActivityAlbumSelectMedia.class);
        // Two photos are picked, as `childWithPhotos(2)` provided.
        pickMedias(select, 2);
        ActivityShowAndEditAlbum edit = next(select, ActivityShowAndEditAlbum.class);
        // Confirming the editor opens `ActivityShare`; the album row is then polled for by the
        // template's name.
        edit.findViewById(R.id.bnNavbarRight).performClick();
        next(edit, ActivityShare.class);
        waitFor(() -> album(name) != null);

        ActivityDynamicAlbumDesc.open(host, ShuiDi.controller().getIAlbumManager().recentlyCreatedAlbum());
        ActivityDynamicAlbumDesc desc = next(host, ActivityDynamicAlbumDesc.class);
        desc.findViewById(R.id.bnPlay).performClick();
        // An album made from a template opens `ActivityAlbumTemplatePlay`, while the template-free
        // album in `nameCreateAndPlayToTheEnd` opened `ActivityAlbumPlay`.
        ActivityAlbumTemplatePlay play = next(desc, ActivityAlbumTemplatePlay.class);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        play.surfaceCreated(((PlayerFrameLayout) play.findViewById(R.id.viewPlayContainer)).surfaceView.getHolder());
        waitFor(play::isFinishing);
    }

    @Test
    public void anAlbumQueriedAgainHoldsItsFramesOnce() {
        // No photos or Wi-Fi are set up; the album row is written straight into the store.
        child = signInWithChild();
        Map<String, Object> row;
        synchronized (store) {
            // A single frame holding media ids 1 and 2, so a correct query yields exactly one
            // frame.
            row = store.insert("album", Json.obj("fid", child.familyId(), "title", "百天", "show", 1,
                    "frames", Arrays.asList(Json.obj("ids", Arrays.asList(1, 2)))));
        }
        QueryAlbum album = new QueryAlbum(((Number) row.get("id")).longValue());
        // Queries twice on the same object. If the second query added to the frames instead of
        // replacing them, the size would be 2 and the assertion would fail.
        for (int i = 0; i < 2; i++) {
            // A fresh flag each round, so the second wait needs the second callback.
            final boolean[] done = new boolean[1];
            // The flag takes the `succ` value, so a failed query leaves it false and the wait does
            // not pass.
            album.query((succ, path, errCode) -> done[0] = succ);
            waitFor(() -> done[0]);
        }
        assertEquals(1, album.frames().size());
    }
}
