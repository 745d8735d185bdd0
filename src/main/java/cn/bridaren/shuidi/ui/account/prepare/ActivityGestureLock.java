/*
 * Checks a drawn gesture against a gesture password stored in the common shared preferences, and
 * offers static helpers that store, load and timestamp that password. onCreate loads the saved
 * sequence, reads the verify_lock extra, binds views and registers listeners. GestureLockView then
 * hands each drawn sequence to onSubmitPassword, which either finishes or shows an error. A
 * forgotten gesture is handled by a login on the account's platform, and the screen finishes when
 * the returned id matches the logged-in account. In verify mode the navigation bar is shown, back
 * works and success sets RESULT_OK.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.ui.ActivityRoot;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;

public class ActivityGestureLock extends ActivityClearDrawables implements GestureLockView.LockViewListener, View.OnClickListener, OpenUtils.LoginCallback,SDAlertDlg.SDAlertDlgClickListener {
    // The gesture lock is currently always off.
    public static boolean isLockEnabled() {
        return false;
    }

    public static boolean hasGestureLock() {
        return ShuiDi.controller().getCommonPreference().getBoolean("gesture_has_lock", false);
    }

    /**
     * Stores the digits joined into one string, so {1,4,7} becomes "147", while a null array
     * removes both the password and the lock flag. Each element must be a single digit 0-9,
     * because loadGesturePassword reads back one character per element.
     */
    public static void saveGesturePassword(int[] passwd) {
        SharedPreferences.Editor e = ShuiDi.controller().getCommonPreference().edit();
        if (passwd == null) {
            e.remove("gesture_password");
            e.remove("gesture_has_lock");
        } else {
            StringBuilder strPasswd = new StringBuilder();
            for (int pwd : passwd)
                strPasswd.append(pwd);
            e.putString("gesture_password", strPasswd.toString());
            e.putBoolean("gesture_has_lock", true);
        }
        // commit writes synchronously, so the next read already sees the change.
        e.commit();
    }


    /**
     * Returns null when no password was saved; otherwise "147" becomes {1,4,7}.
     */
    public static int[] loadGesturePassword() {
        String strPasswd = ShuiDi.controller().getCommonPreference().getString("gesture_password", null);
        if (strPasswd == null)
            return null;

        int[] res = new int[strPasswd.length()];
        // each stored character is a single digit ('0' == 48)
        for (int i = 0; i != res.length; ++i)
            res[i] = strPasswd.charAt(i) - 48;
        return res;
    }

    public static void updateLastUnlockTime() {
        SharedPreferences pref = ShuiDi.controller().getCommonPreference();
        // The time is recorded only while a lock exists, so no timestamp is written without a
        // password.
        if (pref.getBoolean("gesture_has_lock", false)) {
            SharedPreferences.Editor e = pref.edit();
            e.putLong("gesture_last_time", System.currentTimeMillis());
            e.commit();
        }
    }


    /**
     * Set from the verify_lock extra; it decides whether the navigation bar shows, whether back
     * may leave and whether success reports RESULT_OK.
     */
    private boolean verifyMode = false;
    /**
     * Loaded once in onCreate and compared against each submitted gesture.
     */
    private int[] gesturePassword;
    private GestureLockView gestureLockView;
    private NavigationBar navBar;
    private TextView notifyText;


    private void bindViews() {
        gestureLockView = (GestureLockView) findViewById(R.id.gestureLockView);
        navBar = (NavigationBar) findViewById(R.id.navBar);
        notifyText = (TextView) findViewById(R.id.textNotify);
    }

    private void showNavBarIfVerify() {
        if (verifyMode)
            navBar.setVisibility(View.VISIBLE);
    }

    private void setupListeners() {
        gestureLockView.setLockViewListener(this);
        navBar.getLeftBn().setOnClickListener(this);
        findViewById(R.id.bnForgetGesture).setOnClickListener(this);
    }

    private void showErrorAndReset() {
        Toast.makeText(this, "错误手势", Toast.LENGTH_SHORT).show();
        notifyText.setText("重新绘制");
    }

    private void finishVerified() {
        if (verifyMode)
            setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoginResult(OpenUtils.PlatformType type, OpenUtils.ResultCode code, String id, Bundle bundle) {
        // Only a successful login is checked. A Sina result is matched by sina_uid and a Tencent
        // Weibo result by tencent_openid_1 against the account's login id, and other platforms do
        // nothing.
        if (code == OpenUtils.ResultCode.kResultOk) {
            String checkAcId = ShuiDi.controller().getAccount().loginID();
            switch (type) {
                case kPlatformSina:
                    String sinaUid = bundle.getString("sina_uid");
                    if (sinaUid != null && sinaUid.equals(checkAcId)) {
                        finishWithToast();
                    } else onAccountMismatch();
                    break;
                case kPlatformTencentWeibo:
                    String openId = bundle.getString("tencent_openid_1");
                    if (openId != null && openId.equals(checkAcId)) {
                        finishWithToast();
                    } else onAccountMismatch();
                    break;
            }
        }
    }

    private void onAccountMismatch() {
    }

    private void finishWithToast() {
        Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 28 with RESULT_OK finishes the screen the same way a matching login does.
        if (requestCode == 28 && resultCode == RESULT_OK)
            finishWithToast();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open alert dialog. Otherwise it leaves only in verify mode, so
        // outside verify mode back cannot skip the lock.
        if (!SDAlertDlg.dismissCurrent(this)) {
            if (verifyMode)
                super.onBackPressed();
        }
    }

    @Override
    public void onAlertDlgClicked(boolean okClicked) {
        // Confirming logs the account out and sends the user to the login screen; cancelling does
        // nothing.
        if (okClicked) {
            ShuiDi.controller().getAccount().logout();
            ActivityRoot.toLogin(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
            case R.id.bnForgetGesture:
                // The account's login type picks the platform: kQQ logs in through Tencent Weibo,
                // kSina through Sina, and any other type ignores the tap.
                switch (ShuiDi.controller().getAccount().loginType()) {
                    case kQQ:
                        OpenUtils.instance().login(this, OpenUtils.PlatformType.kPlatformTencentWeibo, this);
                        break;
                    case kSina:
                        OpenUtils.instance().login(this, OpenUtils.PlatformType.kPlatformSina, this);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock_view);
        gesturePassword = loadGesturePassword();
        verifyMode = getIntent().getBooleanExtra("verify_lock", false);
        bindViews();
        showNavBarIfVerify();
        setupListeners();
    }

    @Override
    public void onCancelInput() {
    }

    @Override
    public void onSubmitPassword(int[] passwd) {
        // Length is compared first, so the loop never indexes past either array, and a mismatch at
        // any position rejects the gesture. For example, stored {1,4,7} against drawn {1,4,8}
        // fails at index 2.
        if (passwd.length == gesturePassword.length) {
            for (int i = 0; i != passwd.length; ++i)
                if (passwd[i] != gesturePassword[i]) {
                    showErrorAndReset();
                    return;
                }
            finishVerified();
        } else showErrorAndReset();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps an options menu from being shown.
        return false;
    }
}
