package cn.cydevex.ui.widget.list;

/**
 * What a RefreshList asks when the user pulls its header.
 */
public interface RefreshHeaderCallBack {
    /**
     * Whether a pull may start a refresh now; doRefresh carries it out.
     */
    boolean canRefresh();

    void doRefresh();
}
