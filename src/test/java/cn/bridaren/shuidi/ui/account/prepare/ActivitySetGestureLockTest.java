/*
 * Exercises the gesture lock screens by sending synthetic touch sequences to GestureLockView. draw
 * maps point indices 0..8 on a 3x3 grid to cell centres and sends DOWN, MOVEs and UP. The setting
 * screen needs two equal drawings before it finishes with RESULT_OK and stores the sequence. The
 * unlock screen compares a drawing with whatever saveGesturePassword stored. The stored gesture
 * outlives each screen, so every test sets it first.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gesture lock: set by drawing it twice, then unlock with it. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySetGestureLockTest extends ServerTestBase {

    /** Draws through the given points (0..8, row by row) with one finger. */
    private static void draw(GestureLockView v, int... points) {
        // Cells are square and sized from the shorter side; for example, a 300x400 view gives a
        // cell of 100.
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; ++i) {
            // The index gives column i % 3 and row i / 3, then the cell centre. With cell 100,
            // point 5 is column 2, row 1, so x = 250 and y = 150.
            float x = (points[i] % 3 + 0.5f) * cell, y = (points[i] / 3 + 0.5f) * cell;
            // Only the first point is a DOWN; the rest are MOVEs within the same gesture.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // All events share the down time t, and event times rise by one millisecond per point.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == points.length - 1) {
                // UP is sent at the last point's position to end the gesture; a one-point call
                // sends DOWN and then UP.
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void aGestureDrawnTwiceAlikeBecomesTheLock() {
        // Clears any saved gesture, so the setting screen starts with nothing stored.
        ActivityGestureLock.saveGesturePassword(null);
        ActivitySetGestureLock setLock = Robolectric.buildActivity(ActivitySetGestureLock.class).setup().get();
        GestureLockView lockView = (GestureLockView) setLock.findViewById(R.id.gestureLockView);
        draw(lockView, 0, 1, 2, 5, 8);
        // After one drawing the screen is still waiting for the confirming one.
        assertFalse(setLock.isFinishing());
        draw(lockView, 0, 1, 2, 5, 8);

        assertTrue(setLock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setLock).getResultCode());
        // The stored password is the point indices in the order they were drawn.
        assertArrayEquals(new int[]{0, 1, 2, 5, 8}, ActivityGestureLock.loadGesturePassword());
    }

    @Test
    public void aSecondGestureThatDiffersIsRefused() {
        ActivityGestureLock.saveGesturePassword(null);
        ActivitySetGestureLock setLock = Robolectric.buildActivity(ActivitySetGestureLock.class).setup().get();
        GestureLockView lockView = (GestureLockView) setLock.findViewById(R.id.gestureLockView);
        draw(lockView, 0, 1, 2, 5, 8);
        // This has the same length but a different path; only the first and last points, 0 and 8,
        // match.
        draw(lockView, 0, 3, 6, 7, 8);

        assertFalse(setLock.isFinishing());
        assertEquals("两次手势不一致呢，请重新绘制解锁图案", ShadowToast.getTextOfLatestToast());
        // Nothing is saved when the two drawings differ, so the null set at the start remains.
        assertNull(ActivityGestureLock.loadGesturePassword());
    }

    @Test
    public void theStoredGestureUnlocksAndAnotherIsRefused() {
        // Seeds the stored gesture directly instead of going through the setting screen.
        ActivityGestureLock.saveGesturePassword(new int[]{2, 4, 6});
        ActivityGestureLock lock = Robolectric.buildActivity(ActivityGestureLock.class).setup().get();
        GestureLockView lockView = (GestureLockView) lock.findViewById(R.id.gestureLockView);

        // The opposite diagonal through the centre does not match the stored points.
        draw(lockView, 0, 4, 8);
        assertEquals("错误手势", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());

        draw(lockView, 2, 4, 6);
        // The matching gesture closes the lock screen.
        assertTrue(lock.isFinishing());
    }
}
