/*
 * Base class for the album screen tests: it signs a fresh user in before each test, with one child
 * in their family, and logs out after. signInWithAChild builds the family and child in the stub
 * server's store. It then stores matching family info locally and makes that child the current
 * one, so the screens find it without loading it. The static helpers build the intent a detail
 * route delivers and find the next activity started through routing. They poll the main looper
 * because that activity may start a moment later.
 */
package cn.bridaren.shuidi.ui.album;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The album screens' tests: a member signed in with one child, as the login leaves the family
 * info, that child chosen in the album.
 */
public abstract class AlbumTestSupport {
    /**
     * Set anew by signIn before each test; subclasses read them to seed server rows with matching
     * ids.
     */
    protected Store.User user;
    protected Store.Child child;

    @Before
    public void signIn() throws Exception {
        StandInServer.ensureRunning();
        user = StubServer.store().newUser();
        user.name = "爸爸";
        child = signInWithAChild(user);
    }

    @After
    public void signOut() {
        UserInfoManager.logout(RuntimeEnvironment.getApplication());
    }

    /**
     * Static so other tests can reuse it; it calls ensureRunning itself for callers that do not go
     * through signIn.
     */
    static Store.Child signInWithAChild(Store.User user) throws Exception {
        StandInServer.ensureRunning();
        Store.Family family = StubServer.store().ensureFamily(user, 1);
        Store.Child child = new Store.Child();
        child.id = StubServer.store().nextId();
        child.familyId = family.id;
        child.name = "豆豆";
        child.birth = 1577836800L; // 2020-01-01
        StubServer.store().children.put(child.id, child);
        family.children.add(child.id);
        StandInServer.signIn(user);

        // The MBo carries the child's id, name, birth and family id, so the local family info
        // agrees with the store.
        MBo m = new MBo();
        m.setI(child.id);
        m.setN(child.name);
        m.setB(child.birth);
        m.setFid(family.id);
        FamilyInfoBo info = new FamilyInfoBo();
        info.setI(family.id);
        info.setM(new ArrayList<>(java.util.Collections.singletonList(m)));
        // Written after StandInServer.signIn, so this single-child family info is what the screens
        // find locally.
        FamilyInfoManager.setFamilyInfo(RuntimeEnvironment.getApplication(), info);
        BaseApplication.getInstances().setCurrentChildId(child.id);
        return child;
    }

    /** The intent a detail route gives its screen: the album's note in the "object" bundle. */
    public static Intent route(Class<?> screen, NoteBo note) {
        Bundle bundle = new Bundle();
        // The note goes into a Bundle under "object", and that bundle again under "object" in the
        // intent.
        bundle.putSerializable("object", note);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("object", bundle);
    }

    /** Picks "修改" in the edit menu of a ui/recordDetail screen; the screen the route opens. */
    static Intent modifyFromEditMenu(Activity detail) throws InterruptedException {
        detail.findViewById(R.id.edit).performClick();
        // Idling lets the popup window appear before its content is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.modify).performClick();
        return nextActivity();
    }

    /** The next screen started (ARouter starts it from the main thread), or null. */
    static Intent nextActivity() throws InterruptedException {
        // Up to 200 rounds of idling and 10 ms sleeps, about two seconds, before it gives up and
        // returns null.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Started intents without a component are drained and skipped; only one that names
                // a screen is returned.
                if (next.getComponent() != null) {
                    return next;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }
}
