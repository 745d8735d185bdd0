/*
 * Template for screens. onCreate sets the layout, binds ButterKnife views, injects ARouter fields
 * and optionally registers with EventBus, then calls initViews before initDatas, so data setup can
 * rely on bound views and injected extras. onDestroy undoes these steps before platform teardown:
 * it dismisses the progress dialog, unbinds the views and unregisters from EventBus. It also
 * shares one progress dialog per screen and offers helpers that detect and measure the navigation
 * bar.
 */
package cn.bridaren.shuidi.base;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;

import com.alibaba.android.arouter.launcher.ARouter;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 页面基类：布局取自 getContentView()，绑定控件、注入路由参数、按需注册 EventBus，再 initViews()、initDatas()
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Unbinder mUnbinder;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // Must follow setContentView so the views to bind exist.
        mUnbinder = ButterKnife.bind(this);
        ARouter.getInstance().inject(this);
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
        initViews();
        initDatas();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before teardown so the dialog's window does not outlive the activity.
        hideProgress();
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        // isRegisterEventBus must give the same answer here as in onCreate, or registration and
        // unregistration stop matching.
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * 是否使用EventBus，重写返回true才注册事件，默认不使用
     */
    protected boolean isRegisterEventBus() {
        return false;
    }

    public void showProgress() {
        showProgress(true);
    }

    public void showProgress(boolean cancelable) {
        showProgress(null, cancelable);
    }

    public void showProgress(String hint) {
        showProgress(hint, true);
    }

    /**
     * The dialog is created once per activity and reused; every call resets the message and
     * cancelable flag even while it is showing. A finishing activity shows nothing, since the
     * dialog needs a live window.
     */
    private void showProgress(String hint, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(hint);
        mProgressDialog.setCancelable(cancelable);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 是否有虚拟导航键：屏幕实际高度大于可用高度
     */
    public boolean hasSoftKeys() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        // Below API 17 the real metrics stay zero, so both differences are negative and the result
        // is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(realMetrics);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // A 1920px real height against 1794px usable gives 126 > 0, so true; the width test covers
        // a bar on the side in landscape.
        return realMetrics.heightPixels - metrics.heightPixels > 0 || realMetrics.widthPixels - metrics.widthPixels > 0;
    }

    public int getNavigationBarHeight() {
        // Looks the system dimension up by name and gives 0 when the platform does not define it.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 返回布局ID
     */
    public abstract int getContentView();

    /**
     * 初始化布局
     */
    protected abstract void initViews();

    /**
     * set data
     */
    protected abstract void initDatas();
}
