/*
 * Binds ModifyVoiceActivity's five view fields from a root view. Clicks on the back and submit
 * views go to onViewClicked through debouncing listeners. The one-argument constructor binds from
 * the window's decor view, so the activity's layout must already be set. The two clickable views
 * are kept so that unbind can detach their listeners. unbind may run only once; it nulls every
 * bound field, and a second call throws.
 */
package cn.bridaren.shuidi.ui.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

/**
 * Binds the header, date and text views, and sends the clickable views to onViewClicked.
 */
public class ModifyVoiceActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private ModifyVoiceActivity target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View viewBack;

  private View viewEdit;

  @UiThread
  public ModifyVoiceActivity_ViewBinding(ModifyVoiceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModifyVoiceActivity_ViewBinding(final ModifyVoiceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout. The description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.headview_nomal_back, "field 'back'", ImageView.class);
    viewBack = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, so a double tap does not call commit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.headview_nomal_edit, "field 'edit' and method 'onViewClicked'");
    target.edit = Utils.castView(view, R.id.headview_nomal_edit, "field 'edit'", TextView.class);
    viewEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The date and text views are bound as fields only; they get no listeners, so unbind has
    // nothing to detach from them.
    target.calendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'calendar'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModifyVoiceActivity target = this.target;
    // target is nulled just below, so a second unbind fails here instead of touching cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.edit = null;
    target.calendar = null;
    target.content = null;

    // Detaching the listeners drops their references to the activity held by the anonymous
    // classes.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewEdit.setOnClickListener(null);
    viewEdit = null;
  }
}
