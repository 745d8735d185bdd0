package cn.bridaren.shuidi.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * While the side menu is open, a fling to the left closes it.
 */
class SideMenuGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ActivityMain activity;

    SideMenuGestureListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only a leftward fling that moves more sideways than up or down closes the menu.
        // Returning false leaves every other fling unhandled.
        if (velocityX < 0 && Math.abs(velocityX) > Math.abs(velocityY)) {
            activity.hideSideMenu(true);
            return true;
        }
        return false;
    }
}
