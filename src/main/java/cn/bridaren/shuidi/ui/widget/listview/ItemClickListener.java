package cn.bridaren.shuidi.ui.widget.listview;

import android.view.View;

/**
 * Told when an item view of a list is tapped.
 */
public interface ItemClickListener {
    /**
     * Receives the tapped item view itself, not a position.
     */
    void onItemClicked(View view);
}
