package cn.bridaren.shuidi.ui.main.recommend;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The object the event page reaches as window.SongShu: it lets the page close the screen.
 */
class SongshuJsBridge {
    private final Activity activity;

    SongshuJsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        activity.finish();
    }
}
