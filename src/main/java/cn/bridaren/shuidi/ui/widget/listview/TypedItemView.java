package cn.bridaren.shuidi.ui.widget.listview;

/**
 * An item view of a list that tells which kind of row it is.
 */
public interface TypedItemView {
    /**
     * The meaning of each type value is up to the implementing views.
     */
    int getType();
}
