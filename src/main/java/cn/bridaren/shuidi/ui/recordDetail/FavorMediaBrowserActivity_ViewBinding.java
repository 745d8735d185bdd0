/*
 * Connects FavorMediaBrowserActivity's fields to the views of its layout and routes taps on seven
 * of them to the single method onViewClicked, which therefore has to tell the views apart by id.
 * Each clickable view is also kept in its own field here so unbind can remove its listener; the
 * other views (age, time, part1, rootView, viewpager) are only assigned. unbind nulls every bound
 * field and listener, and a second call throws IllegalStateException because target is already
 * null.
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

public class FavorMediaBrowserActivity_ViewBinding implements Unbinder {
  private FavorMediaBrowserActivity target;

  /**
   * Holds the back view after binding only so unbind can clear its click listener; the same holds
   * for the other six View fields below.
   */
  private View backView;

  private View commentView;

  private View toCommentView;

  private View moreView;

  private View overviewView;

  private View praiseView;

  private View shareView;

  public FavorMediaBrowserActivity_ViewBinding(final FavorMediaBrowserActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the view is missing, so a layout lacking any of these ids
    // fails during construction instead of leaving a field null.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    // DebouncingOnClickListener ignores clicks that arrive while a previous click is still being
    // let through, so a fast double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.overview, "field 'overview' and method 'onViewClicked'");
    target.overview = Utils.castView(view, R.id.overview, "field 'overview'", ImageView.class);
    overviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.praise, "field 'praise' and method 'onViewClicked'");
    target.praise = Utils.castView(view, R.id.praise, "field 'praise'", TextView.class);
    praiseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.comment, "field 'comment' and method 'onViewClicked'");
    target.comment = Utils.castView(view, R.id.comment, "field 'comment'", TextView.class);
    commentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'onViewClicked'");
    target.share = Utils.castView(view, R.id.share, "field 'share'", TextView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.more, "field 'more' and method 'onViewClicked'");
    target.more = Utils.castView(view, R.id.more, "field 'more'", ImageView.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toComment, "field 'toComment' and method 'onViewClicked'");
    target.toComment = Utils.castView(view, R.id.toComment, "field 'toComment'", TextView.class);
    toCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These three containers take no listeners, so they have no matching View field and unbind
    // only nulls them.
    target.part1 = Utils.findRequiredViewAsType(source, R.id.part1, "field 'part1'", LinearLayout.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    FavorMediaBrowserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so any later unbind call fails the null check above.
    this.target = null;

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
