/*
 * A FrameLayout that consumes every touch event it receives, so touches stop here instead of
 * reaching views beneath it.
 */
package cn.cydevex.ui.widget;

import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ProgressHUD extends FrameLayout {

    protected ProgressHUD() {
        super(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 拦截事件，以防其到达父视图
        return true;
    }
}
