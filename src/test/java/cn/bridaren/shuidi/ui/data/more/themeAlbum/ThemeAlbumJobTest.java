package cn.bridaren.shuidi.ui.data.more.themeAlbum;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbum;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.data.more.themeAlbum.edit.ActivityCreateThemeAlbumInputName;
import cn.bridaren.shuidi.ui.data.more.themeAlbum.edit.ActivityThemAlbumEdit;
import cn.bridaren.shuidi.ui.data.more.themeAlbum.edit.ActivityThemeAlbumSelectMedias;
import cn.bridaren.shuidi.ui.main.ActivityMainTab;
import cn.bridaren.shuidi.ui.relationship.SocialTestSupport;

/**
 * A parent makes a theme album of the child's photos: names it, picks two photos, keeps the pages
 * as the editor shows them and gets its description, from which the browser shows the pages; the server then
 * holds the album with its two pages. Its pages are edited from the description, down to one. A
 * name and at least one photo are needed.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeAlbumJobTest extends DataJobsBase {

    private ChildInfo child;

    /** The name screen for a new theme album, opened with the editor the albums screen makes. */
    private ActivityController<ActivityCreateThemeAlbumInputName> openCreate() {
        onWifi();
        child = signInWithChild();
        addPhotos(child, 2);
        Robolectric.buildActivity(ActivityMainTab.class).setup();
        waitFor(() -> store.table("media").values().stream().filter(m -> ((Number) m.get("fid")).longValue() == child.familyId()).count() == 2);
        Account account = ShuiDi.controller().getAccount();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityCreateThemeAlbumInputName.open(host, ThemeAlbum.createEditor(child.familyId(), account.getShuidiNum(),
                account.getNickname(), System.currentTimeMillis(), null), child.familyId());
        return Robolectric.buildActivity(ActivityCreateThemeAlbumInputName.class,
                SocialTestSupport.nextStarted(host, ActivityCreateThemeAlbumInputName.class)).setup();
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = SocialTestSupport.nextStarted(from, cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void submitName(ActivityCreateThemeAlbumInputName input, String name) {
        ((EditText) input.findViewById(R.id.editText)).setText(name);
        input.findViewById(R.id.bnNavbarRight).performClick();
    }

    /** Makes a theme album of the child's two photos through the screens; returns its description. */
    private ActivityController<ActivityThemeAlbumDesc> makeAlbum(String name) {
        ActivityCreateThemeAlbumInputName input = openCreate().get();
        submitName(input, name);
        // What a screen saved is sent before the next one acts on the album, as at a user's pace.
        waitFor(() -> theme(name) != null);
        ActivityThemeAlbumSelectMedias select = next(input, ActivityThemeAlbumSelectMedias.class);
        pickMedias(select, 2);
        waitFor(() -> pages(theme(name)).size() == 2);
        ActivityController<ActivityThemAlbumEdit> edit = Robolectric.buildActivity(ActivityThemAlbumEdit.class,
                SocialTestSupport.nextStarted(select, ActivityThemAlbumEdit.class)).setup();
        edit.get().findViewById(R.id.bnNavbarRight).performClick();
        ActivityController<ActivityThemeAlbumDesc> desc = Robolectric.buildActivity(ActivityThemeAlbumDesc.class,
                SocialTestSupport.nextStarted(edit.get(), ActivityThemeAlbumDesc.class)).setup();
        // Leaving the editor sends the album.
        edit.pause().stop().destroy();
        waitFor(() -> theme(name) != null && pages(theme(name)).size() == 2);
        return desc;
    }

    @Test
    public void createEditDescribeAndBrowse() {
        ActivityThemeAlbumDesc desc = makeAlbum("第一次去海边").get();
        // The app reports the album made once its first page is in, without waiting for the answer.
        waitFor(() -> ((Number) theme("第一次去海边").get("finished")).intValue() == 1);

        // The browser lays the pages out with the default template the app ships in its assets;
        // a swipe to the left turns to the second page.
        desc.findViewById(R.id.viewThemeAlbumImgContainer).performClick();
        ActivityThemeAlbumBrowserTwo browser = next(desc, ActivityThemeAlbumBrowserTwo.class);
        assertShows(browser, "1/2");
        View pager = pageManager(browser);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertShows(browser, "2/2");
    }

    private static View pageManager(Activity browser) {
        ViewGroup root = (ViewGroup) browser.findViewById(R.id.rootView);
        for (int i = 0; i != root.getChildCount(); ++i) {
            if (root.getChildAt(i) instanceof VgPageManager) return root.getChildAt(i);
        }
        throw new AssertionError("no pages");
    }

    /** The page on top shows its number, its photo and the template's frame over it. */
    private static void assertShows(Activity browser, String number) {
        waitFor(() -> {
            ViewGroup pages = (ViewGroup) pageManager(browser);
            View top = pages.getChildAt(pages.getChildCount() - 1);
            return number.equals(((TextView) top.findViewById(R.id.textPage)).getText().toString())
                    && ((ImageView) top.findViewById(R.id.imgPhoto)).getDrawable() != null;
        });
        ViewGroup pages = (ViewGroup) pageManager(browser);
        View top = pages.getChildAt(pages.getChildCount() - 1);
        assertNotNull(((ImageView) top.findViewById(R.id.imgFrame)).getDrawable());
        assertEquals(0, top.getLeft());
    }

    @Test
    public void pagesAreRemovedFromTheDescriptionButNotTheLast() {
        ActivityThemeAlbumDesc desc = makeAlbum("公园").get();
        // "编辑页面" in the description's sheet.
        desc.onEditSheetItemSelected(50);
        ActivityController<ActivityThemAlbumEdit> edit = Robolectric.buildActivity(ActivityThemAlbumEdit.class,
                SocialTestSupport.nextStarted(desc, ActivityThemAlbumEdit.class)).setup();
        ViewGroup pages = (ViewGroup) edit.get().findViewById(R.id.vgAlbumPages);
        assertEquals(3, pages.getChildCount());
        pages.getChildAt(1).findViewById(R.id.bnRemoveItem).performClick();
        pages.getChildAt(1).findViewById(R.id.bnRemoveItem).performClick();
        assertEquals("请最少留一张照片在相册里面吧", ShadowToast.getTextOfLatestToast());
        assertEquals(2, pages.getChildCount());

        edit.get().findViewById(R.id.bnNavbarRight).performClick();
        edit.pause().stop().destroy();
        waitFor(() -> pages(theme("公园")).stream().filter(p -> p.containsKey("del")).count() == 1);
    }

    @Test
    public void aNameAndAPhotoAreNeeded() {
        ActivityCreateThemeAlbumInputName input = openCreate().get();
        submitName(input, "");
        assertEquals("请输入主题相册名", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());

        submitName(input, "空相册");
        ActivityThemeAlbumSelectMedias select = next(input, ActivityThemeAlbumSelectMedias.class);
        pickMedias(select, 0);
        assertEquals("请选择几张照片吧！", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
    }

    @Test
    public void theNameScreenKeepsItsAlbumWhenTurned() {
        ActivityController<ActivityCreateThemeAlbumInputName> input = openCreate();
        // A turn of the screen builds it again.
        input.recreate();
        submitName(input.get(), "转过来");
        assertNotNull(SocialTestSupport.nextStarted(input.get(), ActivityThemeAlbumSelectMedias.class));
    }

    @Test
    public void aTurnedDescriptionKeepsItsAlbum() {
        ActivityController<ActivityThemeAlbumDesc> desc = makeAlbum("转过来");
        // A turn of the screen builds it again.
        desc.recreate();
        assertFalse(desc.get().isFinishing());
    }

    private Map<String, Object> theme(String name) {
        synchronized (store) {
            for (Map<String, Object> t : store.table("theme").values()) {
                if (name.equals(t.get("name"))) return t;
            }
        }
        return null;
    }

    private List<Map<String, Object>> pages(Map<String, Object> theme) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (store) {
            for (Map<String, Object> p : store.table("theme_page").values()) {
                if (((Number) p.get("tid")).longValue() == ((Number) theme.get("id")).longValue()) out.add(p);
            }
        }
        return out;
    }
}
