/*
 * Looks up StartActivity's pager, circle indicator, skip text, guide page and splash layout in the
 * given view tree and stores them in the activity's fields, then routes taps on the skip view to
 * onViewClicked. Every lookup is required, so construction must follow inflation of a layout that
 * holds all five ids; unbind clears the fields and the listener and may run only once.
 */
package cn.bridaren.shuidi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.widget.CircleIndicator;

/**
 * ButterKnife-style binding for StartActivity: assigns its bound views and wires its click handlers.
 */
public class StartActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the binding as cleared.
   */
  private StartActivity target;

  /**
   * Kept so unbind can detach the listener from the same view it was attached to.
   */
  private View view_skip;

  @UiThread
  public StartActivity_ViewBinding(StartActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StartActivity_ViewBinding(final StartActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws if the id is absent or the view is not of the given
    // class; the quoted text names the field in that error.
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
    target.skip = Utils.findRequiredViewAsType(source, R.id.skip, "field 'skip'", TextView.class);
    target.guidePage = Utils.findRequiredViewAsType(source, R.id.guide_page, "field 'guidePage'", RelativeLayout.class);
    target.layoutSplash = Utils.findRequiredViewAsType(source, R.id.layout_splash, "field 'layoutSplash'", LinearLayout.class);
    // Same view as target.skip, looked up again as a plain View only to attach the listener.
    view = Utils.findRequiredView(source, R.id.skip, "method 'onViewClicked'");
    view_skip = view;
    // DebouncingOnClickListener ignores further taps until the main thread has handled the current
    // one, so a quick double tap runs onViewClicked once.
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
    StartActivity target = this.target;
    // A second unbind fails here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpager = null;
    target.indicator = null;
    target.skip = null;
    target.guidePage = null;
    target.layoutSplash = null;

    // Removing the listener drops the view's hold, through the anonymous listener, on the
    // activity.
    view_skip.setOnClickListener(null);
    view_skip = null;
  }
}
