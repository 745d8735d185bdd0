/*
 * Binds the views of a GrowingAlbumFragment from an inflated root and later releases them. The
 * constructor finds each required view by id and casts it into the fragment's field. It also sends
 * clicks on the assort and calendar buttons to the fragment's onViewClicked through debouncing
 * listeners. unbind reverses this: it nulls the fields and detaches the two listeners.
 */
package cn.bridaren.shuidi.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

public class GrowingAlbumFragment_ViewBinding implements Unbinder {
  private GrowingAlbumFragment target;

  /**
   * Kept separately from target.assort so that unbind can still reach the view to remove its
   * listener after the fragment field has been cleared; viewCalendar serves the calendar button
   * the same way.
   */
  private View viewAssort;

  private View viewCalendar;

  public GrowingAlbumFragment_ViewBinding(final GrowingAlbumFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception when the id is absent from the layout, and the
    // description string names the field and method in that message.
    view = Utils.findRequiredView(source, R.id.assort, "field 'assort' and method 'onViewClicked'");
    target.assort = Utils.castView(view, R.id.assort, "field 'assort'", ImageButton.class);
    viewAssort = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", TextView.class);
    view = Utils.findRequiredView(source, R.id.calendar, "field 'calendar' and method 'onViewClicked'");
    target.calendar = Utils.castView(view, R.id.calendar, "field 'calendar'", ImageButton.class);
    viewCalendar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.recycleview = Utils.findRequiredViewAsType(source, R.id.recycleview, "field 'recycleview'", RecyclerView.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    target.rootBg = Utils.findRequiredViewAsType(source, R.id.rootBg, "field 'rootBg'", ImageView.class);
    target.rootColor = Utils.findRequiredViewAsType(source, R.id.rootColor, "field 'rootColor'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    GrowingAlbumFragment target = this.target;
    // Each binding can be released only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.assort = null;
    target.spinner = null;
    target.calendar = null;
    target.recycleview = null;
    target.swipeRefresh = null;
    target.rootBg = null;
    target.rootColor = null;

    viewAssort.setOnClickListener(null);
    viewAssort = null;
    viewCalendar.setOnClickListener(null);
    viewCalendar = null;
  }
}
