/*
 * Turns a view's raw touches into pressed-state changes and a click callback. The constructor
 * registers the observer as the view's touch listener. onTouch then uses inView to track whether
 * the current gesture may still end in a click.
 */
package cn.bridaren.shuidi.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Observes touch events on a view and reports a click when the touch is released inside it.
 */
public class MotionEventObserver implements View.OnTouchListener {
    /**
     * Set on down. Cleared when a move leaves the view's bounds, or on cancel or outside. Only a
     * release while it is still true fires the click.
     */
    private boolean inView;
    private View.OnClickListener onClickListener;

    public MotionEventObserver(View v) {
        v.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no click listener, the event is left unconsumed so the view handles touches as
        // usual.
        if (onClickListener == null) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inView = true;
                v.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                if (inView) {
                    v.setPressed(false);
                    onClickListener.onClick(v);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inView) {
                    // Event coordinates are relative to the view. Once the finger leaves, the
                    // click is lost even if it comes back before release.
                    if (event.getX() < 0 || event.getY() < 0 ||
                            event.getX() > v.getMeasuredWidth() ||
                            event.getY() > v.getMeasuredHeight()) {
                        inView = false;
                        v.setPressed(false);
                    }
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                inView = false;
                v.setPressed(false);
                break;
            default:
                break;
        }
        // Every event is consumed once a listener is set.
        return true;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
