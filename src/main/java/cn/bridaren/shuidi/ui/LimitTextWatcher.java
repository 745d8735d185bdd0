package cn.bridaren.shuidi.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the description typed in ActivityEditMediaDesc within the screen's limit: what goes past
 * it is cut off.
 */
class LimitTextWatcher implements TextWatcher {
    private final ActivityEditMediaDesc activity;

    LimitTextWatcher(ActivityEditMediaDesc activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cuts from limit to the end: with limit 140, pasting to 150 characters keeps the first
        // 140. The delete runs this watcher again, and the length then equals limit, so it stops.
        if (s.length() > activity.limit) {
            s.delete(activity.limit, s.length());
        }
    }
}
