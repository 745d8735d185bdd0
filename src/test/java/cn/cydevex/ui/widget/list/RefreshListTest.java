/*
 * Drives a RefreshList through a simulated pull-to-refresh gesture under Robolectric and checks
 * the header's state after each step. The list is laid out at 480 by 800 with a two-item adapter,
 * then takes down, move and up events through dispatchTouchEvent. The refreshes counter is the
 * only state the anonymous callback shares with the assertions.
 */
package cn.cydevex.ui.widget.list;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pulling the header of a RefreshList far enough and letting go asks its callback to refresh; the
 * header stays up until the refresh is reported finished.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshListTest {
    /**
     * Counts doRefresh calls. JUnit makes a fresh test-class instance for each test method, so it
     * starts at zero.
     */
    private int refreshes;

    @Test
    public void pullAndReleaseRefreshesOnce() {
        Context context = RuntimeEnvironment.getApplication();
        RefreshList list = new RefreshList(context);
        RefreshListHeadView header = new RefreshListHeadView(context);
        // The header is measured first so getMeasuredHeight gives a real size; unmeasured it would
        // read 0 and the pull would be only 30 pixels.
        RefreshList.measureView(header);
        // A header 60 pixels high gives a pull of 3*60+30 = 210, so the half move goes to y=205
        // and the full move to y=310.
        int pull = header.getMeasuredHeight() * 3 + 30;
        list.setRefreshHeaderView(header, new RefreshHeaderCallBack() {
            @Override
            public boolean canRefresh() {
                return true;
            }

            @Override
            public void doRefresh() {
                refreshes++;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Layout comes before any touch so the list already has its 480 by 800 bounds when the
        // gesture starts.
        list.layout(0, 0, 480, 800);
        assertEquals(State.kStateHide, header.getState());

        touch(list, MotionEvent.ACTION_DOWN, 100);
        touch(list, MotionEvent.ACTION_MOVE, 100);
        touch(list, MotionEvent.ACTION_MOVE, 100 + pull / 2);
        assertEquals(State.kStateDragToRefresh, header.getState());
        touch(list, MotionEvent.ACTION_MOVE, 100 + pull);
        assertEquals(State.kStateReleaseToRefresh, header.getState());
        touch(list, MotionEvent.ACTION_UP, 100 + pull);

        assertEquals(1, refreshes);
        assertEquals(State.kStateRefreshing, header.getState());
        list.onRefreshFinished();
        assertEquals(State.kStateHide, header.getState());
    }

    private static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // obtain takes down time, event time, action, x, y and meta state; x stays at 100 and only
        // y changes between events.
        MotionEvent e = MotionEvent.obtain(now, now, action, 100, y, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool once dispatched and must not be used after this.
        e.recycle();
    }
}
