/*
 * Opens the baby info page for a child added to a new user's family and taps the name row. Instead
 * of running the name editor, the test feeds its result back by hand with receiveResult. The page
 * must send the new name to the server and then display it, so both the store's child object and
 * the row's subtitle are polled.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.addChild;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.newUser;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.signInAs;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.tap;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.views.TitledButton;

/** The child's name typed on the name screen is held by the stand-in server and shown on the page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBabyInfoTest {
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Test
    public void aNewNameIsSaved() throws Exception {
        Store.User me = newUser(1);
        Store.Child child = addChild(me, "豆豆");
        signInAs(me);

        // Any context will do for building the Intent; this bare Activity is never set up.
        Intent open = new Intent(Robolectric.buildActivity(Activity.class).get(), ActivityBabyInfo.class);
        // The page is given the child to show through the "childID" extra.
        open.putExtra("childID", child.id);
        ActivityBabyInfo page = Robolectric.buildActivity(ActivityBabyInfo.class, open).setup().get();
        TitledButton name = (TitledButton) page.findViewById(R.id.name);
        assertEquals("豆豆", name.subtitleView.getText().toString());

        tap(name);
        // nextStarted checks that the tap started ActivityEditText and returns that Intent, so the
        // result can be matched to its request.
        Intent edit = nextStarted(page, ActivityEditText.class);
        // Simulates the editor's reply: RESULT_OK with the new name under "result".
        shadowOf(page).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("result", "小豆子"));

        // child is the store's own object, so its name changes once the server has handled the
        // update.
        waitFor(() -> "小豆子".equals(child.name));
        // contentEquals is used because getText returns a CharSequence; the row changes only after
        // the save.
        waitFor(() -> "小豆子".contentEquals(name.subtitleView.getText()));
    }
}
