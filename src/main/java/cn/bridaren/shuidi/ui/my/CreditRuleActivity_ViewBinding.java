/*
 * Binds CreditRuleActivity's views. The constructor looks up title and credit by id, failing if
 * either is absent, and routes back clicks to onViewClicked. unbind clears those fields and the
 * click listener and may run only once.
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

public class CreditRuleActivity_ViewBinding implements Unbinder {
  private CreditRuleActivity target;

  private View backView;

  @UiThread
  public CreditRuleActivity_ViewBinding(CreditRuleActivity target) {
    // Uses the window's decor view as the root for the id lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreditRuleActivity_ViewBinding(final CreditRuleActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    target.credit = Utils.findRequiredViewAsType(source, R.id.text_view_credit, "field 'credit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "method 'onViewClicked'");
    backView = view;
    // The debouncing listener ignores taps that arrive before the previous one has been handled,
    // so rapid taps call onViewClicked once.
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
    CreditRuleActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.credit = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
