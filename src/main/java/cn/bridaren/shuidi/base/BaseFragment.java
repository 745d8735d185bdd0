/*
 * Base for fragments: onCreateView inflates the layout id from getContentView, binds ButterKnife
 * views to it, registers with EventBus when isRegisterEventBus returns true, then calls initViews
 * and initDatas in that order. onDestroyView unbinds the views and unregisters from EventBus, so
 * each view lifetime pairs one bind with one unbind. The progress helpers forward to the host when
 * it is a BaseActivity.
 */
package cn.bridaren.shuidi.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    public static final String TAG = BaseFragment.class.getSimpleName();

    private View mRootView;
    private Unbinder mUnbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        mRootView = inflater.inflate(getContentView(), container, false);
        mUnbinder = ButterKnife.bind(this, mRootView);
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }

        // Runs after binding, so bound fields are already set when initViews and then initDatas
        // run.
        initViews();
        initDatas();

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
        // isRegisterEventBus must return the same value here as in onCreateView, or unregister no
        // longer pairs with register.
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 是否使用EventBus
     *
     * @return true 就会注册事件，重写返回true才注册事件，默认不使用
     */
    protected boolean isRegisterEventBus() {
        return false;
    }
    /**
     * Does nothing when the fragment is detached or its host is not a BaseActivity; the same holds
     * for the two helpers below.
     */
    public void showProgress() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgress(true);
        }
    }

    public void showProgress(@StringRes int hint) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgress(activity.getString(hint));
        }
    }

    public void hideProgress() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgress();
        }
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
