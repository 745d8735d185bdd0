/*
 * Binds AddWeightHeightActivity's views by id and routes clicks on the back, submit and calendar
 * views to onViewClicked. The constructor finds each required view in the given source view, casts
 * it to the field's type and assigns it. It keeps the three clickable views so that unbind can
 * detach their listeners. unbind clears the target reference first, so it works once and a second
 * call throws IllegalStateException.
 */
package cn.bridaren.shuidi.ui.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

public class AddWeightHeightActivity_ViewBinding implements Unbinder {
  private AddWeightHeightActivity target;

  /**
   * This field and the next two hold the clickable views only so that unbind can remove their
   * listeners.
   */
  private View view2131296544;

  private View view2131296545;

  private View view2131296361;

  @UiThread
  public AddWeightHeightActivity_ViewBinding(AddWeightHeightActivity target) {
    // Binding against the window's decor view requires the activity's content view to be set
    // already.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddWeightHeightActivity_ViewBinding(final AddWeightHeightActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.headview_nomal_back, "field 'back'", ImageView.class);
    view2131296544 = view;
    // Each click listener passes the clicked view to onViewClicked, which picks an action by the
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.headview_nomal_edit, "field 'edit' and method 'onViewClicked'");
    target.edit = Utils.castView(view, R.id.headview_nomal_edit, "field 'edit'", TextView.class);
    view2131296545 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar, "field 'calendar' and method 'onViewClicked'");
    target.calendar = Utils.castView(view, R.id.calendar, "field 'calendar'", TextView.class);
    view2131296361 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
    target.wh_value = Utils.findRequiredViewAsType(source, R.id.value, "field 'wh_value'", EditText.class);
    target.wh_type = Utils.findRequiredViewAsType(source, R.id.type, "field 'wh_type'", TextView.class);
    target.wh_seekbar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'wh_seekbar'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddWeightHeightActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.edit = null;
    target.calendar = null;
    target.age = null;
    target.wh_value = null;
    target.wh_type = null;
    target.wh_seekbar = null;

    // Detaching the listeners stops the views from keeping the activity reachable through these
    // anonymous classes.
    view2131296544.setOnClickListener(null);
    view2131296544 = null;
    view2131296545.setOnClickListener(null);
    view2131296545 = null;
    view2131296361.setOnClickListener(null);
    view2131296361 = null;
  }
}
