/*
 * Connects VoiceDetailActivity to its layout. Five views (back, praise, comment, edit, play) are
 * both fields and click sources, and the other six are plain fields. Every click goes to the
 * activity's onViewClicked. Only the constructor that takes an explicit root view exists, so the
 * caller chooses where lookups start. unbind nulls all eleven fields, detaches the five listeners,
 * and can run only once.
 */
package cn.bridaren.shuidi.ui.recordDetail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

/**
 * Binds the views and click listeners of VoiceDetailActivity; unbind releases both.
 */
public class VoiceDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a repeated unbind is detected.
   */
  private VoiceDetailActivity target;

  /**
   * The five clickable views are kept here apart from the activity's fields, so unbind can reach
   * them after those fields are cleared.
   */
  private View backView;

  private View commentView;

  private View editView;

  private View playView;

  private View praiseView;

  public VoiceDetailActivity_ViewBinding(final VoiceDetailActivity target, View source) {
    this.target = target;

    View view;
    // A single lookup serves both the field and the listener. The error text names both, so a
    // missing id reports everything that depends on it.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    // castView checks that the found view is an ImageView before assigning it, and throws with the
    // field name if it is not.
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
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
    view = Utils.findRequiredView(source, R.id.edit, "field 'edit' and method 'onViewClicked'");
    target.edit = Utils.castView(view, R.id.edit, "field 'edit'", TextView.class);
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These six views are fields only, with no listener attached.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.timeLength = Utils.findRequiredViewAsType(source, R.id.time_length, "field 'timeLength'", TextView.class);
    target.createTime = Utils.findRequiredViewAsType(source, R.id.createTime, "field 'createTime'", TextView.class);
    target.creator = Utils.findRequiredViewAsType(source, R.id.creator, "field 'creator'", TextView.class);
    // play is wired last but follows the same find, cast and listen steps as the others above.
    view = Utils.findRequiredView(source, R.id.play, "field 'play' and method 'onViewClicked'");
    target.play = Utils.castView(view, R.id.play, "field 'play'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    VoiceDetailActivity target = this.target;
    // Throws on a second call, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all eleven injected fields so the activity no longer holds its views.
    target.back = null;
    target.praise = null;
    target.comment = null;
    target.edit = null;
    target.title = null;
    target.rootView = null;
    target.recyclerView = null;
    target.timeLength = null;
    target.createTime = null;
    target.creator = null;
    target.play = null;

    // Each listener captures the target, so removing it breaks the view's link back to the
    // activity.
    backView.setOnClickListener(null);
    backView = null;
    commentView.setOnClickListener(null);
    commentView = null;
    editView.setOnClickListener(null);
    editView = null;
    playView.setOnClickListener(null);
    playView = null;
    praiseView.setOnClickListener(null);
    praiseView = null;
  }
}
