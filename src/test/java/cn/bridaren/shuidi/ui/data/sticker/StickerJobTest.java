package cn.bridaren.shuidi.ui.data.sticker;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.FamilyStickerManager;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.TableMySticker;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.ui.ActivityShareEdit;
import cn.bridaren.shuidi.ui.config.TextFormater;
import cn.bridaren.shuidi.ui.data.ActivityCreditRule;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.data.more.ActivityThemeAlbumsAndDynamicAlbums;
import cn.bridaren.shuidi.ui.data.sticker.sticker_template.ActivityImageOperation;
import cn.bridaren.shuidi.ui.data.sticker.sticker_template.ActivityStickerEdit;
import cn.bridaren.shuidi.ui.data.sticker.sticker_template.ActivityTakePhoto;
import cn.bridaren.shuidi.ui.data.sticker.sticker_template.StickerTemplateView;
import cn.bridaren.shuidi.ui.main.ActivityMainTab;
import cn.bridaren.shuidi.ui.relationship.SocialTestSupport;
import cn.bridaren.shuidi.ui.tools.ItemMediaForSelect;

/**
 * A parent makes a sticker from a template the server offers, with a photo of the child from the
 * family's album: the sticker goes to the server, shows first among the parent's stickers and is
 * shared from its description. A template that costs credit is not downloaded without it.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerJobTest extends DataJobsBase {

    /**
     * Encodes a blank w×h ARGB bitmap as PNG and returns the bytes; openStickers stores them as
     * the template's file, sized 300×400 to match the template's t_w and t_h.
     */
    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Set by openStickers and by the refresh test; the sticker test reads the child's name to pick
     * it in the chooser and its id to check the saved sticker's cid.
     */
    private ChildInfo child;
    /**
     * Kept so the sticker test can pause and resume this same screen after saving, which makes it
     * show the new sticker.
     */
    private ActivityController<ActivityThemeAlbumsAndDynamicAlbums> albumsScreen;

    /** The stickers screen of a parent whose child has a photo, with a template of that cost offered. */
    private ActivityThemeAlbumsAndDynamicAlbums openStickers(String title, int credit) {
        onWifi();
        child = signInWithChild();
        addPhotos(child, 1);
        synchronized (store) {
            // is_rec 1 puts the template among the header's recommended ones; it has a single fill
            // area at half width and height centred at (0.5, 0.5), and its mt comes from
            // store.nextId().
            store.insert("sticker_tpl", Json.obj("title", title, "credit", credit, "is_rec", 1, "t_w", 300, "t_h", 400,
                    "fill", java.util.Arrays.asList(Json.obj("f_id", 1, "f_w", 0.5, "f_h", 0.5, "f_x", 0.5, "f_y", 0.5)),
                    "file", store.storeFile(png(300, 400)), "mt", store.nextId()));
        }
        Robolectric.buildActivity(ActivityMainTab.class).setup();
        // A bare activity only serves to host the start call; nextStarted takes the intent it
        // launched for the albums screen, and the real screen is built from that intent.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityThemeAlbumsAndDynamicAlbums.start(2, main);
        albumsScreen = Robolectric.buildActivity(ActivityThemeAlbumsAndDynamicAlbums.class,
                SocialTestSupport.nextStarted(main, ActivityThemeAlbumsAndDynamicAlbums.class)).setup();
        return albumsScreen.get();
    }

    /** The recommended template of the title in the stickers screen's header, once it shows. */
    private static StickerTemplateView templateView(Activity albums, String title) {
        // A one-slot array lets the polling lambda hand the matching view out; if several slots
        // match, the last one checked wins.
        StickerTemplateView[] found = new StickerTemplateView[1];
        waitFor(() -> {
            for (int id : new int[]{R.id.templateView1, R.id.templateView2, R.id.templateView3}) {
                StickerTemplateView v = (StickerTemplateView) albums.findViewById(id);
                // A slot whose template has not loaded yet returns null from getTemplate() and is
                // skipped until a later poll.
                if (v.getTemplate() != null && title.equals(v.getTemplate().title())) found[0] = v;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aPaidTemplateNeedsTheCredit() {
        // The template costs 10, and the parent's credit is still 0 when the test ends, so the buy
        // button cannot go through.
        ActivityThemeAlbumsAndDynamicAlbums albums = openStickers("小熊", 10);
        StickerTemplateView template = templateView(albums, "小熊");
        template.performClick();
        assertTrue(SocialTestSupport.clickText(albums.getWindow().getDecorView(), "购买"));
        boolean[] clicked = {false};
        // The short-circuit means that once the credit-help text has been clicked, later polls
        // return true without clicking it again.
        waitFor(() -> clicked[0] || (clicked[0] = SocialTestSupport.clickText(albums.getWindow().getDecorView(), "如何获取积分")));

        SocialTestSupport.nextStarted(albums, ActivityCreditRule.class);
        // A null path shows that the template's file was never downloaded.
        assertNull(template.getTemplate().fileBase.path());
        synchronized (store) {
            assertEquals(0, store.users.get(ShuiDi.controller().getAccount().getShuidiNum()).credit);
        }
    }

    @Test
    public void aStickerFromATemplateWithAFamilyPhoto() {
        ActivityThemeAlbumsAndDynamicAlbums albums = openStickers("小兔子", 0);
        StickerTemplateView template = templateView(albums, "小兔子");
        // The first click starts the download; only after the path is set does the second click go
        // on to the child chooser, where the child's name is clicked.
        template.performClick();
        waitFor(() -> template.getTemplate().fileBase.path() != null);
        template.performClick();
        assertTrue(SocialTestSupport.clickText(albums.getWindow().getDecorView(), child.name()));
        ActivityStickerEdit edit = Robolectric.buildActivity(ActivityStickerEdit.class,
                SocialTestSupport.nextStarted(albums, ActivityStickerEdit.class)).setup().get();

        // Tapping the image area and then confirming brings up the source choices, from which the
        // family album is picked.
        edit.findViewById(R.id.vgWantImg).performClick();
        edit.onSure();
        assertTrue(SocialTestSupport.clickText(edit.getWindow().getDecorView(), "从水滴相册中选择"));
        Intent pickIntent = SocialTestSupport.nextStarted(edit, ActivitySelectSingleMediaFromFamily.class);
        ActivitySelectSingleMediaFromFamily pick = Robolectric.buildActivity(ActivitySelectSingleMediaFromFamily.class, pickIntent).setup().get();
        // The first row is the single photo added by addPhotos(child, 1).
        pick.onItemClicked(rowViews(pick, ItemMediaForSelect.class).get(0));
        waitFor(pick::isFinishing);
        // Robolectric does not return results between built activities, so the picker's result
        // code and intent are passed back to the edit screen by hand, as they are for the image
        // operation screen below.
        Shadows.shadowOf(edit).receiveResult(pickIntent, Shadows.shadowOf(pick).getResultCode(), Shadows.shadowOf(pick).getResultIntent());

        Intent opIntent = SocialTestSupport.nextStarted(edit, ActivityImageOperation.class);
        ActivityImageOperation op = Robolectric.buildActivity(ActivityImageOperation.class, opIntent).setup().get();
        // Confirming in the image operation screen sets the result that, once delivered, makes the
        // save button visible.
        op.findViewById(R.id.bnNavbarRight).performClick();
        Shadows.shadowOf(edit).receiveResult(opIntent, Shadows.shadowOf(op).getResultCode(), Shadows.shadowOf(op).getResultIntent());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.saveToFL).getVisibility());

        edit.findViewById(R.id.saveToFL).performClick();
        // The edit screen finishes right after the save tap while the upload runs in the
        // background, so the test polls the store for the server's row.
        assertTrue(edit.isFinishing());
        waitFor(() -> sticker("小兔子") != null);
        assertEquals(child.childId(), ((Number) sticker("小兔子").get("cid")).longValue());

        // Back on the stickers screen, the new sticker is the first of the parent's; its
        // description shares it to Weibo through the share editor.
        albumsScreen.pause().resume();
        albums.findViewById(R.id.mySticker1).performClick();
        ActivityStickerDesc desc = Robolectric.buildActivity(ActivityStickerDesc.class,
                SocialTestSupport.nextStarted(albums, ActivityStickerDesc.class)).setup().get();
        // Sheet item 27 is the choice that starts the share editor, as the next step requires.
        desc.onEditSheetItemSelected(27);
        ActivityShareEdit share = Robolectric.buildActivity(ActivityShareEdit.class,
                SocialTestSupport.nextStarted(desc, ActivityShareEdit.class)).setup().get();
        // The share editor's text box starts with the sticker share text from TextFormater.
        assertEquals(TextFormater.getStickerShareText(), ((EditText) share.findViewById(R.id.editShareText)).getText().toString());
    }

    private Map<String, Object> sticker(String title) {
        synchronized (store) {
            for (Map<String, Object> s : store.table("sticker").values()) {
                if (title.equals(s.get("title"))) return s;
            }
        }
        return null;
    }

    @Test
    public void aWidePictureBlurs() {
        // A 40×10 picture is four times as wide as it is tall; because it is filled with one
        // colour, its blurred centre pixel (20, 5) must keep exactly that colour.
        Bitmap wide = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        wide.eraseColor(0xff336699);
        assertEquals(0xff336699, BitmapBlur.blur(wide, 3).getPixel(20, 5));
    }

    @Test
    public void aDeniedCameraIsAskedForOnceAndAGrantShowsThePreview() {
        // Registering camera 0 gives the screen a camera to open; setup() then records one
        // permission request.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<ActivityTakePhoto> take = Robolectric.buildActivity(ActivityTakePhoto.class).setup();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(take.get()).getLastRequestedPermission();
        assertNotNull(asked);
        // The user denies it: the dialog closes and the screen resumes.
        take.pause().resume();
        // The same request object after a resume proves that no second request was made when the
        // screen came back after the denial.
        assertSame(asked, Shadows.shadowOf(take.get()).getLastRequestedPermission());
        // Granted later in the settings, the preview shows once the screen is back.
        Shadows.shadowOf(take.get().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        take.pause().resume();
        // Once the permission is granted, resuming adds exactly one child, the preview, to
        // camera_preview.
        assertEquals(1, ((ViewGroup) take.get().findViewById(R.id.camera_preview)).getChildCount());
    }

    @Test
    public void aFamilyRefreshPullsEveryPage() {
        child = signInWithChild();
        synchronized (store) {
            // 101 rows for the child's family, each with its own increasing mt; the count is
            // checked exactly, so every row must reach the local table.
            for (int i = 0; i < 101; i++) {
                store.insert("sticker", Json.obj("fid", child.familyId(), "cid", child.childId(), "title", "小熊",
                        "ct", Store.now(), "mt", store.nextId()));
            }
        }
        FamilyStickerManager stickers = ShuiDi.controller().getMyStickerManager().familyStickerManager(child.familyId());
        final boolean[] done = new boolean[1];
        // A refresh reporting failure leaves done false, and waitFor keeps polling.
        stickers.refresh((res, tips) -> done[0] = res);
        waitFor(() -> done[0]);
        // Counts rows in the local database table through TableMySticker, not in the manager's
        // memory.
        assertEquals(101, TableMySticker.familyStickers(ShuiDi.instance().getDB(), child.familyId()).size());
    }
}
