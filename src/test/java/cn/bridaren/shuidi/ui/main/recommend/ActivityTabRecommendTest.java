/*
 * Drives the recommend tab through its eight pages with the next button. It checks that the
 * previous button appears once off the first page and that the next button hides on the last page.
 * It then opens the more menu and checks that its first item closes the menu and starts the event
 * web view with an http link.
 */
package cn.bridaren.shuidi.ui.main.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.songshu.verticalviewpager.VerticalViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;

/**
 * The recommend pages step with the next and previous buttons (hidden at the ends), and a link of
 * the more menu opens in the event web view.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTabRecommendTest {

    @Test
    public void pagesStepAndMenuLinkOpensTheEventPage() {
        ActivityTabRecommend recommend = Robolectric.buildActivity(ActivityTabRecommend.class).setup().get();
        VerticalViewPager pager = (VerticalViewPager) recommend.findViewById(R.id.recommendPager);
        View prev = recommend.findViewById(R.id.recommendPrev);
        View next = recommend.findViewById(R.id.recommendNext);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(View.GONE, prev.getVisibility());

        next.performClick();
        // Idling the main looper runs whatever the click posted, so the pager position and button
        // visibility are read after they settle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, prev.getVisibility());
        // Six more clicks take the pager from page 1 to page 7, the last of the 8 pages (indices 0
        // to 7).
        for (int i = 1; i < 7; i++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(7, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());

        View menu = recommend.findViewById(R.id.recommendMoreMenu);
        recommend.findViewById(R.id.recommendMoreButton).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        recommend.findViewById(R.id.recommend_menu_item_1).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        // The extra keyed "event url" carries the link that the web view is given.
        Intent opened = shadowOf(recommend).getNextStartedActivity();
        assertEquals(ActivitySongshuEventWebView.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("event url").startsWith("http://"));
    }
}
