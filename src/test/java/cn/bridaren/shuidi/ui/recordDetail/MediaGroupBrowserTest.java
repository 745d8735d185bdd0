/*
 * Tests the photo and video group browser screens under Robolectric against the StubServer store.
 * signIn creates a user, token and family, then puts the login user, a family holding the single
 * child CHILD, and the current child id into the app; signOut logs out after each test. media
 * inserts a media row and returns the NoteBo the album would hold for it, routeIntent and group
 * wrap such items as the screens receive them, withFile gives a row its file bytes, and downloaded
 * waits for the screen's copy on disk. export drives the more menu, download item and confirm
 * dialog in that order, while ShadowUMImage records the path the share builds its image from.
 */
package cn.bridaren.shuidi.ui.recordDetail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.bean.resource.ImageInfo;
import cn.bridaren.shuidi.bean.resource.VideoInfo;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.UserInfoBo;
import cn.bridaren.shuidi.entity.other.NoteType;
import cn.bridaren.shuidi.entity.other.TimeLineItem;
import cn.bridaren.shuidi.file.DownloadManager;
import cn.bridaren.shuidi.file.PathManager;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;

import com.umeng.socialize.media.UMImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class, instrumentedPackages = "com.umeng.socialize.media",
        shadows = MediaGroupBrowserTest.ShadowUMImage.class)
public class MediaGroupBrowserTest {
    /**
     * The same id is the family's child, the current child and the cid in each media's group JSON,
     * and the three must agree.
     */
    private static final long CHILD = 9001;
    private Application app;
    private Store.User user;
    private Store.Family family;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is started before any use of StubServer.store().
        StandInServer.ensureRunning();
        user = StubServer.store().newUser();
        user.name = "妈妈";
        // The token is issued before user.token is copied into the login info.
        StubServer.store().issueToken(user);
        family = StubServer.store().ensureFamily(user, 2);

