/*
 * Looks up each view of ModifyBindPhoneActivity in the given source view and writes it into the
 * activity's fields. It wires back, next and tips_phone_occupancy to onViewClicked through
 * debounced listeners. unbind reverses all of this: it clears the fields and listeners and drops
 * the target, so a second call throws.
 */
package cn.bridaren.shuidi.ui.userCenter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

public class ModifyBindPhoneActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from the constructor until unbind; null marks bindings that are already cleared.
   */
  private ModifyBindPhoneActivity target;

  /**
   * The three clickable views are kept here so unbind can detach their listeners after the
   * target's fields are nulled.
   */
  private View viewBack;

  private View viewNext;

  private View viewTipsPhoneOccupancy;

  public ModifyBindPhoneActivity_ViewBinding(final ModifyBindPhoneActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the source, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    viewBack = view;
    // The debouncing listener filters rapid repeat clicks before forwarding one to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", TextView.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.sendVerCode = Utils.findRequiredViewAsType(source, R.id.send_verCode, "field 'sendVerCode'", TextView.class);
    target.etVerCode = Utils.findRequiredViewAsType(source, R.id.et_verCode, "field 'etVerCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onViewClicked'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tips_phone_occupancy, "field 'tipsPhoneOccupancy' and method 'onViewClicked'");
    target.tipsPhoneOccupancy = Utils.castView(view, R.id.tips_phone_occupancy, "field 'tipsPhoneOccupancy'", TextView.class);
    viewTipsPhoneOccupancy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ModifyBindPhoneActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.edit = null;
    target.etPhone = null;
    target.sendVerCode = null;
    target.etVerCode = null;
    target.next = null;
    target.rootView = null;
    target.tipsPhoneOccupancy = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewTipsPhoneOccupancy.setOnClickListener(null);
    viewTipsPhoneOccupancy = null;
  }
}
