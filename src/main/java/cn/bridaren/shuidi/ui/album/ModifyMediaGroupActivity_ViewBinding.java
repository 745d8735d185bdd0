/*
 * Connects ModifyMediaGroupActivity to its layout in two passes: first twelve required views are
 * found in source and cast into the activity's fields, then seven of them are looked up again by
 * id and given debounced listeners that all call onViewClicked, which picks the action from the
 * view id. unbind detaches those listeners through its own seven view fields after it has already
 * nulled the activity's copies. unbind must be called exactly once; it clears the twelve fields,
 * then removes and drops each listener, and a second call throws.
 */
package cn.bridaren.shuidi.ui.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;

/**
 * ButterKnife-style binding for ModifyMediaGroupActivity: assigns its bound views and wires its click handlers.
 */
public class ModifyMediaGroupActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; its null state is what makes a second unbind throw.
   */
  private ModifyMediaGroupActivity target;

  /**
   * The back, edit, select_part, moveTo, copyTo, modifyTime and delete views, kept only so unbind
   * can remove their click listeners.
   */
  private View view_headview_nomal_back;
  private View view_headview_nomal_edit;
  private View view_select_part;
  private View view_moveTo;
  private View view_copyTo;
  private View view_modifyTime;
  private View view_delete;

  @UiThread
  public ModifyMediaGroupActivity_ViewBinding(ModifyMediaGroupActivity target) {
    // With no source given, the window's decor view is searched, so the content view must already
    // be set or findRequiredView throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModifyMediaGroupActivity_ViewBinding(final ModifyMediaGroupActivity target, View source) {
    this.target = target;

    View view;
    // Every lookup here is required: a missing id throws with the field name in the message
    // instead of leaving a null field.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.headview_nomal_back, "field 'back'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.headview_nomal_edit, "field 'edit'", TextView.class);
    target.etTitle = Utils.findRequiredViewAsType(source, R.id.etTitle, "field 'etTitle'", EditText.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    // select_part is cast to ImageView while time, modifyTime, moveTo, copyTo and delete are
    // TextViews; a layout view of another type fails the cast.
    target.selectPart = Utils.findRequiredViewAsType(source, R.id.select_part, "field 'selectPart'", ImageView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.modifyTime = Utils.findRequiredViewAsType(source, R.id.modifyTime, "field 'modifyTime'", TextView.class);
    target.moveTo = Utils.findRequiredViewAsType(source, R.id.moveTo, "field 'moveTo'", TextView.class);
    target.copyTo = Utils.findRequiredViewAsType(source, R.id.copyTo, "field 'copyTo'", TextView.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", TextView.class);
    // The second pass finds the same views by id again, and only the method is named because the
    // fields were assigned above.
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "method 'onViewClicked'");
    view_headview_nomal_back = view;
    // Each listener calls the same onViewClicked; DebouncingOnClickListener drops a click that
    // comes before the previous one is handled, so a double tap on delete or edit yields one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.headview_nomal_edit, "method 'onViewClicked'");
    view_headview_nomal_edit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.select_part, "method 'onViewClicked'");
    view_select_part = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.moveTo, "method 'onViewClicked'");
    view_moveTo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.copyTo, "method 'onViewClicked'");
    view_copyTo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.modifyTime, "method 'onViewClicked'");
    view_modifyTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "method 'onViewClicked'");
    view_delete = view;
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
    ModifyMediaGroupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields means any later unbind fails at the check above.
    this.target = null;

    target.rootView = null;
    target.back = null;
    target.title = null;
    target.edit = null;
    target.etTitle = null;
    target.gridView = null;
    target.selectPart = null;
    target.time = null;
    target.modifyTime = null;
    target.moveTo = null;
    target.copyTo = null;
    target.delete = null;

    // The anonymous listeners capture target, so detaching them is what stops the views from
    // referencing the activity.
    view_headview_nomal_back.setOnClickListener(null);
    view_headview_nomal_back = null;

    view_headview_nomal_edit.setOnClickListener(null);
    view_headview_nomal_edit = null;

    view_select_part.setOnClickListener(null);
    view_select_part = null;

    view_moveTo.setOnClickListener(null);
    view_moveTo = null;

    view_copyTo.setOnClickListener(null);
    view_copyTo = null;

    view_modifyTime.setOnClickListener(null);
    view_modifyTime = null;

    view_delete.setOnClickListener(null);
    view_delete = null;
  }
}
