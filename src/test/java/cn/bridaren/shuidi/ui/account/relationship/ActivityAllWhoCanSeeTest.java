/*
 * Seeds StubServer's store with a user from newUser(1), a second user added to that user's family
 * friends, and one visit record for the second user. It then signs in and opens the page. The test
 * waits until the prompt has been filled from the server, then checks the count in the prompt and
 * the name in the list.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.newUser;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.signInAs;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.relationship.family.FamilyVisitor;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;

/** The people of the family's visit list are listed and counted in the header. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAllWhoCanSeeTest {
    /**
     * This class does not extend ServerTestBase; the rule supplies TestServer's session for each
     * test instead.
     */
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Test
    public void thePeopleAreListedAndCounted() throws Exception {
        Store.User me = newUser(1);
        Store store = StubServer.store();
        Store.Family family = store.families.get(me.familyId);
        Store.User grandma = store.newUser();
        grandma.name = "王阿姨";
        // Map.of returns an immutable map, so it is copied into a LinkedHashMap that the store can
        // change later.
        family.friends.put(grandma.mid, new LinkedHashMap<>(Map.of("mt", 4, "perm", 1)));
        // Adds a visit row for the family with num 3 and the current store time as latest.
        store.insert("visit", new LinkedHashMap<>(Map.of("fid", family.id, "uid", grandma.mid, "num", 3, "latest", Store.now())));
        signInAs(me);

        ActivityAllWhoCanSee page = Robolectric.buildActivity(ActivityAllWhoCanSee.class).setup().get();
        TextView prompt = (TextView) page.findViewById(R.id.prompt);
        // The prompt is empty until the server's answer arrives, so the test waits for it to be
        // non-empty.
        waitFor(() -> prompt.getText().length() > 0);
        assertEquals("以下1个人可以看到你的相册", prompt.getText().toString());
        ListView list = (ListView) page.findViewById(R.id.listView);
        // Position 1 is read because the item at 0 is not the visitor.
        assertEquals("王阿姨", ((FamilyVisitor) list.getItemAtPosition(1)).getName());
    }
}
