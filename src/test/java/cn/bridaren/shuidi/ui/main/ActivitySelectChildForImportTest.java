/*
 * Builds a father with two children directly in the stub server's store, signs him in, and waits
 * until the app's child manager has a selected child, which shows the family has loaded. The
 * chooser screen is then set up, and the test clicks the button labelled with the second child's
 * name. It then checks that the bucket picker is started and that the chooser is finishing.
 */
package cn.bridaren.shuidi.ui.main;

import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.clickText;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.signIn;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.data.media.ingress.ActivityImportSelectBucket;
import cn.cydevex.util.StrUtil;

/**
 * A parent with two children picks the one to import photos for: the bucket picker opens and this
 * chooser closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySelectChildForImportTest extends DataJobsBase {

    @Test
    public void pickingAChildOpensItsImport() throws Exception {
        // The store is filled before sign-in, so the server already holds the family and both
        // children when the app first loads them.
        Store store = StubServer.store();
        Store.User me = store.newUser();
        me.phone = TestServer.newPhone();
        me.pw = StrUtil.encodePassword("secret4");
        Store.Family family = store.ensureFamily(me, Family.FamilyMemberType.kFather.toInt());
        // Two children give the chooser more than one button to pick from. Each child id comes
        // from the store's counter and is recorded both in the children table and in the family's
        // list of children.
        for (String name : new String[]{"豆豆", "果果"}) {
            Store.Child child = new Store.Child();
            child.id = store.nextId();
            child.familyId = family.id;
            child.name = name;
            child.birth = 1420070400L;
            store.children.put(child.id, child);
            family.children.add(child.id);
        }
        signIn(me.phone, "secret4");
        // Sign-in loads the family in the background, so the chooser is built only after a
        // selected child exists.
        waitFor(() -> ShuiDi.controller().getChildManager().getSelectedChild() != null);

        ActivitySelectChildForImport chooser = Robolectric.buildActivity(ActivitySelectChildForImport.class,
                new Intent()).setup().get();
        // The assertion needs clickText to report success, so a button missing for the second
        // child fails here rather than at the next check.
        assertTrue(clickText(chooser.findViewById(cn.bridaren.shuidi.R.id.buttonContainer), "果果"));
        assertNotNull(nextStarted(chooser, ActivityImportSelectBucket.class));
        assertTrue(chooser.isFinishing());
    }
}
