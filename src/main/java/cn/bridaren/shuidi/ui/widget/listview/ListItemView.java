package cn.bridaren.shuidi.ui.widget.listview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the item views that the selectable lists hand to their click listener.
 */
public abstract class ListItemView extends FrameLayout implements TypedItemView {
    /**
     * Subclasses still owe getType from TypedItemView.
     */
    public ListItemView(Context context) {
        super(context);
    }
}
