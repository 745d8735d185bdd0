/*
 * Connects HeightDetailActivity to its layout: each required view is found in source and cast into
 * the matching field, and back, edit, praise and send also get debounced listeners that route to
 * onViewClicked, where the view id selects the action. send is bound only for its click and is not
 * stored in a field. unbind must run once; it nulls the ten fields, then detaches and drops the
 * four listened views, and a second call throws.
 */
package cn.bridaren.shuidi.ui.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

/**
 * Binds the header, date, age, value, unit, praise, comment list and comment input views, and sends
 * back, edit, praise and send to onViewClicked.
 */
public class HeightDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses it as its already-cleared flag.
   */
  private HeightDetailActivity target;

  private View viewBack;

  private View viewEdit;

  private View viewPraise;

  /**
   * The send view has no field on the activity, so this reference is the only one unbind can use
   * to remove its listener.
   */
  private View viewSend;

  @UiThread
  public HeightDetailActivity_ViewBinding(HeightDetailActivity target) {
    // The decor view is the window's root, so any id in the activity's layout is found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HeightDetailActivity_ViewBinding(final HeightDetailActivity target, View source) {
    this.target = target;

    View view;
    // A missing id makes findRequiredView throw with the field and method named in the message,
    // rather than leaving a null field.
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.headview_nomal_back, "field 'back'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.headview_nomal_edit, "field 'edit' and method 'onViewClicked'");
    target.edit = Utils.castView(view, R.id.headview_nomal_edit, "field 'edit'", TextView.class);
    viewEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.calendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'calendar'", TextView.class);
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
    // The layout id type is bound to the field unit, which the activity uses for the unit label.
    target.unit = Utils.findRequiredViewAsType(source, R.id.type, "field 'unit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.praise, "field 'praise' and method 'onViewClicked'");
    target.praise = Utils.castView(view, R.id.praise, "field 'praise'", TextView.class);
    viewPraise = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.commentInput = Utils.findRequiredViewAsType(source, R.id.et_comment, "field 'commentInput'", EditText.class);
    // This lookup names only the method, since send is wired for clicks alone.
    view = Utils.findRequiredView(source, R.id.send, "method 'onViewClicked'");
    viewSend = view;
    // Debouncing drops a second tap that arrives before the first click has been handled, so a
    // quick double tap on send calls onViewClicked once.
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
    HeightDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields, so a repeat call stops at the check above.
    this.target = null;

    target.back = null;
    target.title = null;
    target.edit = null;
    target.calendar = null;
    target.age = null;
    target.value = null;
    target.unit = null;
    target.praise = null;
    target.recyclerView = null;
    target.commentInput = null;

    // The listeners capture target, so removing them keeps the views from holding the activity
    // after unbind.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewEdit.setOnClickListener(null);
    viewEdit = null;
    viewPraise.setOnClickListener(null);
    viewPraise = null;
    viewSend.setOnClickListener(null);
    viewSend = null;
  }
}
