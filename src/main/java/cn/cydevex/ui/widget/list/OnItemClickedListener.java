package cn.cydevex.ui.widget.list;

import android.view.View;

/**
 * Told which item view of a list adapter was clicked.
 */
public interface OnItemClickedListener {
    /**
     * v is the clicked item's own view; no position or id is passed.
     */
    void onItemClicked(View v);
}
