package cn.bridaren.shuidi.smoke;

import android.app.Activity;

import cn.bridaren.shuidi.base.RobolectricBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class SmokeTest {
    private void start(Class<? extends Activity> c) {
        try {
            Robolectric.buildActivity(c).setup();
            System.out.println("SMOKE OK " + c.getSimpleName());
        } catch (Throwable t) {
            System.out.println("SMOKE FAIL " + c.getSimpleName() + ": " + t);
            Throwable x = t; while (x.getCause() != null) x = x.getCause();
            for (StackTraceElement e : x.getStackTrace()) if (e.getClassName().startsWith("cn.bridaren") || e.getClassName().startsWith("butterknife")) { System.out.println("   at " + e); }
            System.out.println("   root " + x);
        }
    }
    @Test public void login() { start(cn.bridaren.shuidi.ui.account.LoginActivity.class); }
    @Test public void register() { start(cn.bridaren.shuidi.ui.account.RegisterActivity.class); }
    @Test public void forget() { start(cn.bridaren.shuidi.ui.account.ForgetPasswordActivity.class); }
    @Test public void bind() { start(cn.bridaren.shuidi.ui.account.BindPhoneActivity.class); }
    @Test public void main() { start(cn.bridaren.shuidi.ui.MainActivity.class); }
    @Test public void message() { start(cn.bridaren.shuidi.ui.discover.MessageActivity.class); }
    @Test public void mysetting() { start(cn.bridaren.shuidi.ui.my.MySettingActivity.class); }
    @Test public void account() { start(cn.bridaren.shuidi.ui.my.AccountSettingActivity.class); }
    @Test public void addfam() { start(cn.bridaren.shuidi.ui.my.AddFamilyMemberActivity.class); }
    @Test public void credit() { start(cn.bridaren.shuidi.ui.my.CreditRuleActivity.class); }
    @Test public void coll() { start(cn.bridaren.shuidi.ui.my.MyCollectionActivity.class); }
    @Test public void query() { start(cn.bridaren.shuidi.ui.my.QueryResultActivity.class); }
    @Test public void bg() { start(cn.bridaren.shuidi.ui.my.SelectBackgroundActivity.class); }
    @Test public void stat() { start(cn.bridaren.shuidi.ui.my.StatisticsActivity.class); }
    @Test public void album() { start(cn.bridaren.shuidi.ui.worksset.AlbumActivity.class); }
    @Test public void sticker() { start(cn.bridaren.shuidi.ui.worksset.StickerActivity.class); }
    @Test public void addwh() { start(cn.bridaren.shuidi.ui.album.AddWeightHeightActivity.class); }
    @Test public void modgroup() { start(cn.bridaren.shuidi.ui.album.ModifyMediaGroupActivity.class); }
}
