package cn.bridaren.shuidi.ui.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page of a pushed event; ServerPushEvent opens it from the notification with the
 * event's url.
 */
public class ActivityEventWebView extends Activity {
    /**
     * The key contains a space; start and onCreate must use the same string.
     */
    private static final String EXTRA_URL = "event url";

    /**
     * The caller supplies the url; a null url is passed straight through to the extra.
     */
    public static void start(Context ctx, String url) {
        Intent it = new Intent(ctx, ActivityEventWebView.class);
        it.putExtra(EXTRA_URL, url);
        // Started from the Application when a notification is opened, so it needs its own task.
        if (!(ctx instanceof Activity))
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // JavaScript is enabled so that event pages relying on scripts work.
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps followed links in this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
