/*
 * Robolectric tests of the web page activity against TestServer. One checks that an Alipay payment
 * started from the page ends with the pay-cancel toast. The other checks that only a page opened
 * on the shop's authority gets the SDAgent bridge, and that a link off that authority opens in a
 * new activity without it.
 */
package cn.bridaren.shuidi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.network.ServerConfig;
import cn.bridaren.shuidi.pay.PayUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class WebviewActivityTest {

    /** The server the app is pointed at, before the Application starts (as the other tests do). */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void anAlipayPaymentFromThePageEndsUnpaid() throws Exception {
        // about:blank is not a shop page, so no bridge is added; the payment path does not need
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra(CommonConstants.STRING1, "about:blank");
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();

        // what the page's pay sheet does when Alipay is chosen
        PayUtils.getInstance(activity).pay(PayUtils.PAY_TYPE_ALI, "{\"describe\":\"order=1\"}");
        // Polls up to 300 times with a 10 ms sleep, about 3 seconds, idling the main looper so
        // posted payment results run.
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The toast uses a custom layout, so its text is read from the view_toast_message view.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.view_toast_message);
        assertEquals(activity.getString(R.string.pay_cancel), toast.getText().toString());
    }

    @Test
    public void onlyTheShopsPagesReachTheAppAndALinkElsewhereOpensWithoutIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra(CommonConstants.STRING1, ServerConfig.kOrderList);
        WebviewActivity shop = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView web = (WebView) shop.findViewById(R.id.webview);
        assertNotNull(shadowOf(web).getJavascriptInterface("SDAgent"));
        // false means the link loads in place. Since this page is a shop page, the test relies on
        // kBBSServer sharing the shop's authority.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ServerConfig.kBBSServer));

        String elsewhere = "http://pages.example/offer";
        // true means the link was handed to the router instead of loaded here.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, elsewhere));
        // The activity the router started for the outside link.
        WebviewActivity other = TestServer.next(shop, WebviewActivity.class);
        assertEquals(elsewhere, other.getIntent().getStringExtra(CommonConstants.STRING1));
        assertNull(shadowOf((WebView) other.findViewById(R.id.webview)).getJavascriptInterface("SDAgent"));
    }
}
