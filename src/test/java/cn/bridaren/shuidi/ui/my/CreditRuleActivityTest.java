/*
 * Checks that the credit screen first shows the credit kept in shared preferences, then the
 * server's value once it arrives. setUp gives the server record 120 and the kept value 30 so the
 * two can be told apart. The activity is only created, and the test waits until the kept credit
 * becomes 120 before reading the label again.
 */
package cn.bridaren.shuidi.ui.my;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.ui.MemberTestBase;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The family credit: the kept value shows at once and is replaced by the server's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class CreditRuleActivityTest extends MemberTestBase {

    @Before
    public void setUp() {
        user.credit = 120;
        StandInServer.signIn(user);
        SPUtils.setCredit(app, 30);
    }

    @Test
    public void theKeptCreditIsShownUntilTheServersArrives() {
        // Only create() runs, so the first reading is whatever the label shows before any server
        // reply has been handled.
        CreditRuleActivity activity = Robolectric.buildActivity(CreditRuleActivity.class).create().get();
        TextView credit = (TextView) activity.findViewById(R.id.text_view_credit);
        assertEquals(activity.getString(R.string.my_family_credit, 30), credit.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.navBar).getVisibility());

        // The kept credit changing to 120 marks the server's reply as handled, and the label must
        // then show that same value.
        TestServer.await(() -> SPUtils.getCredit(app) == 120);
        assertEquals(activity.getString(R.string.my_family_credit, 120), credit.getText().toString());
    }
}
