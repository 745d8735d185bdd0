/*
 * Binds the full-screen picture activity's pager, back view, two frames and two labels to its
 * fields, and routes clicks on the pager and the back view to its onViewClicked. The constructor
 * runs against a source view that already holds the layout. unbind then nulls those fields,
 * detaches both listeners, and throws if it is called a second time.
 */
package cn.bridaren.shuidi.ui.recordDetail;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

public class PictureGroupDetailFullScreenActivty_ViewBinding implements Unbinder {
  private PictureGroupDetailFullScreenActivty target;

  /**
   * Kept so unbind can still detach this listener after target.viewpager has been nulled.
   */
  private View viewpagerView;

  private View backView;

  public PictureGroupDetailFullScreenActivty_ViewBinding(final PictureGroupDetailFullScreenActivty target,
      View source) {
    this.target = target;

    View view;
    // A missing id throws with this description, and castView throws if the view found is not a
    // ViewPager.
    view = Utils.findRequiredView(source, R.id.viewpager, "field 'viewpager' and method 'onViewClicked'");
    target.viewpager = Utils.castView(view, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    viewpagerView = view;
    // Both listeners call onViewClicked; the debouncing wrapper drops rapid repeat clicks and
    // passes on the clicked view so the handler can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // These four views get no listener, so they are looked up and cast in one call.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", FrameLayout.class);
    target.topFl = Utils.findRequiredViewAsType(source, R.id.topFl, "field 'topFl'", FrameLayout.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", TextView.class);
  }

  @Override
  public void unbind() {
    PictureGroupDetailFullScreenActivty target = this.target;
    // Clearing target before touching the fields makes any second call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpager = null;
    target.back = null;
    target.rootView = null;
    target.topFl = null;
    target.time = null;
    target.count = null;

    // Detaching the listeners drops the reference to the activity that each anonymous listener
    // captures.
    viewpagerView.setOnClickListener(null);
    viewpagerView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
