/*
 * Tests registration that starts from the login guide. A new phone goes through the phone-number,
 * verification-code and password screens and ends on the invite screen, with the user stored and
 * signed in. A second test waits for the country list to load from the server and picks an area
 * code from it. TestServer.next moves the test from each screen to the one it started, and find
 * walks the view tree to reach the country list and its inner ListView by type.
 */
package cn.bridaren.shuidi.ui.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.ActivityLoginGuide;
import cn.bridaren.shuidi.ui.ServerTestBase;
import cn.bridaren.shuidi.ui.account.prepare.newUser.ActivityInvitedToSearchShuiDiNumber;
import cn.bridaren.shuidi.ui.widget.CountryListView;
import cn.cydevex.util.StrUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Registration: phone number → verification code → password and nickname. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRegisterInputPhoneNumTest extends ServerTestBase {

    /** The login guide's register button opens the phone number screen. */
    private static ActivityRegisterInputPhoneNum openFromGuide() {
        ActivityLoginGuide guide = Robolectric.buildActivity(ActivityLoginGuide.class).setup().get();
        guide.findViewById(R.id.register).performClick();
        // The register click is followed to the screen it started, typed as the phone-number
        // screen.
        return TestServer.next(guide, ActivityRegisterInputPhoneNum.class);
    }

    @Test
    public void aNewPhoneRegistersWithTheCodeItWasSent() {
        String phone = TestServer.newPhone();
        ActivityRegisterInputPhoneNum inputPhone = openFromGuide();
        ((EditText) inputPhone.findViewById(R.id.editText)).setText(phone);
        inputPhone.findViewById(R.id.bnSubmit).performClick();
        ActivityRegisterInputVerificationCode inputCode = TestServer.next(inputPhone, ActivityRegisterInputVerificationCode.class);

        // The code and password steps reuse ActivityRegisterInputVerificationCodeTest.register,
        // which returns the password screen. The password screen must then start the invite
        // screen.
        ActivityRegisterInputPassword inputPassword = ActivityRegisterInputVerificationCodeTest.register(inputCode, phone, "secret12");
        TestServer.next(inputPassword, ActivityInvitedToSearchShuiDiNumber.class);
        Store.User u = StubServer.store().userByPhone(phone);
        assertNotNull(u);
        assertEquals("小水滴", u.name);
        // The stored password is checked against StrUtil's encoding, whereas the tests of the
        // ARouter screens check EncryptUtils' encoding.
        assertEquals(StrUtil.encodePassword("secret12"), u.pw);
        assertTrue(ShuiDi.controller().getAccount().isLogined());
    }

    /**
     * Depth-first search that returns the first view of the given class, the root included, or
     * null when none matches. Children are tried in index order, so when several views match, the
     * earliest one in the tree wins.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theAreaCodeIsPickedFromTheCountriesTheServerLists() {
        ActivityRegisterInputPhoneNum inputPhone = openFromGuide();
        CountryListView countries = find(inputPhone.findViewById(R.id.rootView), CountryListView.class);
        ListView list = find(countries, ListView.class);
        // The countries arrive from the server asynchronously. The test waits until the adapter
        // holds the six entries it expects before touching the list.
        TestServer.await(() -> list.getAdapter().getCount() == 6);

        inputPhone.findViewById(R.id.quHao).performClick();
        assertTrue(countries.isShowing());
        // Position 1 picks the second country. A null view and id 0 are enough to reach the list's
        // item listener, and the area code checked below belongs to that entry.
        list.performItemClick(null, 1, 0);

        assertEquals("+852", ((TextView) inputPhone.findViewById(R.id.quHao)).getText().toString());
        assertTrue(!countries.isShowing());
    }
}