        UserInfoBo info = new UserInfoBo();
        info.setMid(user.mid);
        info.setName(user.name);
        info.setToken(user.token);
        UserInfoManager.setLoginUser(app, info);
        MBo child = new MBo();
        child.setI(CHILD);
        FamilyInfoBo familyInfo = new FamilyInfoBo();
        familyInfo.setI(family.id);
        // The singleton list is copied into an ArrayList so the family info holds a modifiable
        // one-member list.
        familyInfo.setM(new ArrayList<>(Collections.singletonList(child)));
        FamilyInfoManager.setFamilyInfo(app, familyInfo);
        BaseApplication.getInstances().setCurrentChildId(CHILD);
    }

    @After
    public void signOut() {
        UserInfoManager.logout(app);
    }

    /**
     * Polls up to 500 rounds, idling the main looper and sleeping 20 ms each time, about ten
     * seconds in all; callbacks posted to the main thread run between checks, and the final
     * assertTrue fails the test if the condition never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * Counts the like rows whose target is this media and whose mid is the signed-in user; the
     * like test needs exactly one.
     */
    private int likesOf(long media) {
        int likes = 0;
        for (Map<String, Object> like : StubServer.store().table("like").values()) {
            if (((Number) like.get("target")).longValue() == media && ((Number) like.get("mid")).longValue() == user.mid) likes++;
        }
        return likes;
    }

    /** A media of the family held by the server, as the album stores it. */
    private NoteBo media(NoteType type) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fid", family.id);
        m.put("uid", user.mid);
        // The store's ty is 1 for a video and 0 for every other type.
        m.put("ty", type == NoteType.TYPE_VIDEO ? 1 : 0);
        m.put("ct", 1600000000L);
        // The store assigns the id on insert; the NoteBo takes that id so screen requests reach
        // this row.
        long id = (Long) StubServer.store().insert("media", m).get("id");
        NoteBo bo = new NoteBo();
        bo.setId(id);
        bo.setSdtype(type.toInt());
        bo.setCreate_time(1600000000L);
        // The group JSON ties the media to CHILD, the current child set in signIn.
        bo.setGroup("[{\"cid\":" + CHILD + ",\"gno\":31}]");
        return bo;
    }

    /** The intent the /album/media_detail_activity route makes from the album's item. */
    private Intent routeIntent(TimeLineItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(CommonConstants.OBJECT, item);
        return new Intent(app, PhotoGroupBrowserActivity.class).putExtra(CommonConstants.OBJECT, bundle);
    }

    @Test
    public void aPhotoGroupIsBrowsedPageByPageWithItsLikesAndComments() throws Exception {
        List<NoteBo> photos = Arrays.asList(media(NoteType.TYPE_PICTURE), media(NoteType.TYPE_PICTURE));
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("kind", "media");
        // The only comment goes on the second photo, so the two pages show different counts.
        comment.put("target", photos.get(1).getId());
        comment.put("mid", user.mid);
        comment.put("c", "好可爱");
        comment.put("ct", 1600000100L);
        StubServer.store().insert("comment", comment);
        TimeLineItem item = new TimeLineItem();
        item.setItemType(NoteType.TYPE_PICTURE.toInt());
        item.setImageInfos(photos);

        PhotoGroupBrowserActivity activity = Robolectric.buildActivity(PhotoGroupBrowserActivity.class, routeIntent(item)).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());

        // a like on the first photo reaches the server and the count
        TextView praise = (TextView) activity.findViewById(R.id.praise);
        // Waiting for "0" first makes sure the page's likes are loaded before any click.
        waitFor(() -> "0".equals(praise.getText().toString()));
        // the screen takes a like once the page's likes are loaded (the server takes one a member)
        waitFor(() -> {
            // The click repeats each round only while the store holds no like, so a click landing
            // before the load is retried, and none follows once the like is stored.
            if (likesOf(photos.get(0).getId()) == 0) praise.performClick();
            return likesOf(photos.get(0).getId()) == 1;
        });
        waitFor(() -> "1".equals(praise.getText().toString()));

        // the second page shows its own counts
        pager.setCurrentItem(1);
        TextView comments = (TextView) activity.findViewById(R.id.comment);
        waitFor(() -> "1".equals(comments.getText().toString()) && "0".equals(praise.getText().toString()));
    }

    /** The share's image, as the share SDK is handed it. */
    @Implements(UMImage.class)
    public static class ShadowUMImage {
        /**
         * Static so the shadow can set it; the share tests reset it to null before clicking, so a
         * value from an earlier test is never matched.
         */
        static String shared;

        @Implementation
        protected void __constructor__(Context context, String url) {
            shared = url;
        }
    }

    /** The server holds these bytes as the media's file; the album records their size. */
    private NoteBo withFile(NoteBo bo, byte[] data) {
        // storeFile's result becomes the row's file, and the NoteBo's size is set to the same byte
        // count that downloaded later compares.
        StubServer.store().get("media", bo.getId()).put("file", StubServer.store().storeFile(data));
        bo.setSize(data.length);
        return bo;
    }

    /** The album's item of a media group: a picture item, for photos and videos alike. */
    private TimeLineItem group(NoteBo media) {
        TimeLineItem item = new TimeLineItem();
        item.setItemType(NoteType.TYPE_PICTURE.toInt());
        item.setImageInfos(Collections.singletonList(media));
        return item;
    }

    /** The page shown has its original downloaded where share and export read it. */
    private File downloaded(NoteBo media, byte[] data) throws Exception {
        // The file name is the media id appended to the string of mediaSaveDir.
        File original = new File(PathManager.instance().mediaSaveDir(app) + media.getId());
        // Both conditions are needed: the download must be over and the file must have the full
        // length, so a partly written file is never read.
        waitFor(() -> !new DownloadManager(app).isDownloading("" + media.getId()) && original.length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(original.toPath()));
        return original;
    }

    /**
     * Null when no toast has been shown, otherwise the text in the custom layout's
     * view_toast_message.
     */
    private String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.view_toast_message)).getText().toString();
    }

    private void export(android.app.Activity activity) {
        activity.findViewById(R.id.more).performClick();
        // The more button opens a popup, its download item opens a confirm dialog, and the
        // positive button starts the export.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aShownPhotoIsExportedFromItsDownloadedOriginal() throws Exception {
        byte[] jpeg = {1, 2, 3, 4, 5};
        NoteBo photo = withFile(media(NoteType.TYPE_PICTURE), jpeg);
        PhotoGroupBrowserActivity activity = Robolectric.buildActivity(PhotoGroupBrowserActivity.class,
                routeIntent(group(photo))).setup().get();
        downloaded(photo, jpeg);

        export(activity);
        waitFor(() -> "导出成功！".equals(toast()));
        // Photos are exported as the media id plus .jpg under this external storage directory.
        File exported = new File(Environment.getExternalStorageDirectory(), "shuidi/medias/" + photo.getId() + ".jpg");
        assertArrayEquals(jpeg, Files.readAllBytes(exported.toPath()));
    }

    @Test
    public void aShownPhotoIsSharedWithItsDownloadedOriginal() throws Exception {
        byte[] jpeg = {6, 7, 8};
        NoteBo photo = withFile(media(NoteType.TYPE_PICTURE), jpeg);
        PhotoGroupBrowserActivity activity = Robolectric.buildActivity(PhotoGroupBrowserActivity.class,
                routeIntent(group(photo))).setup().get();
        File original = downloaded(photo, jpeg);

        // Cleared so the wait below only passes on this share's image.
        ShadowUMImage.shared = null;
        activity.findViewById(R.id.share).performClick();
        waitFor(() -> ShadowUMImage.shared != null);
        // A photo's share image is the downloaded original's path.
        assertEquals(original.getPath(), ShadowUMImage.shared);
        // no client app answers the share (the stand-in cancels it), and the screen says nothing
        assertNull(toast());
    }

    @Test
    public void aShownVideoIsExportedFromItsDownloadedOriginal() throws Exception {
        byte[] mp4 = {9, 10, 11, 12};
        NoteBo video = withFile(media(NoteType.TYPE_VIDEO), mp4);
        VideoGroupBrowserActivity activity = Robolectric.buildActivity(VideoGroupBrowserActivity.class,
                routeIntent(group(video)).setClass(app, VideoGroupBrowserActivity.class)).setup().get();
        downloaded(video, mp4);

        export(activity);
        waitFor(() -> "导出成功！".equals(toast()));
        // Videos go to a different external directory than photos, named by id plus .mp4.
        File exported = new File(Environment.getExternalStorageDirectory(), "chenxing/medias/videos/" + video.getId() + ".mp4");
        assertArrayEquals(mp4, Files.readAllBytes(exported.toPath()));
    }

    @Test
    public void aShownVideoIsSharedOnceItsOriginalIsDownloaded() throws Exception {
        byte[] mp4 = {13, 14};
        NoteBo video = withFile(media(NoteType.TYPE_VIDEO), mp4);
        VideoGroupBrowserActivity activity = Robolectric.buildActivity(VideoGroupBrowserActivity.class,
                routeIntent(group(video)).setClass(app, VideoGroupBrowserActivity.class)).setup().get();
        downloaded(video, mp4);

        ShadowUMImage.shared = null;
        activity.findViewById(R.id.share).performClick();
        // the share takes the video's cover as its image
        waitFor(() -> ShadowUMImage.shared != null);
        // A video's share image is its cover: the media id with _c appended to thumbnailCacheDir.
        assertEquals(PathManager.instance().thumbnailCacheDir(app) + video.getId() + "_c", ShadowUMImage.shared);
        assertNull(toast());
    }

    @Test
    public void aListOfPhotosWithoutAGroupOffersNoGroupEditor() throws Exception {
        ImageInfo photo = new ImageInfo(media(NoteType.TYPE_PICTURE).getId());
        photo.setChildId(CHILD);
        // A plain list under the data extra, with no TimeLineItem, so the screen has no group to
        // edit.
        Intent intent = new Intent(app, PhotoGroupBrowserActivity.class)
                .putExtra("data", new ArrayList<>(Collections.singletonList(photo)));
        PhotoGroupBrowserActivity activity = Robolectric.buildActivity(PhotoGroupBrowserActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.overview).getVisibility());
    }

    @Test
    public void aListOfVideosWithoutAGroupOffersNoGroupEditor() throws Exception {
        VideoInfo video = new VideoInfo();
        video.setServerId(media(NoteType.TYPE_VIDEO).getId());
        // The child id is set through setChidId, as VideoInfo names it.
        video.setChidId(CHILD);
        Intent intent = new Intent(app, VideoGroupBrowserActivity.class)
                .putExtra("data", new ArrayList<>(Collections.singletonList(video)));
        VideoGroupBrowserActivity activity = Robolectric.buildActivity(VideoGroupBrowserActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.overview).getVisibility());
    }
}
