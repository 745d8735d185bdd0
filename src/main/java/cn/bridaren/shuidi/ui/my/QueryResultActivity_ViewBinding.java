/*
 * Connects QueryResultActivity to its layout. It fills three view fields and routes clicks on the
 * back view and the add button to onViewClicked. unbind clears the fields and detaches both
 * listeners, and throws if it is called a second time.
 */
package cn.bridaren.shuidi.ui.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;

/**
 * ButterKnife-style binding for QueryResultActivity: assigns its bound views and wires its click handlers.
 */
public class QueryResultActivity_ViewBinding implements Unbinder {
  private QueryResultActivity target;

  private View view_headview_nomal_back;
  private View view_btn_add;

  @UiThread
  public QueryResultActivity_ViewBinding(QueryResultActivity target) {
    // Searches under the decor view, so the activity's content view must already be inflated.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QueryResultActivity_ViewBinding(final QueryResultActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text_view_result_name, "field 'textView'", TextView.class);
    // btn_add is looked up twice, here as the typed btnAdd field and again below as a click
    // source. Both lookups return the same view.
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btnAdd'", Button.class);
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "method 'onViewClicked'");
    view_headview_nomal_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Kept in its own field so unbind can clear the listener even after target.btnAdd has been set
    // to null.
    view = Utils.findRequiredView(source, R.id.btn_add, "method 'onViewClicked'");
    view_btn_add = view;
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
    QueryResultActivity target = this.target;
    // A second unbind throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.textView = null;
    target.btnAdd = null;

    view_headview_nomal_back.setOnClickListener(null);
    view_headview_nomal_back = null;

    view_btn_add.setOnClickListener(null);
    view_btn_add = null;
  }
}
