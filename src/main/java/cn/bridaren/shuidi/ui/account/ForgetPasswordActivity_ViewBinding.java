/*
 * Finds ForgetPasswordActivity's title, phone, code and password inputs, countdown code button,
 * birth selector row, birthday text and commit button, and writes them into the activity. The code
 * button, back arrow, birthday text and commit button all route taps to onViewClicked with the
 * tapped view, so that method has to distinguish them by view. All lookups are required, so the
 * layout must contain every id; unbind clears the fields and listeners and may run only once.
 */
package cn.bridaren.shuidi.ui.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.widget.CountDownButton;

/**
 * ButterKnife-style binding for ForgetPasswordActivity: assigns its bound views and wires its click handlers.
 */
public class ForgetPasswordActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses null to detect a repeated call.
   */
  private ForgetPasswordActivity target;

  /**
   * Four listener holders, one per clickable view, used only by unbind.
   */
  private View view_activity_register_getcode_btn;
  private View view_headview_nomal_back;
  private View view_birthday;
  private View view_commit;

  @UiThread
  public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target) {
    // Searches the whole window from the decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPasswordActivity_ViewBinding(final ForgetPasswordActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is absent or the class does not match, naming the
    // quoted field.
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    // The widget must be a CountDownButton or subclass for this cast check to pass.
    target.getCodeBtn = Utils.findRequiredViewAsType(source, R.id.activity_register_getcode_btn, "field 'getCodeBtn'", CountDownButton.class);
    target.etVerCode = Utils.findRequiredViewAsType(source, R.id.et_verCode, "field 'etVerCode'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    // selectBirth is stored but gets no listener here; of the birth views only birthday is wired
    // to onViewClicked.
    target.selectBirth = Utils.findRequiredViewAsType(source, R.id.select_birth, "field 'selectBirth'", LinearLayout.class);
    target.commit = Utils.findRequiredViewAsType(source, R.id.commit, "field 'commit'", Button.class);
    target.birthday = Utils.findRequiredViewAsType(source, R.id.birthday, "field 'birthday'", TextView.class);
    // Same view as getCodeBtn, looked up again as a plain View for the listener.
    view = Utils.findRequiredView(source, R.id.activity_register_getcode_btn, "method 'onViewClicked'");
    view_activity_register_getcode_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The back arrow is clickable only; the activity holds no field for it.
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "method 'onViewClicked'");
    view_headview_nomal_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // birthday is both an activity field and a click source, found twice under the same id.
    view = Utils.findRequiredView(source, R.id.birthday, "method 'onViewClicked'");
    view_birthday = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.commit, "method 'onViewClicked'");
    view_commit = view;
    // Debouncing lets a rapid double tap on commit reach onViewClicked once.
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
    ForgetPasswordActivity target = this.target;
    // A second unbind throws here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any repeated call meets the check above.
    this.target = null;

    target.title = null;
    target.etPhone = null;
    target.getCodeBtn = null;
    target.etVerCode = null;
    target.etPassword = null;
    target.selectBirth = null;
    target.commit = null;
    target.birthday = null;

    // Each listener is removed so the views no longer reach the activity through it.
    view_activity_register_getcode_btn.setOnClickListener(null);
    view_activity_register_getcode_btn = null;

    view_headview_nomal_back.setOnClickListener(null);
    view_headview_nomal_back = null;

    view_birthday.setOnClickListener(null);
    view_birthday = null;

    view_commit.setOnClickListener(null);
    view_commit = null;
  }
}
