package cn.cydevex.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Handles the touches of a view that overrides setOnClickListener: shows it pressed while a finger
 * is on it and calls the click listener when the finger is lifted inside it.
 */
public class ClickDelegate implements View.OnTouchListener {
    private final View view;
    private View.OnClickListener listener;

    public ClickDelegate(View view) {
        this.view = view;
        view.setClickable(true);
        view.setOnTouchListener(this);
    }

    public void setClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            // Returning true on DOWN is what lets this listener receive the later MOVE and UP
            // events.
            case MotionEvent.ACTION_DOWN:
                view.setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Sliding out drops the pressed state, and sliding back in restores it.
                view.setPressed(inside(event));
                return true;
            case MotionEvent.ACTION_UP:
                // A click counts only if the finger is lifted inside while the view is still
                // pressed.
                boolean click = view.isPressed() && inside(event);
                view.setPressed(false);
                if (click && listener != null) {
                    listener.onClick(view);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                view.setPressed(false);
                return true;
            default:
                // Other actions, such as extra pointers, are left to the view.
                return false;
        }
    }

    private boolean inside(MotionEvent event) {
        // Touch coordinates are relative to the view, so the bounds are 0 up to its width and
        // height.
        return event.getX() >= 0 && event.getY() >= 0 && event.getX() < view.getWidth() && event.getY() < view.getHeight();
    }
}
