/*
 * slideTo records the view's current left edge as the start and the target edge as the end, then
 * runs this animation on the view. Each frame shifts the view by the difference between where it
 * should be and where it is.
 */
package cn.bridaren.shuidi.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view sideways from where it is to a given left edge.
 */
class SlideAnimation extends Animation {
    private View view;
    private int fromX;
    private int toX;

    SlideAnimation(Context context) {
        super();
    }

    void slideTo(View v, int x) {
        view = v;
        fromX = v.getLeft();
        toX = x;
        // reset() lets the same instance be started again after an earlier run.
        reset();
        v.startAnimation(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: fromX 0, toX 300, interpolatedTime 0.5 gives x 150. The offset is x minus the
        // current left, so the view's left edge lands exactly on 150.
        int x = fromX + (int) ((toX - fromX) * interpolatedTime);
        view.offsetLeftAndRight(x - view.getLeft());
    }
}
