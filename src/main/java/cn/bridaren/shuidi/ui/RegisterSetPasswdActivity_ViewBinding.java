/*
 * Wires RegisterSetPasswdActivity's view fields to views looked up by id in a source view, and
 * routes clicks on the back and commit views to the activity's onViewClicked. Each required lookup
 * throws if its view is missing or has the wrong type, so the layout must hold every id. The
 * binding keeps the two clickable views itself, so unbind can detach their listeners after the
 * target's fields have been nulled.
 */
package cn.bridaren.shuidi.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

public class RegisterSetPasswdActivity_ViewBinding implements Unbinder {
  private RegisterSetPasswdActivity target;

  private View backView;

  private View commitView;

  public RegisterSetPasswdActivity_ViewBinding(final RegisterSetPasswdActivity target,
      View source) {
    this.target = target;

    View view;
    // A view with a click handler is fetched untyped first, so the same instance can be cast into
    // the field, kept for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    // Both click targets call the same onViewClicked, which has to tell them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", TextView.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.commit, "field 'commit' and method 'onViewClicked'");
    target.commit = Utils.castView(view, R.id.commit, "field 'commit'", Button.class);
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
  }

  @Override
  public void unbind() {
    RegisterSetPasswdActivity target = this.target;
    // A second unbind call throws here, because target is cleared only on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.edit = null;
    target.etPassword = null;
    target.commit = null;
    target.etName = null;

    // Listeners are removed through the retained views rather than the target's fields, because
    // those fields were just set to null.
    backView.setOnClickListener(null);
    backView = null;
    commitView.setOnClickListener(null);
    commitView = null;
  }
}
