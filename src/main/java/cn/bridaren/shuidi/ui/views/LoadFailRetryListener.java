package cn.bridaren.shuidi.ui.views;

/**
 * Told when the user taps a load-failure view to try loading again.
 */
public interface LoadFailRetryListener {
    void onLoadFailRetryClicked();
}
