/*
 * Signs in a new user, opens the invite method screen, and calls onPhoneSelected directly as if a
 * contact had been picked. A number that belongs to a user in StubServer's store leads to the
 * search result activity showing that user. A number with no account leads to an ACTION_SENDTO
 * text message addressed to that number.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.newUser;
import static cn.bridaren.shuidi.ui.account.relationship.RelationTestSupport.signInAs;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.nextStarted;
import static cn.bridaren.shuidi.ui.relationship.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;

/** A contact's phone number is looked up: an account opens the search result, any other number gets a text message. */
@RunWith(RobolectricTestRunner.class)
public class ActivityInviteSelectMethodTest {
    @Rule
    public final TestServer.Session session = new TestServer.Session();

    private ActivityInviteSelectMethod screen;

    @Before
    public void signInAndOpen() throws Exception {
        signInAs(newUser(1));
        screen = Robolectric.buildActivity(ActivityInviteSelectMethod.class).setup().get();
    }

    @Test
    public void aRegisteredPhoneShowsItsAccount() {
        Store.User other = StubServer.store().newUser();
        other.name = "小刚";
        // Builds an 11-digit number from the user's mid: 138 followed by the mid zero-padded to
        // eight digits, so mid 42 gives 13800000042.
        other.phone = "138" + String.format("%08d", other.mid % 100000000);

        // The number is passed with a "+86 " prefix, so the screen must drop the country code and
        // space before it can find the stored number.
        screen.onPhoneSelected("+86 " + other.phone);

        // nextStarted checks the class of the started activity and returns its Intent, and the
        // result page is built from that Intent.
        ActivitySearchMemberResult result = Robolectric.buildActivity(ActivitySearchMemberResult.class,
                nextStarted(screen, ActivitySearchMemberResult.class)).setup().get();
        assertEquals("小刚", ((TextView) result.findViewById(R.id.baby_name)).getText().toString());
        // For a user found by phone, the phone number row is visible.
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_phone_number).getVisibility());
    }

    @Test
    public void anUnknownPhoneIsSentTheInvitationByText() {
        screen.onPhoneSelected("13900001111");

        // The lookup is asynchronous. peek leaves the Intent queued, so the get below can still
        // take it.
        waitFor(() -> {
            Intent sms = shadowOf(screen).peekNextStartedActivity();
            return sms != null && Intent.ACTION_SENDTO.equals(sms.getAction());
        });
        Intent sms = shadowOf(screen).getNextStartedActivity();
        // The text message is addressed to the number exactly as it was passed in.
        assertEquals("sms:13900001111", sms.getDataString());
    }
}
