package cn.bridaren.shuidi.ui.worksset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.os.Looper;

import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.db.GreenDaoHelper;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.other.MemberType;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;


import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A signed-in parent of a family with one child, on the stand-in server.
 */
public abstract class StickerScreensBase {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    protected Application app;
    protected Store store;
    protected Store.User user;
    protected Store.Family family;
    protected Store.Child child;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StubServer.store();
        user = store.newUser();
        user.name = "妈妈";
        family = store.ensureFamily(user, 1);
        child = new Store.Child();
        child.id = store.nextId();
        child.familyId = family.id;
        child.name = "豆豆";
        store.children.put(child.id, child);
        family.children.add(child.id);

        StandInServer.signIn(user);
        MBo kid = new MBo();
        kid.setI(child.id);
        kid.setN(child.name);
        kid.setMt(MemberType.kChild.toInt());
        kid.setFid(family.id);
        FamilyInfoBo familyInfo = new FamilyInfoBo();
        familyInfo.setI(family.id);
        familyInfo.setM(new ArrayList<>(Collections.singletonList(kid)));
        FamilyInfoManager.setFamilyInfo(app, familyInfo);
        BaseApplication.getInstances().setCurrentChildId(child.id);

        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void signOut() {
        TestServer.settle();
        GreenDaoHelper.getInstance().closeDaTaBase();
        UserInfoManager.logout(app);
    }

    /**
     * The device's media store as far as a camera intent with a file to write to needs it: Android
     * turns that file into a media store entry (MediaStore.scanFile) before the camera starts.
     */
    public static class MediaStoreProvider extends ContentProvider {
        public static File scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A picture file of the given size, as a camera or the phone album hands it over. */
    protected static void writePicture(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
    }

    /** Starts the screen another one asked for (for a result, when activity is given), as the host would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Class<T> type, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
