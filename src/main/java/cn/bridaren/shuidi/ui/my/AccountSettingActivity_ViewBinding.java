/*
 * Connects AccountSettingActivity to its layout. The constructor finds each view by id inside a
 * source view and stores it in the activity's fields. It also routes clicks on the back button and
 * the four modify rows to the activity's single onViewClicked. unbind undoes both by nulling the
 * fields and detaching every listener, and it may run only once for each binding.
 */
package cn.bridaren.shuidi.ui.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * ButterKnife-style binding for AccountSettingActivity: assigns its bound views and wires its click handlers.
 */
public class AccountSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null here means this binding has already been
   * undone.
   */
  private AccountSettingActivity target;

  /**
   * Each clickable view is kept here, apart from the activity's fields, so unbind can still reach
   * it after nulling those fields. The back button has no activity field, so this is its only
   * reference.
   */
  private View view_headview_nomal_back;
  private View view_modifyName;
  private View view_modifyPhone;
  private View view_modifyPass;
  private View view_modify_avatar;

  @UiThread
  public AccountSettingActivity_ViewBinding(AccountSettingActivity target) {
    // For an activity, the search starts at the window's decor view, so any view in its layout can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountSettingActivity_ViewBinding(final AccountSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails at bind time, naming the quoted field, when the id is missing
    // or the view is of another type. A layout change therefore shows up at once rather than later
    // as a null field.
    target.modifyAvatar = Utils.findRequiredViewAsType(source, R.id.modify_avatar, "field 'modifyAvatar'", SimpleDraweeView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    target.modifyName = Utils.findRequiredViewAsType(source, R.id.modifyName, "field 'modifyName'", LinearLayout.class);
    target.modifyPass = Utils.findRequiredViewAsType(source, R.id.modifyPass, "field 'modifyPass'", LinearLayout.class);
    target.modifyPhone = Utils.findRequiredViewAsType(source, R.id.modifyPhone, "field 'modifyPhone'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    // modifyName, modifyPhone, modifyPass and modify_avatar are looked up a second time here for
    // clicks. These are the same views already stored in the fields above.
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "method 'onViewClicked'");
    view_headview_nomal_back = view;
    // All five listeners call the same onViewClicked, which has to tell the sources apart by the
    // view it is given.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.modifyName, "method 'onViewClicked'");
    view_modifyName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.modifyPhone, "method 'onViewClicked'");
    view_modifyPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.modifyPass, "method 'onViewClicked'");
    view_modifyPass = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.modify_avatar, "method 'onViewClicked'");
    view_modify_avatar = view;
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
    AccountSettingActivity target = this.target;
    // A second call throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.modifyAvatar = null;
    target.name = null;
    target.phone = null;
    target.modifyName = null;
    target.modifyPass = null;
    target.modifyPhone = null;
    target.title = null;

    // Clearing each listener drops the view's hold on the activity through the anonymous listener
    // that captured it.
    view_headview_nomal_back.setOnClickListener(null);
    view_headview_nomal_back = null;

    view_modifyName.setOnClickListener(null);
    view_modifyName = null;

    view_modifyPhone.setOnClickListener(null);
    view_modifyPhone = null;

    view_modifyPass.setOnClickListener(null);
    view_modifyPass = null;

    view_modify_avatar.setOnClickListener(null);
    view_modify_avatar = null;
  }
}
