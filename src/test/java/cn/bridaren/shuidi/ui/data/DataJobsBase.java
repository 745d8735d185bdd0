package cn.bridaren.shuidi.ui.data;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Rule;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.data.media.other.MediaCaptuerHelper;
import cn.bridaren.shuidi.background.data.time_line.TimeLine;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.ui.tools.ActivitySelectMediaFromFamily;
import cn.bridaren.shuidi.ui.tools.ItemMediaForSelect;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.util.StrUtil;

/**
 * Signs a parent whose family has one child in at the stand-in server, the way the login screen
 * does, so the data screens have an account and a selected child.
 */
public abstract class DataJobsBase {
    @BeforeClass
    public static void startServer() throws IOException {
        TestServer.start();
    }

    @Rule
    public final TestServer.Session session = new TestServer.Session();

    protected Store store;

    protected static void waitFor(BooleanSupplier cond) {
        TestServer.await(cond);
    }

    protected ChildInfo signInWithChild() {
        String phone = TestServer.newPhone();
        store = StubServer.store();
        synchronized (store) {
            Store.User u = store.newUser();
            u.phone = phone;
            u.pw = StrUtil.encodePassword("secret");
            u.name = "爸爸";
            Store.Family f = store.ensureFamily(u, 1);
            Store.Child c = new Store.Child();
            c.id = store.nextId();
            c.familyId = f.id;
            c.name = "宝宝";
            c.birth = Store.now() - 86400L * 300;
            store.children.put(c.id, c);
            f.children.add(c.id);
        }
        final boolean[] done = new boolean[2];
        ShuiDi.instance().getAccount().phoneLogin(phone, "secret", new Account.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean success, int familyCount, String errorMsg) {
                done[0] = true;
                done[1] = success;
            }
        });
        waitFor(() -> done[0]);
        assertTrue(done[1]);
        waitFor(() -> ShuiDi.controller().getChildManager().getSelectedChild() != null);
        return ShuiDi.controller().getChildManager().getSelectedChild();
    }

    /**
     * An album template as the server lists it: one scene of two photos over a frame picture,
     * with the music of that server id; an auto template serves the auto player.
     */
    public static Map<String, Object> albumTemplate(Store store, String name, long music, boolean auto) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        long rc = store.storeFile(png.toByteArray());
        Map<String, Object> photo = Json.obj("type", "img", "x", 0, "y", 0, "alpha", 1, "w", 160, "h", 240, "whRatio", 0.66);
        return Json.obj("status", 1, "name", name, "w", 320, "h", 480, "credit", 0, "is_rec", 1, "auto", auto ? 1 : 0,
                "default_music", music, "music_name", "生日歌", "mt", store.nextId(),
                "scenes", Arrays.asList(Json.obj("id", 1, "imageCount", 2, "duration", 800, "inAni", "fadeIn",
                        "items", Arrays.asList(Json.obj("type", "rc", "x", 0, "y", 0, "alpha", 1, "w", 320, "h", 480, "rcId", rc,
                                "items", Arrays.asList(photo, photo))))));
    }

    /** Puts the phone on Wi-Fi, where the app sends its photos to the server. */
    protected static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) ShuiDi.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The views of the class in the rows of a screen's list (R.id.list), in order. */
    protected static <T extends View> List<T> rowViews(Activity screen, Class<T> cls) {
        return rowViews((ListView) screen.findViewById(cn.bridaren.shuidi.R.id.list), cls);
    }

    protected static <T extends View> List<T> rowViews(ListView list, Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (int i = 0; i != list.getAdapter().getCount(); ++i) {
            collect(list.getAdapter().getView(i, null, list), cls, out);
        }
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> cls, List<T> out) {
        if (cls.isInstance(v)) {
            out.add(cls.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i != ((ViewGroup) v).getChildCount(); ++i) {
                collect(((ViewGroup) v).getChildAt(i), cls, out);
            }
        }
    }

    /** The phone's thumbnail loader threads that are running now. */
    protected static Set<Thread> thumbnailThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("AsyncThumbnailLoader")) threads.add(t);
        }
        return threads;
    }

    /** Ticks count media in a media picker and confirms them. */
    protected static void pickMedias(ActivitySelectMediaFromFamily picker, int count) {
        List<ItemMediaForSelect> items = rowViews(picker, ItemMediaForSelect.class);
        for (int i = 0; i != count; ++i) {
            items.get(i).performClick();
        }
        picker.findViewById(cn.bridaren.shuidi.R.id.bnNavbarRight).performClick();
    }

    /**
     * Takes count photos for the child with the capture helper, as the camera hands them over, and
     * submits them; returns once the child's media hold them.
     */
    protected void addPhotos(final ChildInfo child, final int count) {
        TimeLine.Editor timeLine = (TimeLine.Editor) ShuiDi.controller().getTimeLineManager().timeLineOfChild(child);
        final MediaCaptuerHelper helper = timeLine.getCaptureHelper();
        for (int i = 0; i != count; ++i) {
            Bitmap image = Bitmap.createBitmap(64 + i, 48, Bitmap.Config.ARGB_8888);
            helper.asyncAddPhoto(new SDBitmap(Bitmap.createScaledBitmap(image, 16, 12, false)), new SDBitmap(image));
        }
        waitFor(() -> helper.medias().size() == count);
        helper.submit();
        waitFor(() -> ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId()).size() == count);
    }
}
