/*
 * Connects AddBabyActivity's eleven annotated view fields to views found by id in the source view.
 * It attaches debouncing click listeners to back, avatar, birthday and add, and all four forward
 * to onViewClicked. Required lookups throw if a view is absent or has the wrong type, so the
 * layout must contain every id. unbind nulls the activity's fields, detaches the four listeners
 * through views kept here, and refuses a second call.
 */
package cn.bridaren.shuidi.ui.babyPersonalCenter;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AddBabyActivity_ViewBinding implements Unbinder {
  private AddBabyActivity target;

  private View backView;

  private View avatorView;

  private View addView;

  private View birthdayView;

  public AddBabyActivity_ViewBinding(final AddBabyActivity target, View source) {
    this.target = target;

    View view;
    // A view with a click handler is fetched untyped first, so the same instance can be cast into
    // the field, kept for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.avator, "field 'avator' and method 'onViewClicked'");
    target.avator = Utils.castView(view, R.id.avator, "field 'avator'", CircleImageView.class);
    avatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    view = Utils.findRequiredView(source, R.id.birthday, "field 'birthday' and method 'onViewClicked'");
    target.birthday = Utils.castView(view, R.id.birthday, "field 'birthday'", TextView.class);
    birthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.boy = Utils.findRequiredViewAsType(source, R.id.boy, "field 'boy'", RadioButton.class);
    target.girl = Utils.findRequiredViewAsType(source, R.id.girl, "field 'girl'", RadioButton.class);
    target.sexGroup = Utils.findRequiredViewAsType(source, R.id.sexGroup, "field 'sexGroup'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.add, "field 'add' and method 'onViewClicked'");
    target.add = Utils.castView(view, R.id.add, "field 'add'", Button.class);
    addView = view;
    // Listeners capture the constructor's target parameter, not the field, which is why unbind
    // must remove them rather than only clearing target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AddBabyActivity target = this.target;
    // target is copied to a local before the field is nulled, so the activity's fields can still
    // be cleared while a repeat call is caught by the null check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.edit = null;
    target.avator = null;
    target.name = null;
    target.birthday = null;
    target.boy = null;
    target.girl = null;
    target.sexGroup = null;
    target.add = null;
    target.rootView = null;

    // Listeners are removed through the kept views because the target's fields are already null at
    // this point.
    backView.setOnClickListener(null);
    backView = null;
    avatorView.setOnClickListener(null);
    avatorView = null;
    birthdayView.setOnClickListener(null);
    birthdayView = null;
    addView.setOnClickListener(null);
    addView = null;
  }
}
