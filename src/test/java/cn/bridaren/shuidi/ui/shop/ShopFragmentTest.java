/*
 * Drives the shop tab and its web page screen with a signed-in member against the StubServer
 * store. The first test opens the shop tab, checks that the web view's URL carries the member's
 * token from the open_token table, follows an order link into WebviewActivity, and pays twice
 * through SDAgent with Alipay, expecting the pay_cancel toast each time. The second test seeds
 * three picture notes, chooses print photos in NetImageGridActivity, and reads the chosen ids back
 * from the pay_pics table. The find and findOf helpers walk view trees depth first, because the
 * tab bar, sheets and picker are searched by text or type rather than by id.
 */
package cn.bridaren.shuidi.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.base.SDAgent;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.NoteType;
import cn.bridaren.shuidi.network.ServerConfig;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.MainActivity;
import cn.bridaren.shuidi.ui.MemberTestBase;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.ui.WebviewActivity;
import cn.bridaren.shuidi.widget.imagepicker.NetImageGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The shop tab: the shop opens signed in with an open token; paying for an order or a print order with Alipay ends unpaid; a print order's photos are chosen from the uploaded ones. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class ShopFragmentTest extends MemberTestBase {

    @Before
    public void setUp() {
        // Signs user in before each test so the token and orders in the store belong to that
        // member.
        StandInServer.signIn(user);
    }

    /**
     * Depth-first search for the first TextView, the root included, whose text equals text
     * exactly; returns null when no view matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search returning the first view, the root included, that is an instance of type;
     * returns null when none is.
     */
    private static <T extends View> T findOf(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findOf(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Scans open_token for the row whose uid equals user.mid and returns its token, or null when
     * there is none.
     */
    private String openToken() {
        for (Map<String, Object> t : StubServer.store().table("open_token").values()) {
            if (((Number) t.get("uid")).longValue() == user.mid) return (String) t.get("token");
        }
        return null;
    }

    @Test
    public void theShopOpensSignedInAndAnAlipayPaymentEndsUnpaid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tabs = main.findViewById(R.id.bottom_tab_bar);
        ((View) find(tabs, main.getString(R.string.home_tab_shop)).getParent()).performClick();
        // Runs posted main-thread work so the tab switch completes before the web view is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView shop = (WebView) main.findViewById(R.id.webview);
        // Waits until the shop page has been given a URL to load.
        TestServer.await(() -> shadowOf(shop).getLastLoadedUrl() != null);

        String token = openToken();
        assertNotNull(token);
        assertTrue(shadowOf(shop).getLastLoadedUrl().contains("open_token=" + token));

        // a link of the shop page opens in the web page screen
        String order = ServerConfig.kOrderList;
        // Hands the order link straight to the web view's client, as a tap on the page would.
        shadowOf(shop).getWebViewClient().shouldOverrideUrlLoading(shop, order);
        Intent next = null;
        // Polls up to 300 times, about three seconds with the 10 ms sleeps, idling the main looper
        // each round, until the link's activity start appears.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(next);
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, next).setup().get();

        // the page pays for the order and Alipay is chosen in the sheet
        new SDAgent(page).payOrderItem("{\"describe\":\"order=1\"}");
        chooseAlipay(ShadowDialog.getLatestDialog());
        TestServer.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(page.getString(R.string.pay_cancel), lastToast());

        // a print order with its photos stored: the shop's sheet shows its price, and Alipay leaves it unpaid
        StubServer.store().insert("pay_pics",
                Json.obj("order", "7", "uid", user.mid, "pics", Arrays.asList("a", "b", "c")));
        // Counts the toasts first, because the first payment's toast is still the latest one and
        // would satisfy a null check at once.
        int toasts = ShadowToast.shownToastCount();
        new SDAgent(page).dealOrderItem(7, "12.50", 0);
        // The sheet's title is payinfo_tilte formatted with 12.50, so finding that text shows the
        // sheet for this order is open.
        String price = page.getString(R.string.payinfo_tilte, "12.50");
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), price) != null);
        chooseAlipay(ShadowDialog.getLatestDialog());
        TestServer.await(() -> ShadowToast.shownToastCount() > toasts);

        assertEquals(page.getString(R.string.pay_cancel), lastToast());
    }

    @Test
    public void aPrintOrdersChosenPhotosOpenTickedAndUntickingOneSendsTheOther() {
        // Stores picture notes with ids 10011 to 10013 in the local database for the picker to
        // list.
        for (long id = 10011; id <= 10013; id++) {
            NoteBo photo = new NoteBo();
            photo.setId(id);
            photo.setSdtype(NoteType.TYPE_PICTURE.toInt());
            NoteDaoImp.insertData(photo);
        }
        // about:blank keeps the page empty; the test works only through SDAgent.
        Intent intent = new Intent(app, WebviewActivity.class).putExtra(CommonConstants.STRING1, "about:blank");
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();

        confirm(page, openPicker(page), "10011", "10012");
        // Waits for the chosen ids to reach the store, comparing as sets so their order does not
        // matter.
        TestServer.await(() -> new HashSet<>(Arrays.asList("10011", "10012")).equals(printPhotos()));

        // asked again, the two open ticked; unticking one sends the other alone
        NetImageGridActivity picker = openPicker(page);
        ListView grid = findOf(picker.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < grid.getCount(); i++) {
            // A row must be checked exactly when its id is not 10013, so 10011 and 10012 reopen
            // ticked.
            assertEquals(!"10013".equals(grid.getItemAtPosition(i)), grid.isItemChecked(i));
        }
        // Clicking 10012 toggles it off, leaving 10011 as the only choice.
        confirm(page, picker, "10012");
        TestServer.await(() -> Collections.singleton("10011").equals(printPhotos()));
    }

    /** The page asks to choose order 5150's photos: the picker it opens. */
    private static NetImageGridActivity openPicker(WebviewActivity page) {
        // Order 5150 is the order printPhotos reads back.
        new SDAgent(page).dealOrderItem(5150, "18.00", 2);
        return TestServer.next(page, NetImageGridActivity.class);
    }

    /** Clicks the photos' rows, confirms, and hands the picker's result back to the page. */
    private static void confirm(WebviewActivity page, NetImageGridActivity picker, String... ids) {
        ListView grid = findOf(picker.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < grid.getCount(); i++) {
            // Only rows whose item is among ids are clicked; a click toggles, so a row that is
            // already ticked becomes unticked.
            if (Arrays.asList(ids).contains(grid.getItemAtPosition(i))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, grid.getItemIdAtPosition(i));
            }
        }
        // Confirms with the button that carries the platform's OK label.
        find(picker.getWindow().getDecorView(), picker.getString(android.R.string.ok)).performClick();
        // The picker and the page are built apart, so the picker's result code and intent are
        // handed to the page by hand.
        shadowOf(page).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private Set<?> printPhotos() {
        for (Map<String, Object> o : StubServer.store().table("pay_pics").values()) {
            // Returns the pics of order 5150 for this member as a set; the order is compared as
            // the string 5150.
            if ("5150".equals(o.get("order")) && ((Number) o.get("uid")).longValue() == user.mid) return new HashSet<>((List<?>) o.get("pics"));
        }
        // null until such a row exists, so the awaits above keep polling until then.
        return null;
    }

    private static void chooseAlipay(Dialog sheet) {
        // Clicks the sheet's row whose MenuItem id is R.id.alipay; if no row matches, nothing is
        // clicked.
        AdapterView<?> items = findOf(sheet.getWindow().getDecorView(), AdapterView.class);
        for (int i = 0; i < items.getCount(); i++) {
            Object item = items.getItemAtPosition(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == R.id.alipay) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
            }
        }
    }

    private static String lastToast() {
        // Reads the message from the app's own toast layout by its view id.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.view_toast_message)).getText().toString();
    }
}
