/*
 * Fills LoginActivity's annotated fields from views found under a source view and gives the four
 * clickable views listeners that forward to onViewClicked. It keeps its own references to those
 * views so unbind can detach them. The constructor throws if any required id is missing or has the
 * wrong type. unbind clears the target's fields and the listeners; a second call throws
 * IllegalStateException.
 */
package cn.bridaren.shuidi.ui;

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

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View loginView;

  private View registerView;

  private View forgotPasswordView;

  private View deleteNumView;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.etLogin = Utils.findRequiredViewAsType(source, R.id.et_login, "field 'etLogin'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    // One view both fills the field and receives the listener, hence findRequiredView followed by
    // castView rather than findRequiredViewAsType.
    view = Utils.findRequiredView(source, R.id.login, "field 'login' and method 'onViewClicked'");
    target.login = Utils.castView(view, R.id.login, "field 'login'", Button.class);
    loginView = view;
    // DebouncingOnClickListener ignores a rapid repeat click, so a double tap does not start two
    // logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.register, "field 'register' and method 'onViewClicked'");
    target.register = Utils.castView(view, R.id.register, "field 'register'", TextView.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password, "field 'forgotPassword' and method 'onViewClicked'");
    target.forgotPassword = Utils.castView(view, R.id.forgot_password, "field 'forgotPassword'", TextView.class);
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.delete_phone_num, "field 'deleteNum' and method 'onViewClicked'");
    target.deleteNum = Utils.castView(view, R.id.delete_phone_num, "field 'deleteNum'", ImageView.class);
    deleteNumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the listeners, so any later unbind call fails at the check
    // above.
    this.target = null;

    target.etLogin = null;
    target.etPassword = null;
    target.login = null;
    target.register = null;
    target.forgotPassword = null;
    target.rootView = null;
    target.deleteNum = null;

    // Listeners are removed through the views kept here, because the target's fields were just set
    // to null.
    loginView.setOnClickListener(null);
    loginView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    deleteNumView.setOnClickListener(null);
    deleteNumView = null;
  }
}
