package cn.cydevex.ui.widget;

/**
 * A view that draws a check flag for its checked state.
 */
public interface CheckFlagOwner {
    /**
     * Redraws the flag so it matches the current checked state.
     */
    void refreshCheckFlag();
}
