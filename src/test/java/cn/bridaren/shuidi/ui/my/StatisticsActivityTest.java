/*
 * Opens the statistics screen through its route and checks that the route started
 * StatisticsActivity. It then builds that activity from the captured intent and checks its header
 * title and that the back button finishes it.
 */
package cn.bridaren.shuidi.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The statistics screen, reached by its route; it shows its title and loads nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class StatisticsActivityTest {

    @Test
    public void itsRouteOpensItAndBackClosesIt() {
        ARouterConfig.Router("/my/statistics_activity");
        // Runs main-thread work left queued by the route call, so the start request is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(StatisticsActivity.class.getName(), next.getComponent().getClassName());

        // Building from the routed intent gives the activity whatever extras the route added.
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class, next).setup().get();
        assertEquals(activity.getString(R.string.my_stati),
                ((TextView) activity.findViewById(R.id.headview_nomal_title)).getText().toString());
        activity.findViewById(R.id.headview_nomal_back).performClick();
        // Robolectric does not destroy an activity on finish(), so isFinishing is what the back
        // click leaves to check.
        assertTrue(activity.isFinishing());
    }
}
