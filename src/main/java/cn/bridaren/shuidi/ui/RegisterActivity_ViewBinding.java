/*
 * Fills RegisterActivity's view fields from its layout and sends clicks on next to onViewClicked.
 * send_verCode is bound only as a field, because RegisterActivity gives it its own listener in
 * bindListeners.
 */
package cn.bridaren.shuidi.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View nextView;

  /**
   * A missing id or a wrong view type makes each lookup throw with the quoted field description.
   */
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.sendVerCode = Utils.findRequiredViewAsType(source, R.id.send_verCode, "field 'sendVerCode'", TextView.class);
    target.etVerCode = Utils.findRequiredViewAsType(source, R.id.et_verCode, "field 'etVerCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onViewClicked'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    nextView = view;
    // The debouncing listener ignores a repeated tap that arrives before the first has been
    // processed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
  }

  /**
   * A second call throws because target is already null. Only next had a listener, so only its
   * listener is removed.
   */
  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhone = null;
    target.sendVerCode = null;
    target.etVerCode = null;
    target.next = null;
    target.rootView = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
