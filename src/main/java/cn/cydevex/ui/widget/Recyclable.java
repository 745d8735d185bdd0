package cn.cydevex.ui.widget;

/**
 * A view that gives back the bitmaps it holds when its screen is torn down.
 */
public interface Recyclable {
    /**
     * Gives back the bitmaps this view holds.
     */
    void recycle();
}
