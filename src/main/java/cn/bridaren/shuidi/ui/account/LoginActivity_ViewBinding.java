/*
 * Finds LoginActivity's root layout, account and password inputs, clear icon, forgot-password and
 * register links and login button, and writes them into the activity. Seven views send taps to
 * onViewClicked: the clear icon, forgot-password link, login button, register link and three
 * social sign-in buttons (WeChat, QQ, Weibo) for which the activity keeps no field. Every id must
 * be in the layout or construction throws; unbind undoes the fields and listeners once.
 */
package cn.bridaren.shuidi.ui.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;

/**
 * ButterKnife-style binding for LoginActivity: assigns its bound views and wires its click handlers.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind; null afterwards means the binding is cleared.
   */
  private LoginActivity target;

  /**
   * Seven holders, one per view given a listener, so unbind can remove each one.
   */
  private View view_delete_phone_num;
  private View view_forgot_password;
  private View view_login;
  private View view_register;
  private View view_weixin_login;
  private View view_qq_login;
  private View view_weibo_login;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view is the search root, so the content view must be inflated before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // rootView is only stored; it gets no listener here.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    target.etLogin = Utils.findRequiredViewAsType(source, R.id.et_login, "field 'etLogin'", EditText.class);
    // A missing id or wrong widget class throws, with the quoted field name in the message.
    target.deleteNum = Utils.findRequiredViewAsType(source, R.id.delete_phone_num, "field 'deleteNum'", ImageView.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.forgotPassword = Utils.findRequiredViewAsType(source, R.id.forgot_password, "field 'forgotPassword'", TextView.class);
    target.login = Utils.findRequiredViewAsType(source, R.id.login, "field 'login'", Button.class);
    target.register = Utils.findRequiredViewAsType(source, R.id.register, "field 'register'", TextView.class);
    // Same view as deleteNum, fetched again as a plain View to attach its listener.
    view = Utils.findRequiredView(source, R.id.delete_phone_num, "method 'onViewClicked'");
    view_delete_phone_num = view;
    // Debouncing ignores taps that come before the main thread has processed the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password, "method 'onViewClicked'");
    view_forgot_password = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login, "method 'onViewClicked'");
    view_login = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register, "method 'onViewClicked'");
    view_register = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The three social sign-in views are clickable only; these listener fields are the binding's
    // only references to them.
    view = Utils.findRequiredView(source, R.id.weixin_login, "method 'onViewClicked'");
    view_weixin_login = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.qq_login, "method 'onViewClicked'");
    view_qq_login = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.weibo_login, "method 'onViewClicked'");
    view_weibo_login = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Fails on a second call, since the first left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields, so a repeated call meets the check above.
    this.target = null;

    // Only the seven fields set in the constructor are cleared.
    target.rootView = null;
    target.etLogin = null;
    target.deleteNum = null;
    target.etPassword = null;
    target.forgotPassword = null;
    target.login = null;
    target.register = null;

    // Removing each listener stops the views from reaching the activity after unbind.
    view_delete_phone_num.setOnClickListener(null);
    view_delete_phone_num = null;

    view_forgot_password.setOnClickListener(null);
    view_forgot_password = null;

    view_login.setOnClickListener(null);
    view_login = null;

    view_register.setOnClickListener(null);
    view_register = null;

    // The social sign-in views, held only by the binding, are released here too.
    view_weixin_login.setOnClickListener(null);
    view_weixin_login = null;

    view_qq_login.setOnClickListener(null);
    view_qq_login = null;

    view_weibo_login.setOnClickListener(null);
    view_weibo_login = null;
  }
}
