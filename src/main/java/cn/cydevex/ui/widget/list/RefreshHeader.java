package cn.cydevex.ui.widget.list;

/**
 * A RefreshList header that shows the pull-to-refresh state.
 */
public interface RefreshHeader {
    State getState();

    /**
     * Sets which pull-to-refresh phase the header shows; getState reads it back.
     */
    void setState(State state);
}
