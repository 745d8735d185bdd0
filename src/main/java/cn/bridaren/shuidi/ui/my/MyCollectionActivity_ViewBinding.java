/*
 * Connects MyCollectionActivity to its layout. The constructor stores the header views and the
 * recycler view in the activity's fields and sends clicks on the header's back and edit views to
 * onViewClicked. unbind reverses both and throws if the bindings were already cleared.
 */
package cn.bridaren.shuidi.ui.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;

/**
 * ButterKnife-style binding for MyCollectionActivity: assigns its bound views and wires its click handlers.
 */
public class MyCollectionActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null here marks a binding already undone.
   */
  private MyCollectionActivity target;

  /**
   * Kept apart from the activity's back and edit fields so unbind can still detach the listeners
   * after nulling those fields.
   */
  private View view_headview_nomal_back;
  private View view_headview_nomal_edit;

  @UiThread
  public MyCollectionActivity_ViewBinding(MyCollectionActivity target) {
    // For an activity, the search starts at the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyCollectionActivity_ViewBinding(final MyCollectionActivity target, View source) {
    this.target = target;

    View view;
    // back and edit are bound both as fields here and as click sources below. They are the same
    // two views.
    target.back = Utils.findRequiredViewAsType(source, R.id.headview_nomal_back, "field 'back'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.headview_nomal_edit, "field 'edit'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "method 'onViewClicked'");
    view_headview_nomal_back = view;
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
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCollectionActivity target = this.target;
    // A second unbind throws instead of running against nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.edit = null;
    target.recyclerView = null;

    // Clearing the listeners lets go of the captured activity.
    view_headview_nomal_back.setOnClickListener(null);
    view_headview_nomal_back = null;

    view_headview_nomal_edit.setOnClickListener(null);
    view_headview_nomal_edit = null;
  }
}
