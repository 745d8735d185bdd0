/*
 * Binds the music-list screen's ListView, header title and edit view, and bnSelectSdMusic into a
 * MusicListActivity. Clicks on the header edit and back views go to onViewClicked. unbind nulls
 * the four activity fields and detaches both listeners, and it must be called once only.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

public class MusicListActivity_ViewBinding implements Unbinder {
  private MusicListActivity target;

  private View headviewNomalEditView;
  private View headviewNomalBackView;

  @UiThread
  public MusicListActivity_ViewBinding(MusicListActivity target) {
    // The decor view serves as the root, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicListActivity_ViewBinding(final MusicListActivity target, View source) {
    this.target = target;

    View view;
    target.listMusics = Utils.findRequiredViewAsType(source, R.id.listMusics, "field 'listMusics'", ListView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    // The description names both the field and the handler; findRequiredView throws
    // IllegalStateException quoting it if headview_nomal_edit is missing.
    view = Utils.findRequiredView(source, R.id.headview_nomal_edit, "field 'edit' and method 'onViewClicked'");
    target.edit = Utils.castView(view, R.id.headview_nomal_edit, "field 'edit'", TextView.class);
    headviewNomalEditView = view;
    // The edit and back listeners share onViewClicked, which has to branch on the view it
    // receives. Rapid repeat clicks are dropped by the debouncing listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // bnSelectSdMusic gets no listener here, so any click handling for it must be set up by the
    // activity.
    target.bnSelectSdMusic = Utils.findRequiredViewAsType(source, R.id.bnSelectSdMusic, "field 'bnSelectSdMusic'", TextView.class);
    // The back view is bound for its click only and is kept solely in headviewNomalBackView.
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "method 'onViewClicked'");
    headviewNomalBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicListActivity target = this.target;
    // A null target means the bindings were already cleared, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listMusics = null;
    target.title = null;
    target.edit = null;
    target.bnSelectSdMusic = null;

    // Clearing the listeners removes their captured reference to the activity.
    headviewNomalEditView.setOnClickListener(null);
    headviewNomalEditView = null;
    headviewNomalBackView.setOnClickListener(null);
    headviewNomalBackView = null;
  }
}
