package cn.cydevex.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.cydevex.ui.widget.list.RefreshList;

/**
 * Small helpers for screens: the soft keyboard and measuring views before layout.
 */
public class UiUtil {

    /** Hides the soft keyboard of the activity's focused view, if it shows one. */
    public static void hideSoftInput(Activity activity) {
        // With no focused view, no keyboard can belong to this activity, so nothing is done.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void measureView(View view) {
        // Same as RefreshList.measureView.
        RefreshList.measureView(view);
    }
}
