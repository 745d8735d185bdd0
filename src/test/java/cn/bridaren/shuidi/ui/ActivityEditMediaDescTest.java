/*
 * Checks that the media description editor opens with the text it was started with, cuts longer
 * input to its limit, and returns the edited text to its caller when the right navigation button
 * is pressed.
 */
package cn.bridaren.shuidi.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.bridaren.shuidi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityEditMediaDescTest extends ServerTestBase {

    @Test
    public void theDescriptionIsKeptWithinTheLimitAndHandedBack() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityEditMediaDesc.start(caller, false, "旧的", 6, 5);
        // The intent ActivityEditMediaDesc.start built is taken from the caller and used to launch
        // the editor, as the platform would.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityEditMediaDesc edit = Robolectric.buildActivity(ActivityEditMediaDesc.class, intent).setup().get();

        EditText text = (EditText) edit.findViewById(R.id.media_text_desc_editor);
        assertEquals("旧的", text.getText().toString());
        text.setText("宝宝第一次走路了");
        // Of the eight characters typed, only the first six remain, matching the 6 passed to
        // start.
        assertEquals("宝宝第一次走", text.getText().toString());

        edit.findViewById(R.id.id_right_nav_button).performClick();
        ShadowActivity shadow = shadowOf(edit);
        // The shadow reports the result that the confirm button set: RESULT_OK and the kept text
        // under desc_text.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("宝宝第一次走", shadow.getResultIntent().getStringExtra("desc_text"));
    }
}
