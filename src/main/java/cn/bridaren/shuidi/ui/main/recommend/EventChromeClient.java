package cn.bridaren.shuidi.ui.main.recommend;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the event page's title as the screen's title.
 */
class EventChromeClient extends WebChromeClient {
    private final Activity activity;

    EventChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Every title the page reports replaces the screen's title, including pages reached
        // through links.
        activity.setTitle(title);
    }
}
