/*
 * Binds FriendInfoActivity's views. Each required view is looked up by id in the source view, cast
 * to its field type and stored on the activity. The back and edit views get debouncing click
 * listeners that forward to onViewClicked. unbind undoes all of this and may run only once.
 */
package cn.bridaren.shuidi.ui.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class FriendInfoActivity_ViewBinding implements Unbinder {
  private FriendInfoActivity target;

  private View view2131296544;

  private View view2131296545;

  @UiThread
  public FriendInfoActivity_ViewBinding(FriendInfoActivity target) {
    // Uses the window's decor view as the source, so ids anywhere in the activity layout are
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FriendInfoActivity_ViewBinding(final FriendInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing, and the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.headview_nomal_back, "field 'back'", ImageView.class);
    // Kept so unbind can remove the listener from this exact view.
    view2131296544 = view;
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
    target.avator = Utils.findRequiredViewAsType(source, R.id.avator, "field 'avator'", SimpleDraweeView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.friend_nickname, "field 'nickname'", TextView.class);
    target.num = Utils.findRequiredViewAsType(source, R.id.friend_shuidi_num, "field 'num'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.friend_checkbox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendInfoActivity target = this.target;
    // A second unbind throws in place of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.edit = null;
    target.avator = null;
    target.nickname = null;
    target.num = null;
    target.checkBox = null;

    // Removing the listeners drops the anonymous callbacks that hold the activity.
    view2131296544.setOnClickListener(null);
    view2131296544 = null;
    view2131296545.setOnClickListener(null);
    view2131296545 = null;
  }
}
