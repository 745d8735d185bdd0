/*
 * Binds a message screen's header, tab strip and pager to its layout. Taps on the header's back
 * and edit controls go to the activity's onViewClicked. The one-argument constructor needs the
 * content view to be set already, or the required lookups throw. The two-argument constructor does
 * the lookups and stores the clickable views, so unbind can detach their listeners after nulling
 * the activity's fields.
 */
package cn.bridaren.shuidi.ui.discover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;

/**
 * ButterKnife-style binding for MessageActivity: assigns its bound views and wires its click handlers.
 */
public class MessageActivity_ViewBinding implements Unbinder {
  private MessageActivity target;

  private View view_headview_nomal_back;
  private View view_headview_nomal_edit;

  @UiThread
  public MessageActivity_ViewBinding(MessageActivity target) {
    // The decor view covers the whole window, so ids anywhere in the activity's content are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageActivity_ViewBinding(final MessageActivity target, View source) {
    this.target = target;

    View view;
    target.back = Utils.findRequiredViewAsType(source, R.id.headview_nomal_back, "field 'back'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.headview_nomal_edit, "field 'edit'", TextView.class);
    target.mTb = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'mTb'", TabLayout.class);
    target.mVp = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mVp'", ViewPager.class);
    // The back image is both a field and a click source, so it is looked up again as a plain View
    // for the listener.
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "method 'onViewClicked'");
    view_headview_nomal_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.headview_nomal_edit, "method 'onViewClicked'");
    view_headview_nomal_edit = view;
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
    MessageActivity target = this.target;
    // Throws on a second call, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.edit = null;
    target.mTb = null;
    target.mVp = null;

    view_headview_nomal_back.setOnClickListener(null);
    view_headview_nomal_back = null;

    view_headview_nomal_edit.setOnClickListener(null);
    view_headview_nomal_edit = null;
  }
}
