/*
 * Drives the family-member invitation from search to server. A search by account number opens the
 * result screen, and the relationship row opens the type picker. The picked role comes back to the
 * result screen as an activity result. Submitting and confirming then writes an invitation row,
 * which the test reads back from the stub server's store. Each screen is built by hand from the
 * intent the previous one started, since Robolectric does not launch the next activity on its own.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.addChild;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.newUser;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.signInAs;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.tap;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.clickText;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;

/**
 * An account found by its number is shown, given the role of the baby's father and invited: the
 * stand-in server then holds the family-member invitation.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySearchMemberTest {
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    @Test
    public void aFoundAccountIsInvitedAsTheFather() throws Exception {
        Store.User me = newUser(2);
        addChild(me, "豆豆");
        // The searched account gets only a name; its mid is what the search field receives.
        Store.User other = StubServer.store().newUser();
        other.name = "小明";
        signInAs(me);

        ActivitySearchMember search = Robolectric.buildActivity(ActivitySearchMember.class).setup().get();
        ((EditText) search.findViewById(R.id.searchInput)).setText(String.valueOf(other.mid));
        // Submitting starts the result screen; nextStarted yields that intent so the screen can be
        // built with its extras.
        search.findViewById(R.id.submit_btn).performClick();
        ActivitySearchMemberResult result = Robolectric.buildActivity(ActivitySearchMemberResult.class,
                nextStarted(search, ActivitySearchMemberResult.class)).setup().get();
        assertEquals("小明", ((TextView) result.findViewById(R.id.baby_name)).getText().toString());

        // tap sends real down and up touch events because this row ignores performClick.
        tap(result.findViewById(R.id.relationshipName));
        Intent pick = nextStarted(result, ActivityInviteSelectType.class);
        ActivityInviteSelectType types = Robolectric.buildActivity(ActivityInviteSelectType.class, pick).setup().get();
        assertTrue(clickText(types.getWindow().getDecorView(), "爸爸"));
        // The picker's result intent is handed back by hand, with the same intent that started the
        // picker, as if the picker had returned to the result screen.
        shadowOf(result).receiveResult(pick, Activity.RESULT_OK, shadowOf(types).getResultIntent());

        result.findViewById(R.id.submit_btn).performClick();
        assertTrue(clickText(result.getWindow().getDecorView(), "确定"));
        // The test treats finishing as the sign that the invitation was sent and reads the table
        // only after it.
        waitFor(result::isFinishing);

        // lastEntry takes the row with the highest key, which is taken here as the one just
        // written.
        Map<String, Object> invite = StubServer.store().table("invite").lastEntry().getValue();
        assertEquals(me.mid, ((Number) invite.get("from")).longValue());
        // to is compared as text, so the check passes whether the store kept the account number as
        // a string or as a number.
        assertEquals(String.valueOf(other.mid), String.valueOf(invite.get("to")));
        // The role picked as "爸爸" is stored in invitee as 1.
        assertEquals(1, ((Number) invite.get("invitee")).intValue());
    }
}
