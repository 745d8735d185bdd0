/*
 * Robolectric tests that start the main screen against the in-process StubServer. Each test fills
 * the server's Store with users, children, media groups and config, builds MainActivity, then
 * drives the album tab through its views, dialogs and popups. The checks read both the Store
 * tables and the time line's adapter data. Server replies arrive asynchronously, so any check that
 * depends on a reply polls a condition through StandInServer.waitFor, while steps that only touch
 * the UI idle the main looper. signIn creates a user with one signed-in child before each test,
 * and signOut drains pending HTTP calls, closes the database and logs out so no state carries into
 * the next test.
 */
package cn.bridaren.shuidi.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.db.AlbumTemplateDaoImp;
import cn.bridaren.shuidi.db.GreenDaoHelper;
import cn.bridaren.shuidi.db.GroupDaoImp;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.NoteType;
import cn.bridaren.shuidi.entity.other.TimeLineItem;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.MainActivity;
import cn.bridaren.shuidi.ui.PhoneMediaStore;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.my.AttentionChildsManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.SPUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The main screen's album tab: the current child's time line from the server and the stored
 * notes, switching the child, and what the add button sends (height, voice); renaming a media group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class AlbumTabTest {
    /**
     * Set in signIn before every test; the helpers and assertions below read and change the store,
     * its signed-in user and that user's child.
     */
    private Store store;
    private Store.User user;
    private Store.Child child;

    /**
     * Runs before each test. The user's name is set before AlbumTestSupport signs the user in with
     * a child, so the sign-in sees that name.
     */
    @Before
    public void signIn() throws Exception {
        StandInServer.ensureRunning();
        store = StubServer.store();
        user = store.newUser();
        user.name = "妈妈";
        child = AlbumTestSupport.signInWithAChild(user);
    }

    @After
    public void signOut() throws Exception {
        // the replies still on their way report here, not into the next test's application
        okhttp3.Dispatcher calls = com.lzy.okgo.OkGo.getClient().dispatcher();
        // Polls until OkGo's client has no running and no queued calls; a call still queued keeps
        // the sum above 0 and the wait going.
        StandInServer.waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        // Idling runs the callbacks those finished replies posted, before the database they may
        // write to is closed below.
        shadowOf(Looper.getMainLooper()).idle();
        GreenDaoHelper.getInstance().closeDaTaBase();
        UserInfoManager.logout(RuntimeEnvironment.getApplication());
    }

    /** A second child of the family, on the server and in the family info the login keeps. */
    private Store.Child secondChild(String name) {
        // The child is built in two places that must agree: the server's Store (its children map
        // and the family's list of child ids) and the FamilyInfoBo the app keeps, so the app can
        // list the child.
        Store.Child c = new Store.Child();
        // The id comes from the store's counter, the same source the store's other rows use.
        c.id = store.nextId();
        c.familyId = child.familyId;
        c.name = name;
        c.birth = 1609459200L;
        store.children.put(c.id, c);
        store.families.get(child.familyId).children.add(c.id);
        // The member list of the saved family info is extended with an MBo carrying the same id,
        // name and birth. The info is then written back with setFamilyInfo.
        FamilyInfoBo info = FamilyInfoManager.getFamilyInfo(RuntimeEnvironment.getApplication());
        MBo m = new MBo();
        m.setI(c.id);
        m.setN(name);
        m.setB(c.birth);
        info.getM().add(m);
        FamilyInfoManager.setFamilyInfo(RuntimeEnvironment.getApplication(), info);
        return c;
    }

    /** The family's own child as the login's family info has it: of no other family (so editable). */
    private static void ownChildAsTheLoginLeavesIt() {
        FamilyInfoBo info = FamilyInfoManager.getFamilyInfo(RuntimeEnvironment.getApplication());
        // The first member is taken as the family's own child. An fid of 0 marks it as belonging
        // to no other family, which makes it editable.
        info.getM().get(0).setFid(0);
        FamilyInfoManager.setFamilyInfo(RuntimeEnvironment.getApplication(), info);
    }

    /** A height of the child the album keeps from an earlier sync. */
    private NoteBo storedHeight() {
        // The note goes only into the local database, not the server, so it shows on the time line
        // only if the album merges stored notes with the server's groups. sdtype marks it as a
        // height note.
        NoteBo height = new NoteBo();
        height.setId(store.nextId());
        height.setMid(child.id);
        height.setHeight(70f);
        height.setAge(1590000000L);
        height.setCreate_time(1590000000L);
        height.setSdtype(NoteType.TYPE_HEIGHT.toInt());
        NoteDaoImp.insertData(height);
        return height;
    }

    /** A media group of a child on the server, holding n new photos; returns the group. */
    private Map<String, Object> group(Store.Child of, String title, int n) {
        // Uses 1600000000 as the taken time, the same value every media row gets as its upload
        // time.
        return group(of, title, n, 1600000000L);
    }

    private Map<String, Object> group(Store.Child of, String title, int n, long taken) {
        // The group row links the child's family and id to the user; the id that insert fills into
        // the row is what each media row points at through gno.
        Map<String, Object> g = store.insert("group", Json.obj("fid", of.familyId, "cid", of.id, "title", title,
                "when", taken, "uid", user.mid, "mt", store.nextId()));
        // Each photo gets the creation time taken + i, so the photos of one group differ; for
        // example n = 2 gives taken and taken + 1. ty 0 is a photo, and d 0 is the value the
        // delete test later expects to become 1. g lists the one group the media belongs to as a
        // cid/gno pair, and the 3-byte file matches s = 3.
        for (int i = 0; i < n; i++) {
            store.insert("media", Json.obj("fid", of.familyId, "uid", user.mid, "ty", 0, "ct", (double) taken + i,
                    "li", "", "du", 0, "so", 0, "ftype", "jpg", "gn", null,
                    "g", new ArrayList<Object>(Arrays.asList(Json.obj("cid", of.id, "gno", g.get("id")))),
                    "file", store.storeFile(new byte[]{1, 2, 3}), "s", 3, "d", 0, "up_t", 1600000000L, "mt", store.nextId()));
        }
        return g;
    }

    /** The item of a table that belongs to the child's family. */
    private Map<String, Object> ofTheFamily(String table) {
        // Returns the first row found whose fid equals the child's family id, or null. The tests
        // that use it look for a row only once there is one such row in that table.
        for (Map<String, Object> x : store.table(table).values()) {
            if (((Number) x.get("fid")).longValue() == child.familyId) return x;
        }
        return null;
    }

    private static MainActivity mainScreen() {
        // setup runs create, start and resume; idling the main looper then runs what those steps
        // posted, so the tab fragments exist before a test looks for them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static AlbumFragment albumTab(MainActivity main) {
        // Searches the support fragment manager's fragments and fails the test with an
        // AssertionError if none is an AlbumFragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlbumFragment) return (AlbumFragment) f;
        }
        throw new AssertionError("no album tab");
    }

    @SuppressWarnings("unchecked")
    private static List<TimeLineItem> timeLine(MainActivity main) {
        // Returns the adapter's own data list, not a copy, so code that iterates it while replies
        // arrive copies it first, as waitForItem does.
        RecyclerView list = (RecyclerView) albumTab(main).getView().findViewById(R.id.recyclerview);
        return ((BaseQuickAdapter<TimeLineItem>) list.getAdapter()).getData();
    }

    /** The time line's item of a type, once it shows one that passes the check. */
    private static TimeLineItem waitForItem(MainActivity main, NoteType type, java.util.function.Predicate<TimeLineItem> check) throws Exception {
        // A one-element array lets the lambda hand the match out, since a lambda captures only
        // effectively final locals.
        TimeLineItem[] found = new TimeLineItem[1];
        StandInServer.waitFor(() -> {
            // Iterates a copy because replies may change the adapter's list between polls. The
            // last matching item in the list wins, and the wait ends on the first poll that found
            // any match.
            for (TimeLineItem item : new ArrayList<>(timeLine(main))) {
                if (item.getItemType() == type.toInt() && check.test(item)) found[0] = item;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        // Null when the dialog has no view with that id, so callers can compare a string resource
        // with it directly.
        return view == null ? null : view.getText().toString();
    }

    /** Picks a child in the list the album's title opens. */
    private static void chooseChild(TextView title, int position) {
        // Clicking the title opens a popup, and the first child of that popup's content view is
        // taken as the list of child names.
        title.performClick();
        RecyclerView names = (RecyclerView) ((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        // Nothing lays the list out here, so it is measured and laid out by hand; without this it
        // has no row views for getChildAt to return.
        names.measure(0, 0);
        names.layout(0, 0, 500, 500);
        // Positions count from 0 among the laid-out rows, so 1 is the second child listed.
        names.getChildAt(position).findViewById(R.id.name).performClick();
    }

    private static void fabItem(MainActivity main, int item) {
        // Opens the floating action button's menu and clicks the given item. Idling then runs
        // whatever the item posted, such as a dialog or a started activity.
        main.findViewById(R.id.fab).performClick();
        main.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theChildsMediaGroupsFromTheServerShowWithTheStoredNotes() throws Exception {
        // Two photos go into the child's group and one into a second child's group, so the check
        // that only the current child's groups appear has something to exclude.
        Map<String, Object> swim = group(child, "第一次游泳", 2);
        group(secondChild("果果"), "别的孩子", 1);
        NoteBo height = storedHeight();

        MainActivity main = mainScreen();
        // Waits for the picture item with exactly two images; its first image must carry the swim
        // group's id as gno.
        TimeLineItem photos = waitForItem(main, NoteType.TYPE_PICTURE, i -> i.getImageInfos().size() == 2);
        assertEquals(swim.get("id"), ((NoteBo) photos.getImageInfos().get(0)).getGno());
        // The height note stored only locally must show on the same time line.
        waitForItem(main, NoteType.TYPE_HEIGHT, i -> i.getHeightInfo().getId() == height.getId());
        // Every item with images must belong to the current child, so the second child's group
        // appearing would fail here.
        for (TimeLineItem item : timeLine(main)) {
            if (item.getImageInfos() != null) assertEquals(child.id, item.getChild().getI());
        }
        // A 20000 px tall layout gives every item a row view; only then can each row's group_title
        // text be read.
        RecyclerView list = (RecyclerView) albumTab(main).getView().findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        // titled is or-ed across the rows: it ends up true if any row's group_title shows the
        // group's title.
        boolean titled = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.group_title);
            titled |= title != null && "第一次游泳".equals(title.getText().toString());
        }
        assertTrue(titled);
    }

    @Test
    public void choosingAnotherChildShowsThatChildsAlbum() throws Exception {
        // The second child is added before the main screen starts so that the title's popup lists
        // it.
        Store.Child other = secondChild("果果");
        Map<String, Object> hers = group(other, "果果的生日", 1);
        MainActivity main = mainScreen();
        TextView title = (TextView) albumTab(main).getView().findViewById(R.id.headview_media_title);
        // Waits until the title shows the signed-in child's name, so the first child has loaded
        // before the switch.
        StandInServer.waitFor(() -> "豆豆".equals(title.getText().toString()));

        // Position 1 picks the second child in the popup.
        chooseChild(title, 1);

        assertEquals("果果", title.getText().toString());
        // The application-wide current child id switches together with the title text.
        assertEquals(other.id, BaseApplication.getInstances().getCurrentChildId());
        // The picture item of the chosen child must show her group.
        TimeLineItem photos = waitForItem(main, NoteType.TYPE_PICTURE, i -> i.getChild().getI() == other.id);
        assertEquals(hers.get("id"), ((NoteBo) photos.getImageInfos().get(0)).getGno());
    }

    @Test
    public void aHeightFromTheAddButtonReachesTheServerAndTheAlbum() throws Exception {
        MainActivity main = mainScreen();
        // The add button's height item must start AddWeightHeightActivity, which is then built
        // from that same intent.
        fabItem(main, R.id.ic_height);
        Intent next = AlbumTestSupport.nextActivity();
        assertEquals(AddWeightHeightActivity.class.getName(), next.getComponent().getClassName());

        AddWeightHeightActivity add = Robolectric.buildActivity(AddWeightHeightActivity.class, next).setup().get();
        ((EditText) add.findViewById(R.id.value)).setText("76.5");
        add.findViewById(R.id.headview_nomal_edit).performClick();
        StandInServer.waitFor(add::isFinishing);

        Map<String, Object> onServer = null;
        // Scans the server's height table for rows of the child and keeps the last one found.
        for (Map<String, Object> h : store.table("height").values()) {
            if (((Number) h.get("mid")).longValue() == child.id) onServer = h;
        }
        assertNotNull(onServer);
        // Compared as doubles within 0.001 of 76.5.
        assertEquals(76.5, ((Number) onServer.get("height")).doubleValue(), 0.001);
        long id = ((Number) onServer.get("id")).longValue();
        // The server's id for the new height must also appear as a height item on the album's time
        // line.
        waitForItem(main, NoteType.TYPE_HEIGHT, i -> i.getHeightInfo().getId() == id);
    }

    @Test
    public void aVoiceRecordedFromTheAddButtonReachesTheServer() throws Exception {
        // Recording needs the permission granted before the dialog opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every media source reports a duration of 3000 ms with no preparation delay; the server
        // row is later expected to hold audio_du 3.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity main = mainScreen();
        fabItem(main, R.id.ic_voice);
        // The latest dialog is the voice recorder the add button opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View record = dialog.findViewById(R.id.btn_title);

        // ACTION_DOWN at time 0 starts the recording.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // the microphone here writes nothing: the sound goes where the recorder writes
        Object recorder = shadowOf(record).getOnTouchListener();
        // The view's touch listener is the recorder. Its private voiceFile field, read by
        // reflection, is the file it records into; getDeclaredField throws if the class has no
        // field of that name.
        Field path = recorder.getClass().getDeclaredField("voiceFile");
        path.setAccessible(true);
        // 640 bytes: the 6-byte "#!AMR\n" header followed by zeros. The test later compares these
        // exact bytes with the file the server stored.
        byte[] sound = new byte[640];
        System.arraycopy("#!AMR\n".getBytes(), 0, sound, 0, 6);
        try (FileOutputStream out = new FileOutputStream((File) path.get(recorder))) {
            out.write(sound);
        }
        // ACTION_UP 100 ms after the press ends the recording; the play button becoming visible
        // shows that the recording was kept.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.play).getVisibility());
        dialog.findViewById(R.id.finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // If finishing opened a new dialog, that dialog is the confirmation; otherwise the latest
        // dialog is still the recorder and nothing is clicked.
        Dialog noWifi = ShadowDialog.getLatestDialog();
        if (noWifi != dialog) {
            // not on Wi-Fi: the app asks first
            noWifi.findViewById(android.R.id.button1).performClick();
        }

        // Waits for any voice row and takes the first one as this recording.
        StandInServer.waitFor(() -> !store.table("voice").isEmpty());
        Map<String, Object> voice = store.table("voice").values().iterator().next();
        assertEquals(child.id, ((Number) voice.get("mid")).longValue());
        assertEquals(3, ((Number) voice.get("audio_du")).intValue());
        // The stored file that the row's audio_id names must hold exactly the bytes written above.
        assertTrue(Arrays.equals(sound, store.files.get(((Number) voice.get("audio_id")).longValue())));
    }

    @Test
    public void aPhotoTakenFromTheAddButtonBecomesAMediaGroupOfTheChild() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = mainScreen();
        fabItem(main, R.id.ic_take_pictures);
        // The take-picture item starts the image picker for a result, and the test answers that
        // request itself below.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(com.lzy.imagepicker.ui.ImageGridActivity.class.getName(), camera.intent.getComponent().getClassName());

        // A real 64×48 JPEG is written into the cache dir so the upload gets a decodable picture.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg");
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        com.lzy.imagepicker.bean.ImageItem taken = new com.lzy.imagepicker.bean.ImageItem();
        taken.path = photo.getAbsolutePath();
        // Delivers the picker's result with result code 1004 and the chosen item under
        // extra_result_items.
        shadowOf(main).receiveResult(camera.intent, 1004, new Intent().putExtra("extra_result_items", new ArrayList<>(Arrays.asList(taken))));
        // Accepts a confirmation dialog only if one is showing at this point; otherwise the upload
        // goes ahead without one.
        Dialog noWifi = ShadowDialog.getLatestDialog();
        if (noWifi != null && noWifi.isShowing()) noWifi.findViewById(android.R.id.button1).performClick();

        // Waits for a media row of the family; the group row read next must belong to the child.
        StandInServer.waitFor(() -> ofTheFamily("media") != null);
        Map<String, Object> group = ofTheFamily("group");
        assertEquals(child.id, ((Number) group.get("cid")).longValue());
        long id = ((Number) ofTheFamily("media").get("id")).longValue();
        // The uploaded media's id must be the first image of a picture item, and that image's gno
        // must be the server group's id.
        TimeLineItem shown = waitForItem(main, NoteType.TYPE_PICTURE, i -> ((NoteBo) i.getImageInfos().get(0)).getId() == id);
        assertEquals(group.get("id"), ((NoteBo) shown.getImageInfos().get(0)).getGno());
        // once uploaded, the header's progress row with its text is gone
        RecyclerView list = (RecyclerView) albumTab(main).getView().findViewById(R.id.recyclerview);
        // Lays the list out on every poll because the header changes as the upload progresses;
        // isShown turns false once the row or any parent is hidden.
        StandInServer.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return !list.findViewById(R.id.textTitle).isShown();
        });
    }

    @Test
    public void aVideoTakenFromTheAddButtonReachesTheServerAsAVideo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // PhoneMediaStore is installed before the screen starts. The captured video is later
        // written into PhoneMediaStore.scanned for the app to find.
        PhoneMediaStore.install();
        MainActivity main = mainScreen();
        fabItem(main, R.id.ic_video);
        // The video item first shows a dialog whose positive button has to be pressed before the
        // camera is started.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // The capture request uses the system ACTION_VIDEO_CAPTURE action.
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());

        // 2048 bytes, each of value 7, serve as the recorded video.
        byte[] video = new byte[2048];
        java.util.Arrays.fill(video, (byte) 7);
        try (FileOutputStream out = new FileOutputStream(PhoneMediaStore.scanned)) {
            out.write(video);
        }
        // RESULT_OK is delivered with no data intent, so the app can find the video only through
        // the media store.
        shadowOf(main).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        Dialog noWifi = ShadowDialog.getLatestDialog();
        if (noWifi != null && noWifi.isShowing()) noWifi.findViewById(android.R.id.button1).performClick();

        StandInServer.waitFor(() -> ofTheFamily("media") != null);
        Map<String, Object> media = ofTheFamily("media");
        // ty 1 on the server marks a video, where the group helper writes 0 for photos.
        assertEquals(1, ((Number) media.get("ty")).intValue());
        assertEquals(child.id, ((Number) ofTheFamily("group").get("cid")).longValue());
        long id = ((Number) media.get("id")).longValue();
        // On the time line the video sits in a picture item, but the media's own sdtype is the
        // video type.
        waitForItem(main, NoteType.TYPE_PICTURE, i -> ((NoteBo) i.getImageInfos().get(0)).getId() == id
                && ((NoteBo) i.getImageInfos().get(0)).getSdtype() == NoteType.TYPE_VIDEO.toInt());
    }

    @Test
    public void aVideoGroupTappedInTheAlbumPlaysInTheVideoBrowser() throws Exception {
        // Makes a one-photo group, then turns its media row into a video by setting ty to 1 in the
        // store before the app reads it.
        group(child, "第一次游泳", 1);
        Map<String, Object> video = ofTheFamily("media");
        video.put("ty", 1);
        MainActivity main = mainScreen();
        // Any picture item will do; the wait only makes sure the list has data before it is laid
        // out.
        waitForItem(main, NoteType.TYPE_PICTURE, i -> true);
        RecyclerView list = (RecyclerView) albumTab(main).getView().findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        // Clicks every row that has a group title; with a single group, only that row is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.group_title) != null) list.getChildAt(i).performClick();
        }
        // The tap routes to PhotoGroupBrowserActivity, which must finish as soon as it is set up;
        // the next started intent must then be the video browser.
        Intent route = AlbumTestSupport.nextActivity();
        assertTrue(Robolectric.buildActivity(cn.bridaren.shuidi.ui.recordDetail.PhotoGroupBrowserActivity.class, route).setup().get().isFinishing());
        Intent next = AlbumTestSupport.nextActivity();
        assertEquals(cn.bridaren.shuidi.ui.recordDetail.VideoGroupBrowserActivity.class.getName(), next.getComponent().getClassName());

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) Robolectric
                .buildActivity(cn.bridaren.shuidi.ui.recordDetail.VideoGroupBrowserActivity.class, next).setup().get().findViewById(R.id.viewpager);
        // The pager holds one page for the one video, and tapping its image must start
        // PlayerActivity.
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).findViewById(R.id.image).performClick();
        Intent player = AlbumTestSupport.nextActivity();
        assertEquals(cn.bridaren.shuidi.ui.PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player's STRING1 extra must equal the URL DownloadUrl.getUrl builds from true and
        // this media's id.
        assertEquals(cn.bridaren.shuidi.file.DownloadUrl.getUrl(true, (Long) video.get("id")),
                player.getStringExtra(cn.bridaren.shuidi.base.CommonConstants.STRING1));
    }

    /** The album's first media group of two photos opened in its edit screen through the route. */
    private static ModifyMediaGroupActivity modifyGroup(MainActivity main) throws Exception {
        // Takes the picture item with two images.
        TimeLineItem photos = waitForItem(main, NoteType.TYPE_PICTURE, i -> i.getImageInfos().size() == 2);
        // the screen gets its own copy, as across processes (the host hands the object itself on)
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // Java serialization writes the item out and reads a copy back, so the edit screen gets an
        // object graph it does not share with the album.
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(photos);
        }
        photos = (TimeLineItem) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Routes to the modify path with the copy. The next started intent must name
        // ModifyMediaGroupActivity, which is then built from that intent.
        ARouterConfig.Router("/album/modify_mediagroup_activity", photos);
        Intent next = AlbumTestSupport.nextActivity();
        assertEquals(ModifyMediaGroupActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ModifyMediaGroupActivity.class, next).setup().get();
    }

    @Test
    public void aMediaGroupRenamedThroughItsRouteIsRenamedOnTheServerAndInTheAlbum() throws Exception {
        // The group starts with an empty title, so the new title can only come from the rename.
        Map<String, Object> swim = group(child, "", 2);
        ModifyMediaGroupActivity modify = modifyGroup(mainScreen());
        ((EditText) modify.findViewById(R.id.etTitle)).setText("第一次游泳");
        modify.findViewById(R.id.headview_nomal_edit).performClick();
        StandInServer.waitFor(modify::isFinishing);

        // The store row is changed in place, so the map returned by group reads the new title at
        // once. The local group row follows later, hence the wait.
        assertEquals("第一次游泳", swim.get("title"));
        StandInServer.waitFor(() -> "第一次游泳".equals(GroupDaoImp.queryDataByGno((Long) swim.get("id")).getTitle()));
    }

    @Test
    public void aPhotoDeletedFromItsGroupLeavesTheServerAndTheAlbum() throws Exception {
        // gno is the new group's id, used to find the group's item on the time line after the
        // delete.
        long gno = (Long) group(child, "第一次游泳", 2).get("id");
        MainActivity main = mainScreen();
        ModifyMediaGroupActivity modify = modifyGroup(main);
        android.widget.GridView grid = (android.widget.GridView) modify.findViewById(R.id.gridView);
        long deleted = ((NoteBo) grid.getAdapter().getItem(0)).getId();
        // Clicking grid item 0 selects the first photo; delete then asks for confirmation, and the
        // dialog's positive button gives it.
        grid.performItemClick(null, 0, 0);
        modify.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

        // The server marks the deleted media with d = 1; after that the grid drops to one photo
        // and the album shows the group with a single image.
        StandInServer.waitFor(() -> ((Number) store.get("media", deleted).get("d")).intValue() == 1);
        StandInServer.waitFor(() -> grid.getAdapter().getCount() == 1);
        waitForItem(main, NoteType.TYPE_PICTURE, i -> i.getImageInfos().size() == 1 && ((NoteBo) i.getImageInfos().get(0)).getGno() == gno);
    }

    @Test
    public void aWholeGroupMovedToTheOtherChildKeepsItsTitleThere() throws Exception {
        Store.Child other = secondChild("果果");
        group(child, "第一次游泳", 2);
        ModifyMediaGroupActivity modify = modifyGroup(mainScreen());
        // Selects the whole group and opens the move dialog. Item 0 of its list is taken as the
        // target, which the test expects to be the second child.
        modify.findViewById(R.id.select_part).performClick();
        // a bound view takes the next tap once the main looper has run
        shadowOf(Looper.getMainLooper()).idle();
        modify.findViewById(R.id.moveTo).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

        // An empty grid means the move has finished; the server group of the other child must then
        // carry the original title.
        StandInServer.waitFor(() -> ((android.widget.GridView) modify.findViewById(R.id.gridView)).getAdapter().getCount() == 0);
        Map<String, Object> moved = null;
        for (Map<String, Object> g : store.table("group").values()) {
            if (((Number) g.get("cid")).longValue() == other.id) moved = g;
        }
        assertEquals("第一次游泳", moved.get("title"));
        // Counts the media whose g entries link them to the moved group under the other child;
        // both photos moved, so the count must be 2.
        int inIt = 0;
        for (Map<String, Object> m : store.table("media").values()) {
            for (Object e : (List<?>) m.get("g")) {
                Map<?, ?> g = (Map<?, ?>) e;
                if (((Number) g.get("cid")).longValue() == other.id && g.get("gno").equals(moved.get("id"))) inIt++;
            }
        }
        assertEquals(2, inIt);
    }

    @Test
    public void theMainScreenKeepsTheCreditTheAutoTemplateAndDownloadsANewVersion() throws Exception {
        // Credit 45 on the server must reach SPUtils. A large android_ver with content text and a
        // download URL makes the app offer an update.
        user.credit = 45;
        byte[] apk = {0x50, 0x4b, 3, 4, 9};
        store.config.put("android_ver", 999999999);
        store.config.put("app_content", "修复了一些问题");
        // The URL combines the shuidi.server system property with the file id that store.storeFile
        // returns for the apk bytes.
        store.config.put("android_url", "http://" + System.getProperty("shuidi.server") + "/download_album_tpl_resource.php?id=" + store.storeFile(apk));
        // An auto album template with is_rec 1 must end up in the local template table under the
        // same id.
        Map<String, Object> auto = store.insert("auto_album_tpl", Json.obj("name", "成长自动相册", "credit", 0, "is_rec", 1));
        MainActivity main = mainScreen();

        StandInServer.waitFor(() -> SPUtils.getCredit(main) == 45);
        long tpl = (Long) auto.get("id");
        StandInServer.waitFor(() -> AlbumTemplateDaoImp.queryDataById(tpl) != null);
        assertEquals("成长自动相册", AlbumTemplateDaoImp.queryDataById(tpl).getName());
        // Waits for the latest dialog titled with has_new_version; its message must be the
        // app_content text.
        StandInServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && main.getString(R.string.has_new_version).equals(text(ShadowDialog.getLatestDialog(), R.id.alertTitle)));
        assertEquals("修复了一些问题", text(ShadowDialog.getLatestDialog(), android.R.id.message));
        // Removed once the dialog is shown, so the server stops reporting a newer version.
        store.config.remove("android_ver");

        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent[] started = new Intent[1];
        // The short-circuit keeps the first intent found: once started[0] is set, later polls take
        // no further started activity.
        StandInServer.waitFor(() -> started[0] != null || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent install = started[0];
        // The installer is reached through a content URI with read permission granted, typed as an
        // Android package archive.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reads through the content resolver with one spare byte in the buffer. A single read must
        // return exactly the 5 bytes and match them, showing the downloaded file is the stored
        // one.
        try (java.io.InputStream in = main.getContentResolver().openInputStream(install.getData())) {
            byte[] read = new byte[apk.length + 1];
            assertEquals(apk.length, in.read(read));
            assertTrue(Arrays.equals(apk, Arrays.copyOf(read, apk.length)));
        }
    }

    @Test
    public void aMemberWithNoPhoneIsAskedToBindOne() throws Exception {
        // The phone is set to the unbind string before the screen starts, which marks the user as
        // having no phone.
        cn.bridaren.shuidi.entity.UserInfoBo info = UserInfoManager.getLoginedUser(RuntimeEnvironment.getApplication());
        info.setPhone(RuntimeEnvironment.getApplication().getString(R.string.unbind));
        UserInfoManager.setLoginUser(RuntimeEnvironment.getApplication(), info);
        MainActivity main = mainScreen();

        Dialog ask = null;
        // Among every dialog shown, keeps the one whose message is phone_is_unbind; its positive
        // button must lead to BindPhoneActivity.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (main.getString(R.string.phone_is_unbind).equals(text(d, android.R.id.message))) ask = d;
        }
        ask.findViewById(android.R.id.button1).performClick();
        Intent next = AlbumTestSupport.nextActivity();
        assertEquals(cn.bridaren.shuidi.ui.account.BindPhoneActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void afterTheFirstRunTheShopSignInBringsTheAnnouncement() throws Exception {
        // Clears the first-run flag before the main screen starts.
        SPUtils.setApplicationFirstRun(RuntimeEnvironment.getApplication(), false);
        store.config.put("announcement", Json.obj("img", "http://127.0.0.1/notice.jpg", "url", "http://127.0.0.1/notice"));
        MainActivity main = mainScreen();

        // Waits for a dialog that has an image view; by then exactly one shop_login row must exist
        // on the server.
        StandInServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.image) != null);
        assertEquals(1, store.table("shop_login").size());
    }

    @Test
    public void aFollowedChildWithoutEditRightsHidesTheAddButton() throws Exception {
        // as the login leaves them: the family's own child, and a child another family lets this member see
        ownChildAsTheLoginLeavesIt();
        // A family created for a new user holds the followed child, and this user is its friend
        // with perm 1.
        Store.Family theirs = store.ensureFamily(store.newUser(), 1);
        Store.Child seen = new Store.Child();
        seen.id = store.nextId();
        seen.familyId = theirs.id;
        seen.name = "乐乐";
        store.children.put(seen.id, seen);
        theirs.children.add(seen.id);
        theirs.friends.put(user.mid, Json.obj("mt", 1, "perm", 1));
        // The same child goes into the locally saved followed-children list, with the other
        // family's fid and perm 1.
        MBo followed = new MBo();
        followed.setI(seen.id);
        followed.setN(seen.name);
        followed.setFid(theirs.id);
        followed.setPerm(1);
        AttentionChildsManager.setAttentionChilds(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(followed)));
        MainActivity main = mainScreen();
        // With the own child current, the add button is visible; after switching to the followed
        // child it must be gone.
        assertEquals(View.VISIBLE, main.fab.getVisibility());

        chooseChild((TextView) albumTab(main).getView().findViewById(R.id.headview_media_title), 1);
        assertEquals(seen.id, BaseApplication.getInstances().getCurrentChildId());
        assertEquals(View.GONE, main.fab.getVisibility());
    }

    @Test
    public void aSignInTheServerNoLongerKnowsClosesTheMainScreenForTheLogin() throws Exception {
        // Removes the login token from the server so the main screen's calls are rejected.
        store.tokens.remove(UserInfoManager.getLoginedUserToken(RuntimeEnvironment.getApplication()));
        MainActivity main = mainScreen();

        // The screen must finish, the stored login id must drop to 0, and the next activity must
        // be the login screen.
        StandInServer.waitFor(main::isFinishing);
        assertEquals(0, UserInfoManager.getLoginedUserId(RuntimeEnvironment.getApplication()));
        Intent next = AlbumTestSupport.nextActivity();
        assertEquals(cn.bridaren.shuidi.ui.account.LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theKindChosenInTheAlbumsMenuIsAllItShows() throws Exception {
        // One picture group and one stored height, so filtering to heights leaves exactly one
        // item.
        group(child, "第一次游泳", 1);
        storedHeight();
        MainActivity main = mainScreen();
        waitForItem(main, NoteType.TYPE_PICTURE, i -> true);

        // The assort button opens a popup whose height entry filters the time line down to height
        // notes.
        albumTab(main).getView().findViewById(R.id.headview_media_assort).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.height).performClick();
        StandInServer.waitFor(() -> timeLine(main).size() == 1);
        assertEquals(NoteType.TYPE_HEIGHT.toInt(), timeLine(main).get(0).getItemType());
    }

    @Test
    public void finishingTheVoiceDialogWithoutARecordingSendsNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = mainScreen();
        fabItem(main, R.id.ic_voice);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Finishing without a recording must show the no_voice custom toast and leave the dialog
        // open.
        dialog.findViewById(R.id.finish).performClick();
        assertTrue(org.robolectric.shadows.ShadowToast.showedCustomToast(main.getString(R.string.no_voice), R.id.view_toast_message));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theCalendarShowsWhatWasTakenBeforeTheChildWasBorn() throws Exception {
        // The first group's taken time of 1500000000 is earlier than the other group's 1600000000,
        // and the test expects it under the before-born entry.
        long before = (Long) group(child, "待产", 1, 1500000000L).get("id");
        long after = (Long) group(child, "第一次游泳", 1).get("id");
        MainActivity main = mainScreen();
        // Waits until the later group shows, so the album has loaded before the calendar opens.
        waitForItem(main, NoteType.TYPE_PICTURE, i -> ((NoteBo) i.getImageInfos().get(0)).getGno() == after);

        // Opens the calendar popup and clicks the first view whose text matches before_born.
        albumTab(main).getView().findViewById(R.id.headview_media_calendar).performClick();
        StandInServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ArrayList<View> entries = new ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(entries, main.getString(R.string.before_born), View.FIND_VIEWS_WITH_TEXT);
        entries.get(0).performClick();
        // The picture items must end up listing only the earlier group's id, with the later group
        // filtered out.
        StandInServer.waitFor(() -> {
            List<Long> groups = new ArrayList<>();
            for (TimeLineItem i : timeLine(main)) {
                if (i.getImageInfos() != null) groups.add(((NoteBo) i.getImageInfos().get(0)).getGno());
            }
            return groups.equals(Arrays.asList(before));
        });
    }

    @Test
    public void aNewPhotoOnThePhoneIsOfferedForUploadInTheAlbum() throws Exception {
        // The own child is made editable before the album looks for new photos on the phone.
        ownChildAsTheLoginLeavesIt();
        // An 8×8 JPEG in the cache dir is registered with PhoneMediaStore as a photo on the phone.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_2.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhoneMediaStore.install(photo.getAbsolutePath());
        MainActivity main = mainScreen();
        RecyclerView list = (RecyclerView) albumTab(main).getView().findViewById(R.id.recyclerview);
        View[] offer = new View[1];
        // Lays the list out on every poll until the upload offer is visible. With one photo found,
        // the first thumbnail shows and the second stays invisible.
        StandInServer.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            offer[0] = list.findViewById(R.id.selector_upload);
            return offer[0] != null && offer[0].getVisibility() == View.VISIBLE;
        });
        assertEquals(View.VISIBLE, list.findViewById(R.id.image1).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.image2).getVisibility());

        // Tapping the offer hides it and records a scan time above 0 in SPUtils;
        // UploadMediaActivity must then be started for a result with request code 3001.
        offer[0].performClick();
        assertEquals(View.GONE, offer[0].getVisibility());
        assertTrue(SPUtils.getMediaScanT(main) > 0);
        StandInServer.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult selector = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3001, selector.requestCode);
        assertEquals(cn.bridaren.shuidi.ui.upload.UploadMediaActivity.class.getName(), selector.intent.getComponent().getClassName());
    }
}
