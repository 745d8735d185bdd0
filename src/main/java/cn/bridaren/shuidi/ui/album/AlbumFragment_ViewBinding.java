/*
 * Connects AlbumFragment to the view tree passed as source: seven required views go into the
 * fragment's fields, and the title, assort and calendar header views also get debounced click
 * listeners that all call onViewClicked, which tells them apart by view id. The header title view
 * is stored in the spinner field. unbind clears the seven fields and detaches the three listeners,
 * and it throws if called twice.
 */
package cn.bridaren.shuidi.ui.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;

/**
 * ButterKnife-style binding for AlbumFragment: assigns its bound views and wires its click handlers.
 */
public class AlbumFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null here means the bindings are gone.
   */
  private AlbumFragment target;

  /**
   * These three views are looked up a second time for their click listeners and are kept so unbind
   * can remove those listeners.
   */
  private View view_headview_media_title;
  private View view_headview_media_assort;
  private View view_headview_media_calendar;

  @UiThread
  public AlbumFragment_ViewBinding(final AlbumFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.headview_media_title, "field 'spinner'", TextView.class);
    target.assort = Utils.findRequiredViewAsType(source, R.id.headview_media_assort, "field 'assort'", ImageView.class);
    target.calendar = Utils.findRequiredViewAsType(source, R.id.headview_media_calendar, "field 'calendar'", ImageView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", FrameLayout.class);
    target.rootImage = Utils.findRequiredViewAsType(source, R.id.root_image, "field 'rootImage'", ImageView.class);
    // This is the same view already bound to spinner; looking it up again by id returns that view,
    // and the description names only the method for error messages.
    view = Utils.findRequiredView(source, R.id.headview_media_title, "method 'onViewClicked'");
    view_headview_media_title = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.headview_media_assort, "method 'onViewClicked'");
    view_headview_media_assort = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.headview_media_calendar, "method 'onViewClicked'");
    view_headview_media_calendar = view;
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
    AlbumFragment target = this.target;
    // A second unbind throws here rather than dereferencing the click views that were nulled
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.refreshLayout = null;
    target.spinner = null;
    target.assort = null;
    target.calendar = null;
    target.rootLayout = null;
    target.rootImage = null;

    // The anonymous listeners capture target, so removing them stops the views from holding a
    // reference to the fragment.
    view_headview_media_title.setOnClickListener(null);
    view_headview_media_title = null;

    view_headview_media_assort.setOnClickListener(null);
    view_headview_media_assort = null;

    view_headview_media_calendar.setOnClickListener(null);
    view_headview_media_calendar = null;
  }
}
