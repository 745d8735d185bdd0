/*
 * Fills the login selector's view fields from the inflated layout and routes clicks on its five
 * buttons to onViewClicked. Each clicked view is also kept here so that unbind can detach its
 * listener and clear the activity's references.
 */
package cn.bridaren.shuidi.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

/**
 * Holds the target activity until unbind, which also marks the binding as cleared.
 */
public class LoginSelectorActivity_ViewBinding implements Unbinder {
  private LoginSelectorActivity target;

  private View phoneLoginView;
  private View registerView;
  private View weixinLoginView;
  private View qqLoginView;
  private View weiboLoginView;

  /**
   * For each button the view is looked up, cast into its field, stored and given a click listener,
   * in that order. A missing id or a wrong view type makes the lookup throw with the quoted
   * description.
   */
  public LoginSelectorActivity_ViewBinding(LoginSelectorActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.phone_login, "field 'phoneLogin' and method 'onViewClicked'");
    target.phoneLogin = Utils.castView(view, R.id.phone_login, "field 'phoneLogin'", Button.class);
    phoneLoginView = view;
    // DebouncingOnClickListener drops a repeated click that arrives before the first one has been
    // processed, so onViewClicked is not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register, "field 'register' and method 'onViewClicked'");
    target.register = Utils.castView(view, R.id.register, "field 'register'", Button.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.weixin_login, "field 'weixinLogin' and method 'onViewClicked'");
    target.weixinLogin = Utils.castView(view, R.id.weixin_login, "field 'weixinLogin'", ImageView.class);
    weixinLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.qq_login, "field 'qqLogin' and method 'onViewClicked'");
    target.qqLogin = Utils.castView(view, R.id.qq_login, "field 'qqLogin'", ImageView.class);
    qqLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.weibo_login, "field 'weiboLogin' and method 'onViewClicked'");
    target.weiboLogin = Utils.castView(view, R.id.weibo_login, "field 'weiboLogin'", ImageView.class);
    weiboLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // rootView is bound only as a field because it has no click handler.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
  }

  /**
   * Clearing target first means a second call throws instead of running twice. Removing the
   * listeners stops the views from keeping the activity reachable.
   */
  @Override
  public void unbind() {
    LoginSelectorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneLogin = null;
    target.register = null;
    target.weixinLogin = null;
    target.qqLogin = null;
    target.weiboLogin = null;
    target.rootView = null;

    phoneLoginView.setOnClickListener(null);
    phoneLoginView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    weixinLoginView.setOnClickListener(null);
    weixinLoginView = null;
    qqLoginView.setOnClickListener(null);
    qqLoginView = null;
    weiboLoginView.setOnClickListener(null);
    weiboLoginView = null;
  }
}
