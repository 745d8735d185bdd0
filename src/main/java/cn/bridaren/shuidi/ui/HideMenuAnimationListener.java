/*
 * When the closing slide finishes, the side menu is made INVISIBLE, which keeps its layout space.
 * The start and repeat callbacks do nothing.
 */
package cn.bridaren.shuidi.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Once the content has slid back, the side menu is hidden.
 */
class HideMenuAnimationListener implements Animation.AnimationListener {
    private final ActivityMain activity;

    HideMenuAnimationListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.sideMenu.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
