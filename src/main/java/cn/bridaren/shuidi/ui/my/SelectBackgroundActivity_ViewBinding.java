/*
 * Connects SelectBackgroundActivity to its layout. It fills a title TextView and a GridView field,
 * and routes back-button clicks to onViewClicked. unbind clears both fields, detaches the
 * listener, and throws if it runs twice.
 */
package cn.bridaren.shuidi.ui.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;

/**
 * ButterKnife-style binding for SelectBackgroundActivity: assigns its bound views and wires its click handlers.
 */
public class SelectBackgroundActivity_ViewBinding implements Unbinder {
  private SelectBackgroundActivity target;

  private View view_headview_nomal_back;

  @UiThread
  public SelectBackgroundActivity_ViewBinding(SelectBackgroundActivity target) {
    // The decor view is the lookup root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectBackgroundActivity_ViewBinding(final SelectBackgroundActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    // The select_bg view must be a GridView, or findRequiredViewAsType throws; it is stored in the
    // field named recyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.select_bg, "field 'recyclerView'", GridView.class);
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "method 'onViewClicked'");
    view_headview_nomal_back = view;
    // This is the only click wired here; a debouncing listener drops rapid repeat taps.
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
    SelectBackgroundActivity target = this.target;
    // Guards against a second unbind after target was set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.recyclerView = null;

    view_headview_nomal_back.setOnClickListener(null);
    view_headview_nomal_back = null;
  }
}
