/*
 * Binds the views of a PhotoGroupBrowserActivity layout to that activity's fields, wires seven of
 * them to its single click handler, and undoes both in unbind. The constructor looks up each id
 * under the given source view, casts it to the field's declared type and stores it on the target.
 * The clickable views are also kept in fields of this class so their listeners can still be
 * removed after the target's fields are cleared. unbind must follow the constructor and may run
 * only once, since a second call finds target null and throws.
 */
package cn.bridaren.shuidi.ui.recordDetail;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

public class PhotoGroupBrowserActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind, so null here marks the binding as already
   * released.
   */
  private PhotoGroupBrowserActivity target;

  /**
   * Each of these fields holds a view that has a click listener, kept apart from the target's
   * fields so unbind can detach the listener after those fields are nulled.
   */
  private View backView;

  private View overviewView;

  private View praiseView;

  private View commentView;

  private View shareView;

  private View moreView;

  private View toCommentView;

  public PhotoGroupBrowserActivity_ViewBinding(final PhotoGroupBrowserActivity target,
      View source) {
    this.target = target;

    View view;
    // If the id is absent from source, findRequiredView throws with this description, so a layout
    // missing any bound view cannot be bound partly.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    // castView checks the found view against ImageView and throws if the layout declares another
    // type for this id.
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    // The debouncing wrapper drops rapid repeat clicks and passes on the clicked view, so the one
    // handler can tell the seven clickable views apart by their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Views with no click handler are looked up and cast in one call and are not kept in this
    // class.
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.overview, "field 'overview' and method 'onViewClicked'");
    target.overview = Utils.castView(view, R.id.overview, "field 'overview'", ImageView.class);
    overviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.praise, "field 'praise' and method 'onViewClicked'");
    target.praise = Utils.castView(view, R.id.praise, "field 'praise'", TextView.class);
    praiseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.comment, "field 'comment' and method 'onViewClicked'");
    target.comment = Utils.castView(view, R.id.comment, "field 'comment'", TextView.class);
    commentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'onViewClicked'");
    target.share = Utils.castView(view, R.id.share, "field 'share'", TextView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.more, "field 'more' and method 'onViewClicked'");
    target.more = Utils.castView(view, R.id.more, "field 'more'", ImageView.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.toComment, "field 'toComment' and method 'onViewClicked'");
    target.toComment = Utils.castView(view, R.id.toComment, "field 'toComment'", TextView.class);
    toCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.part1 = Utils.findRequiredViewAsType(source, R.id.part1, "field 'part1'", LinearLayout.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    PhotoGroupBrowserActivity target = this.target;
    // Reading target into a local and clearing the field before anything else makes any second
    // call throw here instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields stops the activity from referencing its views after unbind.
    target.back = null;
    target.age = null;
    target.time = null;
    target.overview = null;
    target.praise = null;
    target.comment = null;
    target.share = null;
    target.more = null;
    target.toComment = null;
    target.part1 = null;
    target.rootView = null;
    target.viewpager = null;

    // Each anonymous listener captures the target, so removing the listeners drops the views' path
    // back to the activity.
    backView.setOnClickListener(null);
    backView = null;
    overviewView.setOnClickListener(null);
    overviewView = null;
    praiseView.setOnClickListener(null);
    praiseView = null;
    commentView.setOnClickListener(null);
    commentView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    toCommentView.setOnClickListener(null);
    toCommentView = null;
  }
}
