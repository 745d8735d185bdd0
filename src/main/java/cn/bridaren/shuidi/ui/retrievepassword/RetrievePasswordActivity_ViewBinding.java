/*
 * Connects RetrievePasswordActivity's annotated fields to the views inside source and routes
 * clicks on back, getVerCode, commit and birthday to its onViewClicked. The constructor looks up
 * each id, casts the view to the field's type and assigns it. The four clickable views are also
 * kept here so unbind can later detach their listeners. unbind nulls every view field and listener
 * and may be called only once.
 */
package cn.bridaren.shuidi.ui.retrievepassword;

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

public class RetrievePasswordActivity_ViewBinding implements Unbinder {
  /**
   * Held between construction and unbind; a null value marks the bindings as cleared.
   */
  private RetrievePasswordActivity target;

  private View backView;
  private View getVerCodeView;
  private View commitView;
  private View birthdayView;

  public RetrievePasswordActivity_ViewBinding(RetrievePasswordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, with the description string in
    // its message; castView throws when the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks before forwarding to onViewClicked
    // with the clicked view, whose id picks the switch branch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Views without a click handler are looked up and cast in a single call.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", TextView.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etVerCode = Utils.findRequiredViewAsType(source, R.id.et_ver_Code, "field 'etVerCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.getVerCode, "field 'getVerCode' and method 'onViewClicked'");
    target.getVerCode = Utils.castView(view, R.id.getVerCode, "field 'getVerCode'", Button.class);
    getVerCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.commit, "field 'commit' and method 'onViewClicked'");
    target.commit = Utils.castView(view, R.id.commit, "field 'commit'", Button.class);
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.birthday, "field 'birthday' and method 'onViewClicked'");
    target.birthday = Utils.castView(view, R.id.birthday, "field 'birthday'", TextView.class);
    birthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.selectBirth = Utils.findRequiredViewAsType(source, R.id.select_birth, "field 'selectBirth'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RetrievePasswordActivity target = this.target;
    // A second call finds target already null and throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.edit = null;
    target.etPhone = null;
    target.etVerCode = null;
    target.getVerCode = null;
    target.etPassword = null;
    target.commit = null;
    target.rootView = null;
    target.birthday = null;
    target.selectBirth = null;

    // The stored views are needed here because the target's fields were nulled above; removing the
    // listeners drops their references to the target.
    backView.setOnClickListener(null);
    backView = null;
    getVerCodeView.setOnClickListener(null);
    getVerCodeView = null;
    commitView.setOnClickListener(null);
    commitView = null;
    birthdayView.setOnClickListener(null);
    birthdayView = null;
  }
}
