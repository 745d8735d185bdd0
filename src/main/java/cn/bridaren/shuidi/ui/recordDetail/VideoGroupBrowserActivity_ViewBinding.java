/*
 * Binds twelve views of a video-group browser layout into VideoGroupBrowserActivity's fields and
 * routes clicks on seven of them (back, overview, praise, comment, share, more, toComment) to one
 * onViewClicked method. The constructor looks up each id inside source and casts it to the field's
 * declared type: ImageView, TextView, LinearLayout or ViewPager. It also keeps the clickable views
 * in private fields. unbind nulls the target and its fields, then uses those saved views to remove
 * the listeners, and it throws if called a second time.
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

public class VideoGroupBrowserActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; unbind checks this to refuse a second call.
   */
  private VideoGroupBrowserActivity target;

  /**
   * Each saved view backs one listener, so unbind can detach it after the target's fields are
   * cleared.
   */
  private View viewBack;

  private View viewOverview;

  private View viewPraise;

  private View viewComment;

  private View viewShare;

  private View viewMore;

  private View viewToComment;

  public VideoGroupBrowserActivity_ViewBinding(final VideoGroupBrowserActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type fails here, and the quoted text names the field in
    // the error.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    viewBack = view;
    // Debounced: a click that arrives before the main thread re-enables the listener after an
    // accepted one is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener calls the same handler, so the activity must branch on v to know which of
        // the seven views was tapped.
        target.onViewClicked(v);
      }
    });
    // age and time get no listener, so they need no saved view.
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.overview, "field 'overview' and method 'onViewClicked'");
    target.overview = Utils.castView(view, R.id.overview, "field 'overview'", ImageView.class);
    viewOverview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.praise, "field 'praise' and method 'onViewClicked'");
    target.praise = Utils.castView(view, R.id.praise, "field 'praise'", TextView.class);
    viewPraise = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.comment, "field 'comment' and method 'onViewClicked'");
    target.comment = Utils.castView(view, R.id.comment, "field 'comment'", TextView.class);
    viewComment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'onViewClicked'");
    target.share = Utils.castView(view, R.id.share, "field 'share'", TextView.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // more is cast to ImageView while share above is a TextView; changing a widget's type in the
    // layout without changing the field breaks the cast at bind time.
    view = Utils.findRequiredView(source, R.id.more, "field 'more' and method 'onViewClicked'");
    target.more = Utils.castView(view, R.id.more, "field 'more'", ImageView.class);
    viewMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toComment, "field 'toComment' and method 'onViewClicked'");
    target.toComment = Utils.castView(view, R.id.toComment, "field 'toComment'", TextView.class);
    viewToComment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // part1, rootView and viewpager are bound without listeners and are not saved.
    target.part1 = Utils.findRequiredViewAsType(source, R.id.part1, "field 'part1'", LinearLayout.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    VideoGroupBrowserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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

    // Listeners are removed through the saved views because the target's fields were already
    // nulled above; each saved view is then dropped as well.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewOverview.setOnClickListener(null);
    viewOverview = null;
    viewPraise.setOnClickListener(null);
    viewPraise = null;
    viewComment.setOnClickListener(null);
    viewComment = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewMore.setOnClickListener(null);
    viewMore = null;
    viewToComment.setOnClickListener(null);
    viewToComment = null;
  }
}
