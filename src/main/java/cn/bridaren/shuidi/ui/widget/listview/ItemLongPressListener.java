package cn.bridaren.shuidi.ui.widget.listview;

import android.view.View;

/**
 * Told when an item view of a list is long-pressed; returns whether the press was handled.
 */
public interface ItemLongPressListener {
    boolean onItemLongPress(View view);
}
