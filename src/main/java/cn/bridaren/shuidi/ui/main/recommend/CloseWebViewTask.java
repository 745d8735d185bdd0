package cn.bridaren.shuidi.ui.main.recommend;

/**
 * Destroys the event page's web view once its zoom controls have timed out, after the screen has
 * been destroyed.
 */
class CloseWebViewTask implements Runnable {
    private final ActivitySongshuEventWebView activity;

    CloseWebViewTask(ActivitySongshuEventWebView activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs after the screen is gone, so the web view must not be used after this.
        activity.webView.destroy();
    }
}
