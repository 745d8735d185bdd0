/*
 * Fills the fragment's list and pull-to-refresh fields from its inflated view, and clears them
 * again later. The constructor looks both views up by id and fails if either one is missing or of
 * the wrong type. unbind nulls both fields and can run only once per binding.
 */
package cn.bridaren.shuidi.ui.discover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;

/**
 * ButterKnife-style binding for AblumMessageFragment: assigns its bound views.
 */
public class AblumMessageFragment_ViewBinding implements Unbinder {
  private AblumMessageFragment target;

  @UiThread
  public AblumMessageFragment_ViewBinding(final AblumMessageFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AblumMessageFragment target = this.target;
    // A second unbind throws here, because the first call nulls target just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
