/*
 * Connects the discover fragment to its layout. The header's back image and title and three entry
 * rows are looked up in the source view and stored in the fragment's fields. Taps on each entry
 * row go to the fragment's onViewClicked. The binding keeps its own references to the three rows,
 * so unbind can detach their listeners after it clears the fragment's fields; unbind may run only
 * once.
 */
package cn.bridaren.shuidi.ui.discover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;

/**
 * ButterKnife-style binding for DiscoverFragment: assigns its bound views and wires its click handlers.
 */
public class DiscoverFragment_ViewBinding implements Unbinder {
  private DiscoverFragment target;

  /**
   * Kept only so that unbind can remove the click listener set on this row, since the fragment's
   * own toBBS field is nulled before that step.
   */
  private View view_toBBS;
  private View view_toMessage;
  private View view_toShop;

  @UiThread
  public DiscoverFragment_ViewBinding(final DiscoverFragment target, View source) {
    this.target = target;

    View view;
    target.back = Utils.findRequiredViewAsType(source, R.id.headview_nomal_back, "field 'back'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    target.toBBS = Utils.findRequiredViewAsType(source, R.id.toBBS, "field 'toBBS'", LinearLayout.class);
    target.toMessage = Utils.findRequiredViewAsType(source, R.id.toMessage, "field 'toMessage'", LinearLayout.class);
    target.toShop = Utils.findRequiredViewAsType(source, R.id.toShop, "field 'toShop'", LinearLayout.class);
    // The same id is looked up a second time as a plain View for the click wiring, apart from the
    // typed field lookup above.
    view = Utils.findRequiredView(source, R.id.toBBS, "method 'onViewClicked'");
    view_toBBS = view;
    // ButterKnife's debouncing listener ignores a tap that comes right after an accepted one, so a
    // quick double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toMessage, "method 'onViewClicked'");
    view_toMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toShop, "method 'onViewClicked'");
    view_toShop = view;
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
    DiscoverFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.toBBS = null;
    target.toMessage = null;
    target.toShop = null;

    view_toBBS.setOnClickListener(null);
    view_toBBS = null;

    view_toMessage.setOnClickListener(null);
    view_toMessage = null;

    view_toShop.setOnClickListener(null);
    view_toShop = null;
  }
}
