/*
 * Binds the sticker-list screen's title and RecyclerView into an AlbumStickerListActivity and
 * sends clicks on the header back view to its onViewClicked. unbind reverses the binding and may
 * run only once.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

public class AlbumStickerListActivity_ViewBinding implements Unbinder {
  private AlbumStickerListActivity target;

  private View headviewNomalBackView;

  @UiThread
  public AlbumStickerListActivity_ViewBinding(AlbumStickerListActivity target) {
    // The decor view is the lookup root, so call this only after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlbumStickerListActivity_ViewBinding(final AlbumStickerListActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    target.myRecyclerView = Utils.findRequiredViewAsType(source, R.id.my_recyclerview, "field 'myRecyclerView'", RecyclerView.class);
    // The back view has no activity field; the private reference exists so unbind can detach its
    // listener.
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
    AlbumStickerListActivity target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.myRecyclerView = null;

    // Removing the listener drops the captured reference to the activity.
    headviewNomalBackView.setOnClickListener(null);
    headviewNomalBackView = null;
  }
}
