package cn.bridaren.shuidi.ui.data;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.credit.creditrule.CreditRuleManager;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.ui.main.ActivityMainTab;
import cn.bridaren.shuidi.ui.main.relationship.ActivityTabRelationship;
import cn.bridaren.shuidi.ui.relationship.SocialTestSupport;
import cn.bridaren.shuidi.ui.widget.JumpBn;

/**
 * A parent opens the credit rules from the relationship tab and buys the 150M video upload with
 * credit: the server charges its price and the online config then allows 150M. With too little
 * credit the screen says how much there is and nothing is charged.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditRuleJobTest extends DataJobsBase {

    private Store.User user;

    /** The credit rule screen of a parent with that credit, once the tab has his credit and the rules. */
    private ActivityCreditRule openRules(int credit) {
        signInWithChild();
        synchronized (store) {
            user = store.users.get(ShuiDi.controller().getAccount().getShuidiNum());
            user.credit = credit;
        }
        Robolectric.buildActivity(ActivityMainTab.class).setup();
        ActivityTabRelationship tab = Robolectric.buildActivity(ActivityTabRelationship.class).setup().get();
        waitFor(() -> ShuiDi.controller().getCreditManager().getCreditValue() == credit
                && ShuiDi.controller().getCreditRuleManager().getConsumeRules().containsKey("单个视频上传提升至150M"));
        tab.findViewById(R.id.view_credit_rule).performClick();
        return TestServer.next(tab, ActivityCreditRule.class);
    }

    /** The last consume rule, which must be the 150M upload at its price. */
    private static JumpBn upTo150Row(ActivityCreditRule rules) {
        ViewGroup consume = (ViewGroup) rules.findViewById(R.id.consumeIntegralLL);
        JumpBn row = (JumpBn) consume.getChildAt(consume.getChildCount() - 1);
        assertEquals("单个视频上传提升至150M", ((TextView) row.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("100", row.getRightText().getText().toString());
        return row;
    }

    private static void buy(ActivityCreditRule rules) {
        upTo150Row(rules).performClick();
        assertTrue(SocialTestSupport.clickText(rules.getWindow().getDecorView(), "购买"));
    }

    @Test
    public void theUploadLimitIsBoughtOnce() {
        ActivityCreditRule rules = openRules(120);
        buy(rules);
        waitFor(() -> "单个视频上传提升至150M".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (store) {
            assertEquals(20, user.credit);
        }
        waitFor(() -> ShuiDi.controller().getIOnlineConfig().maxVideoSizeMB() == 150);

        upTo150Row(rules).performClick();
        assertEquals("您已拥有该权限，无需重复购买~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStickerTemplateKeepsItsOwnPrice() {
        openRules(0);
        assertEquals(10, ShuiDi.controller().getCreditRuleManager()
                .getCreditRuleByType(CreditRuleManager.KCreditRuleType.kDl_sticker_tpl));
    }

    @Test
    public void tooLittleCreditIsNamedAndNotCharged() {
        ActivityCreditRule rules = openRules(30);
        buy(rules);
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            rules.getWindow().getDecorView().findViewsWithText(found, rules.getString(R.string.no_enough_credit_for_150m, 30),
                    View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        synchronized (store) {
            assertEquals(30, user.credit);
        }
        assertEquals(50, ShuiDi.controller().getIOnlineConfig().maxVideoSizeMB());
    }
}
