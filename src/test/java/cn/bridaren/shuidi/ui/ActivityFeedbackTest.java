/*
 * Checks the feedback screen: sent text becomes one more row in the conversation list and clears
 * the input, while input that is only spaces is not sent.
 */
package cn.bridaren.shuidi.ui;

import android.widget.EditText;
import android.widget.ListView;

import cn.bridaren.shuidi.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActivityFeedbackTest extends ServerTestBase {

    @Test
    public void aSentMessageJoinsTheConversation() {
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        ListView list = (ListView) feedback.findViewById(R.id.listFeedback);
        // The list may already hold messages when the screen opens, so the tests compare against
        // this count instead of zero.
        int before = list.getAdapter().getCount();

        ((EditText) feedback.findViewById(R.id.editFeedback)).setText("  照片上传很慢  ");
        feedback.findViewById(R.id.bnSend).performClick();

        assertEquals(before + 1, list.getAdapter().getCount());
        // Text padded with spaces is still sent, and afterwards the field is empty.
        assertEquals("", ((EditText) feedback.findViewById(R.id.editFeedback)).getText().toString());
    }

    @Test
    public void blankInputSendsNothing() {
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        ListView list = (ListView) feedback.findViewById(R.id.listFeedback);
        int before = list.getAdapter().getCount();

        ((EditText) feedback.findViewById(R.id.editFeedback)).setText("   ");
        feedback.findViewById(R.id.bnSend).performClick();

        // Three spaces leave the row count unchanged.
        assertEquals(before, list.getAdapter().getCount());
    }
}
