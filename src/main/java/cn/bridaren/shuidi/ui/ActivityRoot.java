/*
 * Splash screen that goes full screen, adds a launcher shortcut once and prepares storage. After
 * 1.5 seconds it sends the user to the main tabs if an account is logged in, otherwise to the
 * login guide. The delay is a message posted to a handler that holds the activity only weakly, and
 * onDestroy removes that message. toLogin and toMain are static and take any
 * ActivityClearDrawables. Both close every page first, then start the target from the application
 * context with FLAG_ACTIVITY_NEW_TASK, which that context requires.
 */
package cn.bridaren.shuidi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import cn.cydevex.util.ShortcutUtil;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.main.ActivityMainTab;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class ActivityRoot extends ActivityClearDrawables {

    /**
     * 只持有弱引用，splashhandler不会导致内存泄露
     */
    static class SplashHandler extends Handler {
        WeakReference<ActivityRoot> rootRef;

        SplashHandler(ActivityRoot root) {
            rootRef = new WeakReference<ActivityRoot>(root);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityRoot root = rootRef.get();
            // If the activity has been garbage collected, the message is dropped, so a late
            // message opens no screen and logs nobody out.
            if (root != null) {
                // Message 26 triggers logout. Any other code, such as the delayed 27, chooses
                // between the main tab and the login guide depending on the login state.
                if (26 == msg.what) {
                    ShuiDi.controller().getAccount().logout();
                } else {
                    if (ShuiDi.controller().getAccount().isLogined()) {//当前账号是否已经登录
                        toMain(root);
                    } else {
                        toLogin(root);
                    }
                }
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread building the activity,
     * the main thread, so handleMessage runs there.
     */
    private Handler handler = new SplashHandler(this);

    /**
     * 未登录时，关闭所有页面，进入登录引导
     *
     * @param act
     */
    public static void toLogin(ActivityClearDrawables act) {
        Context c = act.getApplicationContext();
        act.closeAll();
        Intent i = new Intent(c, ActivityGuide.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    /**
     * 关闭所有页面，进入主页面
     *
     * @param act
     */
    public static void toMain(ActivityClearDrawables act) {
        Context c = act.getApplicationContext();
        act.closeAll();
        Intent i = new Intent(c, ActivityMainTab.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    /**
     * Opening the splash again repeats the storage check and the delayed login routing.
     */
    public static void open(Activity act) {
        act.startActivity(new Intent(act, ActivityRoot.class));
    }

    /**
     * 添加快捷方式，使用全局设置，只添加一次
     */
    public void createShortcut() {
        SharedPreferences preferences = ShuiDi.controller().getCommonPreference();//获取设置
        // The flag is committed before the shortcut is added, so if adding it fails, later
        // launches still never try again.
        if(!preferences.getBoolean("addShortcut",false)){//如果没有添加过
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("addShortcut", true);
            editor.commit();
            ShortcutUtil.addShortcut(this, R.mipmap.app_icon, ActivityRoot.class, getString(R.string.app_name));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_root);
        MobclickAgent.onKillProcess(this);
        createShortcut();
        // Without a storage directory the splash finishes immediately and no delayed message is posted.
        if (!ShuiDi.controller().initStorage()) {
            finish();
        } else {
            // 27 is the routing code; handleMessage treats every code except 26 the same way.
            handler.sendEmptyMessageDelayed(27, 1500);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending routing message stops a splash closed within the 1.5 second delay
        // from still opening the main or login screen.
        handler.removeMessages(27);
        super.onDestroy();
    }
}
