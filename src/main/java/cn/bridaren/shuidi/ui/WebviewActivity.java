/*
 * Shows a web page given in the STRING1 extra, with a progress bar and the page's title in the
 * header. The page gets the SDAgent JavaScript object only when that first address is on the
 * shop's authority. Such a page keeps navigation inside the shop and sends links elsewhere to a
 * fresh instance without the bridge. For print orders, getPayPics loads the order's already chosen
 * photos and opens the network image grid, and onActivityResult sends the picked names back for
 * the order held in payPicsOrderId. The activity stays registered with PayListenerUtils while
 * alive and reloads the page after a successful payment or photo update.
 */
package cn.bridaren.shuidi.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.SDAgent;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.network.ServerConfig;
import cn.bridaren.shuidi.pay.PayListenerUtils;
import cn.bridaren.shuidi.pay.PayResultListener;
import cn.bridaren.shuidi.ui.album.Shop;
import cn.bridaren.shuidi.ui.album.ShopImp;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 统一的网页页面 (string1 为地址)：商城的网页通过 SDAgent 调用分享、冲印选图与支付；
 * 冲印订单的照片从已上传的照片中选取后交给服务器，支付完成后刷新网页
 */
@Route(path = "/main/webview_activity")
public class WebviewActivity extends BaseActivity implements PayResultListener {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView title;

    private int payType;
    /**
     * Set by getPayPics and read in onActivityResult. A second request before the grid returns
     * replaces it, so only the latest order gets the picks.
     */
    private int payPicsOrderId;
    private final Shop shop = new ShopImp();

    @Override
    public int getContentView() {
        return R.layout.activity_webview;
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void initViews() {
        title = (TextView) findViewById(R.id.headview_nomal_title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webview);
        findViewById(R.id.headview_nomal_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Decided once from the start address, so later navigation never adds or removes the
        // bridge.
        final boolean shopPage = isShopPage(getIntent().getStringExtra(CommonConstants.STRING1));
        if (shopPage) {
            webView.addJavascriptInterface(new SDAgent(this), "SDAgent");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 带 SDAgent 的网页只在商城内跳转，别处的地址另开一个不带 SDAgent 的网页页面
                if (shopPage && !isShopPage(url)) {
                    // Returning true stops this WebView from loading the link itself.
                    ARouterConfig.Router(ARouterConfig.WEBVIEW, url);
                    return true;
                }
                // Loads in place. Pages that started outside the shop never override, whatever
                // they link to.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown at each page start and hidden at finish, while the chrome client fills in
                // the progress.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }
        });
        // Paired with the removal in onDestroy.
        PayListenerUtils.getInstance().addListener(this);
    }

    /**
     * 商城 (ServerConfig.kShuidiShopServer 所在的主机) 的网页：只有它们可以调用 SDAgent
     */
    private static boolean isShopPage(String url) {
        return url != null && TextUtils.equals(Uri.parse(url).getAuthority(), Uri.parse(ServerConfig.kShuidiShopServer).getAuthority());
    }

    @Override
    protected void initDatas() {
        webView.loadUrl(getIntent().getStringExtra(CommonConstants.STRING1));
    }

    @Override
    public void onBackPressed() {
        // Steps back through page history before leaving the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters so payment results stop reaching this activity once it is gone.
        PayListenerUtils.getInstance().removeListener(this);
        webView.destroy();
        super.onDestroy();
    }

    /**
     * 支付的来源：0 网页直接支付，1 商城订单
     */
    public void setPayType(int payType) {
        this.payType = payType;
    }

    /**
     * 冲印订单：选出要冲印的照片 (已选的照片由服务器给出)
     */
    public void getPayPics(final int orderId) {
        // Moves the work to the main thread, so this can be called from any thread, such as the
        // one JavaScript-interface calls run on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payPicsOrderId = orderId;
                shop.getPayPics(WebviewActivity.this, String.valueOf(orderId), new Shop.OnGetPayPicsListener() {
                    @Override
                    public void getPayPicsFinished(boolean result, String response, String message) {
                        // On failure, shows the server's message and opens no grid.
                        if (!result) {
                            ToastUtils.showToast(WebviewActivity.this, message);
                            return;
                        }
                        ArrayList<ImageItem> selected = new ArrayList<>();
                        try {
                            // Expects {"pics": [name, ...]}. A missing array gives an empty
                            // preselection. A parse error is logged, and the grid still opens with
                            // whatever was collected.
                            JSONArray pics = new org.json.JSONObject(response).optJSONArray("pics");
                            for (int i = 0; pics != null && i < pics.length(); i++) {
                                ImageItem item = new ImageItem();
                                item.name = pics.optString(i);
                                // The thumbnail URL lets the grid show the preselected photos.
                                item.path = DownloadUrl.getThumbUrl(true, item.name);
                                selected.add(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The pick is capped at MAX_IMAGE_COUNT and comes back to onActivityResult
                        // under REQUEST_NET_IMAGE_FILE.
                        ARouterConfig.RouterNetImageGrid(WebviewActivity.this, CommonConstants.MAX_IMAGE_COUNT, selected, CommonConstants.REQUEST_NET_IMAGE_FILE);
                    }
                });
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the grid's confirmed result with data; a cancelled pick changes nothing.
        if (requestCode == CommonConstants.REQUEST_NET_IMAGE_FILE && resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            // Only names go back, as a JSON array of strings, the same form the pics arrived in.
            JSONArray picIds = new JSONArray();
            for (ImageItem item : images) {
                picIds.put(item.name);
            }
            shop.updatePayPics(this, String.valueOf(payPicsOrderId), picIds, new Shop.OnUpdatePayPicsListener() {
                @Override
                public void updatePayPicsFinished(boolean result, String response, String message) {
                    if (result) {
                        // Reloads so the page shows the updated order.
                        webView.reload();
                    } else {
                        ToastUtils.showToast(WebviewActivity.this, message);
                    }
                }
            });
        }
    }

    @Override
    public void onPaySuccess() {
        ToastUtils.showToast(this, R.string.pay_success);
        // Reloads so the page shows the paid state.
        webView.reload();
    }

    @Override
    public void onPayCancel() {
        ToastUtils.showToast(this, R.string.pay_cancel);
    }

    @Override
    public void onPayError() {
        ToastUtils.showToast(this, R.string.pay_failed);
    }
}
