package cn.bridaren.shuidi.ui;

import android.view.animation.Animation;

/**
 * Once the content has slid open, the covered content stops taking touches from the side menu.
 */
class ShowMenuAnimationListener implements Animation.AnimationListener {
    private final ActivityMain activity;

    ShowMenuAnimationListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This runs only after the slide has finished, so the menu is raised above the content
        // only once it is fully open.
        activity.sideMenu.bringToFront();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
