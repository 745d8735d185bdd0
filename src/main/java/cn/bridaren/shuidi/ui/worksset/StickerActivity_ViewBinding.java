/*
 * Binds StickerActivity's header icon, title texts and three recycler views from a root view, and
 * routes clicks on the back icon and on tv_all to target.onViewClicked through debouncing
 * listeners. The one-argument constructor uses the window's decor view as the root. unbind clears
 * the fields and detaches the listeners once, and a second call throws.
 */
package cn.bridaren.shuidi.ui.worksset;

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
 * ButterKnife-style binding for StickerActivity: assigns its bound views and wires its click handlers.
 */
public class StickerActivity_ViewBinding implements Unbinder {
  private StickerActivity target;

  /**
   * The two clickable views are kept here so that unbind can remove their listeners.
   */
  private View view_headview_nomal_back;
  private View view_tv_all;

  @UiThread
  public StickerActivity_ViewBinding(StickerActivity target) {
    // Searching the decor view requires that the activity's content view is already set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StickerActivity_ViewBinding(final StickerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or has another view type, and the string
    // names the field in that error.
    target.back = Utils.findRequiredViewAsType(source, R.id.headview_nomal_back, "field 'back'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.myRecyclerView = Utils.findRequiredViewAsType(source, R.id.my_recyclerview, "field 'myRecyclerView'", RecyclerView.class);
    target.recommendRecyclerView = Utils.findRequiredViewAsType(source, R.id.recommend_recyclerview, "field 'recommendRecyclerView'", RecyclerView.class);
    target.otherRecyclerView = Utils.findRequiredViewAsType(source, R.id.other_recyclerview, "field 'otherRecyclerView'", RecyclerView.class);
    // The back icon is looked up a second time as a plain View only to attach the click handler;
    // it is the same view as target.back.
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "method 'onViewClicked'");
    view_headview_nomal_back = view;
    // DebouncingOnClickListener drops taps that repeat before the previous click has been handled,
    // so a double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_all, "method 'onViewClicked'");
    view_tv_all = view;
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
    StickerActivity target = this.target;
    // Clearing this.target right after the check makes any later unbind call fail here instead of
    // touching stale views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.tvTitle = null;
    target.myRecyclerView = null;
    target.recommendRecyclerView = null;
    target.otherRecyclerView = null;

    // Detaching the listeners drops their references to the binding and its target activity.
    view_headview_nomal_back.setOnClickListener(null);
    view_headview_nomal_back = null;

    view_tv_all.setOnClickListener(null);
    view_tv_all = null;
  }
}
