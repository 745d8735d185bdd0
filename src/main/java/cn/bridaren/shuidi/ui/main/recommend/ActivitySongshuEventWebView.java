/*
 * Hosts one web page whose address arrives as an intent extra, which the static start helper fills
 * in so callers never handle the extra's key. onCreate reads the address and hands over to
 * initViews, which configures the WebView, attaches a script bridge and the page clients, and then
 * loads the page. The back key walks the page history before leaving the screen. finish empties
 * the window's view tree, and onDestroy hides the WebView and hands the rest of its teardown to a
 * task delayed by the zoom-controls timeout.
 */
package cn.bridaren.shuidi.ui.main.recommend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

public class ActivitySongshuEventWebView extends ActivityClearDrawables implements View.OnClickListener {

    private NavigationBar navigationBar;

    private static String EXTRA_URL = "event url";
    private String url;

    WebView webView;

    /**
     * Caller and address are the only inputs, and the address travels under EXTRA_URL, the same
     * key onCreate reads back.
     */
    public static void start(Activity caller, String url) {
        Intent it = new Intent(caller, ActivitySongshuEventWebView.class);
        it.putExtra(EXTRA_URL, url);
        caller.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songshu_event_webview);
        // Must be read before initViews, because that method ends by loading this address.
        url = getIntent().getStringExtra(EXTRA_URL);
        initViews();
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navBar);
        navigationBar.getLeftBn().setOnClickListener(this);
        webView = (WebView)findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach the bridge object under the global name SongShu, so this name must
        // match what the loaded pages call.
        webView.addJavascriptInterface(new SongshuJsBridge(this), "SongShu");
        webView.setWebChromeClient(new EventChromeClient(this));
        webView.setWebViewClient(new EventViewClient(this));
        // Both clients are installed before this call so that the first navigation already goes
        // through them.
        webView.loadUrl(url);
        webView.setOnLongClickListener(new EventLongClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Zoom controls are switched off and the view hidden first, so the delayed task runs
        // against a view that is no longer shown.
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setVisibility(View.GONE);
        // wait until the zoom controls have timed out before the delayed task runs
        long timeout = ViewConfiguration.getZoomControlsTimeout();
        // The Handler is created on the main thread here, so the task runs on the main looper once
        // the timeout has passed.
        new Handler().postDelayed(new CloseWebViewTask(this), timeout);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only the navigation bar's left button registers this listener, so it is the only case
        // handled.
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed while the page has history; on the first page it falls through to the
        // activity's default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Emptying the decor view detaches the WebView and the other views from the window before
        // the activity finishes.
        ViewGroup viewGroup = (ViewGroup)getWindow().getDecorView();
        viewGroup.removeAllViews();
        super.finish();
    }

}
