/*
 * Finds RegisterActivity's title, phone and code inputs, countdown code button and next button and
 * writes them into the activity. The code button, back arrow and next button send their taps to
 * onViewClicked with the tapped view, so that method separates them by view. All ids must exist in
 * the layout; unbind clears the fields and listeners and can run only once.
 */
package cn.bridaren.shuidi.ui.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.widget.CountDownButton;

/**
 * ButterKnife-style binding for RegisterActivity: assigns its bound views and wires its click handlers.
 */
public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind, which uses null to reject a repeated call.
   */
  private RegisterActivity target;

  /**
   * One holder per clickable view, kept only so unbind can detach its listener.
   */
  private View view_activity_register_getcode_btn;
  private View view_headview_nomal_back;
  private View view_next;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Searches from the decor view, so the layout must already be inflated.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    // The widget under this id must be a CountDownButton or subclass, or the lookup throws.
    target.getCodeBtn = Utils.findRequiredViewAsType(source, R.id.activity_register_getcode_btn, "field 'getCodeBtn'", CountDownButton.class);
    target.etVerCode = Utils.findRequiredViewAsType(source, R.id.et_verCode, "field 'etVerCode'", EditText.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", Button.class);
    // Same view as getCodeBtn, looked up again as a plain View for its listener.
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
    // next is both a field and a click source under the same id.
    view = Utils.findRequiredView(source, R.id.next, "method 'onViewClicked'");
    view_next = view;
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
    RegisterActivity target = this.target;
    // A second call throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.etPhone = null;
    target.getCodeBtn = null;
    target.etVerCode = null;
    target.next = null;

    // Detaching listeners stops the views from reaching the activity after unbind.
    view_activity_register_getcode_btn.setOnClickListener(null);
    view_activity_register_getcode_btn = null;

    view_headview_nomal_back.setOnClickListener(null);
    view_headview_nomal_back = null;

    view_next.setOnClickListener(null);
    view_next = null;
  }
}
