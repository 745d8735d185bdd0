package cn.cydevex.ui;

import android.view.View;
import android.view.ViewGroup;

import cn.cydevex.ui.widget.ViewClearable;

/**
 * View tree helpers.
 */
public class ViewUtil {

    /**
     * Empties a reused container: children that hold resources (ViewClearable) release them, then
     * all children are removed. A null group is left alone.
     */
    public static void clearChildren(ViewGroup group) {
        if (group == null)
            return;
        // Each child is cleared while it can still be reached through the group, before
        // removeAllViews detaches it.
        for (int i = 0; i != group.getChildCount(); ++i) {
            View child = group.getChildAt(i);
            if (child instanceof ViewClearable)
                ((ViewClearable) child).clear();
        }
        group.removeAllViews();
    }
}
