/*
 * Connects MySettingActivity to its inflated layout. The constructor stores six TextViews in the
 * activity's fields, then finds six clickable views and sends each click to the activity's single
 * onViewClicked method. Each clickable view is also kept in a private field, so unbind can later
 * detach its listener. Views are looked up by resource id under a root view, and every lookup must
 * succeed. unbind reverses everything once; a second call throws.
 */
package cn.bridaren.shuidi.ui.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;

/**
 * ButterKnife-style binding for MySettingActivity: assigns its bound views and wires its click handlers.
 */
public class MySettingActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; a null value is how unbind knows the bindings were already
   * cleared.
   */
  private MySettingActivity target;

  /**
   * These six views are kept only so unbind can remove their listeners. All six report to the same
   * onViewClicked, which receives the clicked view and so can branch on its id.
   */
  private View view_background;
  private View view_headview_nomal_back;
  private View view_clear_cache;
  private View view_log_out;
  private View view_weight_unit;
  private View view_height_unit;

  @UiThread
  public MySettingActivity_ViewBinding(MySettingActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set
    // when this runs, or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MySettingActivity_ViewBinding(final MySettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    target.cacheSize = Utils.findRequiredViewAsType(source, R.id.cache_size, "field 'cacheSize'", TextView.class);
    target.bgName = Utils.findRequiredViewAsType(source, R.id.background_name, "field 'bgName'", TextView.class);
    target.weightTv = Utils.findRequiredViewAsType(source, R.id.tv_weight_unit, "field 'weightTv'", TextView.class);
    target.heightTv = Utils.findRequiredViewAsType(source, R.id.tv_height_unit, "field 'heightTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.background, "method 'onViewClicked'");
    view_background = view;
    // ButterKnife's debouncing listener suppresses rapid repeat clicks, so a double tap does not
    // run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "method 'onViewClicked'");
    view_headview_nomal_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_cache, "method 'onViewClicked'");
    view_clear_cache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.log_out, "method 'onViewClicked'");
    view_log_out = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.weight_unit, "method 'onViewClicked'");
    view_weight_unit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.height_unit, "method 'onViewClicked'");
    view_height_unit = view;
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
    MySettingActivity target = this.target;
    // Reads the target and clears it before any other step, so a repeated unbind fails at this
    // check rather than on the view fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the injected fields stops the activity from holding views after it is torn down.
    target.title = null;
    target.version = null;
    target.cacheSize = null;
    target.bgName = null;
    target.weightTv = null;
    target.heightTv = null;

    // Each anonymous listener captures the target, so it is detached before the view reference is
    // dropped.
    view_background.setOnClickListener(null);
    view_background = null;

    view_headview_nomal_back.setOnClickListener(null);
    view_headview_nomal_back = null;

    view_clear_cache.setOnClickListener(null);
    view_clear_cache = null;

    view_log_out.setOnClickListener(null);
    view_log_out = null;

    view_weight_unit.setOnClickListener(null);
    view_weight_unit = null;

    view_height_unit.setOnClickListener(null);
    view_height_unit = null;
  }
}
