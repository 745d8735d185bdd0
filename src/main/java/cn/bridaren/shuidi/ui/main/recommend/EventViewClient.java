package cn.bridaren.shuidi.ui.main.recommend;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the event page inside the screen's web view.
 */
class EventViewClient extends WebViewClient {
    private final Activity activity;

    EventViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading here and returning true keeps every link in this web view rather than handing it
        // to another app.
        view.loadUrl(url);
        return true;
    }
}
