/*
 * Sets up, before each test, a signed-in parent whose family in the stub server's store holds one
 * child, and mirrors that family in the app's local state. After each test it lets pending server
 * work settle and then closes the local database. The child is written to both sides: the store
 * gets the record and the family's children list, and the app gets a family info with one child
 * member plus the current child id. This way screens that read either side see the same child.
 * Subclasses also get helpers to write picture files and to start the activity another screen
 * asked for.
 */
package cn.bridaren.shuidi.ui.worksset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import cn.bridaren.shuidi.ui.MemberTestBase;
import cn.bridaren.shuidi.ui.PhoneMediaStore;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;


import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A signed-in parent of a family with one child, on the stand-in server.
 */
public abstract class StickerScreensBase extends MemberTestBase {

    protected Store store;
    protected Store.Family family;
    protected Store.Child child;

    @Before
    public void signIn() throws Exception {
        store = StubServer.store();
        user.name = "妈妈";
        family = store.ensureFamily(user, 1);
        // The child is listed in two places: in the store's children map under its id, and in the
        // family's children. Lookups by id and lookups by family both find it.
        child = new Store.Child();
        child.id = store.nextId();
        child.familyId = family.id;
        child.name = "豆豆";
        store.children.put(child.id, child);
        family.children.add(child.id);

        StandInServer.signIn(user);
        // Local copy of the server's child: one member of child type with the same id, name and
        // family id as the store record.
        MBo kid = new MBo();
        kid.setI(child.id);
        kid.setN(child.name);
        kid.setMt(MemberType.kChild.toInt());
        kid.setFid(family.id);
        FamilyInfoBo familyInfo = new FamilyInfoBo();
        familyInfo.setI(family.id);
        familyInfo.setM(new ArrayList<>(Collections.singletonList(kid)));
        FamilyInfoManager.setFamilyInfo(app, familyInfo);
        // Makes the store's child the app's current child.
        BaseApplication.getInstances().setCurrentChildId(child.id);

        PhoneMediaStore.install();
    }

    @After
    public void signOut() {
        // The order matters here: server work is settled first, and only then is the local
        // database closed.
        TestServer.settle();
        GreenDaoHelper.getInstance().closeDaTaBase();
    }

    /** A picture file of the given size, as a camera or the phone album hands it over. */
    protected static void writePicture(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
        // Builds an ARGB_8888 bitmap filled with one colour and writes it at quality 90 in the
        // given format. mkdirs creates any missing parent folders, and try-with-resources closes
        // the stream even if compress throws.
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
        // Fails the test when nothing was started or when the started activity is of another
        // class. The main looper is idled before the activity is built, so work posted by the
        // calling screen runs first. setup() then takes the activity through create, start and
        // resume.
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
