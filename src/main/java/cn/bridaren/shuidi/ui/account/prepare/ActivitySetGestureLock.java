/*
 * Sets a gesture unlock pattern by asking for it twice. The first submission is kept in
 * firstPassword. The second must match it in length and in every element; then it is saved through
 * ActivityGestureLock.saveGesturePassword and the screen finishes with RESULT_OK. A mismatch only
 * shows a toast and keeps the first pattern, so the user redraws just the confirmation.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

public class ActivitySetGestureLock extends ActivityClearDrawables implements GestureLockView.LockViewListener, View.OnClickListener {

    public static final String kKeyHideBackBn = "hide_back";

    private NavigationBar navbar;
    private GestureLockView lockView;
    private TextView textNotify;

    /**
     * Null until the first pattern is drawn, and never cleared after a mismatch.
     */
    private int[] firstPassword;

    private boolean cancelAble = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_gesture_lock);

        // Read from the kKeyHideBackBn extra and true when that extra is absent.
        cancelAble = getIntent().getBooleanExtra(kKeyHideBackBn, true);

        getViews();
        initViews();
        setListener();
    }

    private void getViews() {
        lockView = (GestureLockView) findViewById(R.id.gestureLockView);
        navbar = (NavigationBar) findViewById(R.id.navBar);
        textNotify = (TextView) findViewById(R.id.textNotify);
    }

    private void initViews() {
        textNotify.setText("请绘制解锁图案");
    }

    private void setListener() {
        lockView.setLockViewListener(this);
        navbar.getLeftBn().setOnClickListener(this);
    }

    /**
     * Returning false means no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onSubmitPassword(int[] password) {
        if (firstPassword == null) {
            firstPassword = password;
            textNotify.setText("再次绘制解锁图案");
        } else {
            if (password.length == firstPassword.length) {
                for (int i = 0; i != password.length; ++i) {
                    if (firstPassword[i] != password[i]) {
                        onConfirmGestureFail();
                        return;
                    }
                }

                ActivityGestureLock.saveGesturePassword(password);

                Toast.makeText(this, "设置手势解锁密码成功", Toast.LENGTH_SHORT).show();

                setResult(RESULT_OK);
                finish();
            } else {
                onConfirmGestureFail();
            }
        }
    }

    private void onConfirmGestureFail() {
        Toast.makeText(this, "两次手势不一致呢，请重新绘制解锁图案", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelInput() {
    }

    @Override
    public void onClick(View v) {
        // Finishing here sets no result, so the caller receives RESULT_CANCELED.
        if (v.getId() == R.id.bnNavbarLeft) {
            finish();
        }
    }
}
