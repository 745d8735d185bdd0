/*
 * Binds AccountSettingActivity's annotated fields to views found in the given source view and
 * routes clicks on five of them to onViewClicked. The constructor does every lookup and listener
 * setup at once; unbind reverses it. After unbind the object is spent, and a second call throws.
 */
package cn.bridaren.shuidi.ui.userCenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AccountSettingActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; set to null by unbind, which is how a repeat call is detected.
   */
  private AccountSettingActivity target;

  /**
   * Clickable views kept so unbind can remove their listeners after the target's fields are
   * cleared.
   */
  private View backView, modifyAvatarView, modifyNameView, modifyPhoneView, modifyPassView;

  public AccountSettingActivity_ViewBinding(final AccountSettingActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup carries a description naming the field and method, used in the error
    // raised when the id is missing or the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    // Debouncing listener, so a quick second tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views without click handling are looked up and cast in one call and need no kept reference.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.modify_avatar, "field 'modifyAvatar' and method 'onViewClicked'");
    target.modifyAvatar = Utils.castView(view, R.id.modify_avatar, "field 'modifyAvatar'", CircleImageView.class);
    modifyAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.modifyName, "field 'modifyName' and method 'onViewClicked'");
    target.modifyName = Utils.castView(view, R.id.modifyName, "field 'modifyName'", LinearLayout.class);
    modifyNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.modifyPhone, "field 'modifyPhone' and method 'onViewClicked'");
    target.modifyPhone = Utils.castView(view, R.id.modifyPhone, "field 'modifyPhone'", LinearLayout.class);
    modifyPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.modifyPass, "field 'modifyPass' and method 'onViewClicked'");
    target.modifyPass = Utils.castView(view, R.id.modifyPass, "field 'modifyPass'", LinearLayout.class);
    modifyPassView = view;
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
    AccountSettingActivity target = this.target;
    // Guards against unbinding twice; the target is cleared before the fields, so any later call
    // fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.edit = null;
    target.modifyAvatar = null;
    target.name = null;
    target.modifyName = null;
    target.phone = null;
    target.modifyPhone = null;
    target.modifyPass = null;
    target.rootView = null;

    // Listeners are removed through the kept views, since the target's fields were nulled just
    // above.
    backView.setOnClickListener(null);
    backView = null;
    modifyAvatarView.setOnClickListener(null);
    modifyAvatarView = null;
    modifyNameView.setOnClickListener(null);
    modifyNameView = null;
    modifyPhoneView.setOnClickListener(null);
    modifyPhoneView = null;
    modifyPassView.setOnClickListener(null);
    modifyPassView = null;
  }
}
