package cn.cydevex.ui.widget.list;

/**
 * What a RefreshList asks when the user scrolls to its end.
 */
public interface RefreshFooterCallBack {
    /**
     * Whether a load at the list's end is wanted now; doLoadMore carries it out.
     */
    boolean canLoadMore();

    void doLoadMore();
}
