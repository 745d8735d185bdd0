/*
 * Shows the shop web page inside a WebView. initViews sets up the header and the WebView settings
 * and clients, and initDatas asks for an open token; on success it loads a redirect URL built from
 * that token and the URL-encoded shop address. Inside the page, only loads of the exact shop
 * address stay in this view, and every other navigation is handed to the web-view route. Page
 * start, finish and progress callbacks drive the progress bar. onDestroy tears down the WebView
 * and clears the field, which the token callback checks before loading.
 */
package cn.bridaren.shuidi.ui.shop;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseFragment;
import cn.bridaren.shuidi.network.ServerConfig;
import cn.bridaren.shuidi.ui.album.Shop;
import cn.bridaren.shuidi.ui.album.ShopImp;
import cn.bridaren.shuidi.utils.ToastUtils;

import java.net.URLEncoder;

public class ShopFragment extends BaseFragment {


    @BindView(R.id.headview_nomal_back)
    ImageView back;
    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.progressbar)
    ProgressBar progressBar;

    /**
     * Destroys the WebView and nulls the field, so a token callback that arrives later finds null
     * at the check in initDatas and skips loading.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_shop;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.home_tab_shop);
        back.setVisibility(View.INVISIBLE);
        initWebView();
    }

    @Override
    protected void initDatas() {
        Shop shop = new ShopImp();
        // The host activity must be a BaseActivity or this cast throws; the listener runs once the
        // token request ends, with res telling whether a token came back.
        shop.getOpenToken(true, (BaseActivity) getActivity(), new Shop.OnLoadFinishedListener() {
            @Override
            public void onLoadFinished(boolean res, String openToken, String message) {
                if (res) {
                    // The shop address is URL-encoded so that it can be carried as one value
                    // inside the redirect URL.
                    String urlEncode = URLEncoder.encode(ServerConfig.kShuidiShopServer);
                    // The format's placeholders are filled in order, first with the token and then
                    // with the encoded shop address.
                    String url = String.format(ServerConfig.kRedirectServer, openToken, urlEncode);
                    // The fragment may already be destroyed by the time the token arrives, which
                    // leaves webView null.
                    if (null != webView) {
                        webView.loadUrl(url);
                    }
                } else {
                    //open token failed
                    ToastUtils.showToast(getActivity(), R.string.open_token_failed);
                }
            }
        });
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //运行访问窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // Caching is off, so every page load goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("url", url);
                // Only an exact string match with the shop address stays here; the same address
                // with an added query or a trailing slash goes to the router instead.
                if (TextUtils.equals(url, ServerConfig.kShuidiShopServer)) {
                    view.loadUrl(url);
                } else {
                    //open by router
                    ARouterConfig.Router("/main/webview_activity", url);
                }
                // Returning true keeps the WebView from loading the URL on its own, so the shop
                // address is loaded explicitly above and everything else leaves this view.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (null != progressBar) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar appears when a page starts and is hidden in onPageFinished; the null
                // checks skip the update when the field is unset.
                if (null != progressBar) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (null != progressBar) {
                    // newProgress runs from 0 to 100 and goes straight into the bar.
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

}
