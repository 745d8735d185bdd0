package cn.bridaren.shuidi.ui.main.recommend;

import android.app.Activity;
import android.view.View;

/**
 * Takes long presses on the event page, so the web view shows no selection or copy menu.
 */
class EventLongClickListener implements View.OnLongClickListener {
    private final Activity activity;

    EventLongClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so the web view's own handling never runs.
        return true;
    }
}
