/*
 * Binds the image-operation screen's two buttons and two image views into an
 * ImageOperationActivity. Clicks on backBn and finishBn both go to onViewClick. The two image
 * views are bound for access only. unbind clears the four activity fields, detaches both
 * listeners, and throws if it is called again.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

public class ImageOperationActivity_ViewBinding implements Unbinder {
  private ImageOperationActivity target;

  private View backBnView;
  private View finishBnView;

  @UiThread
  public ImageOperationActivity_ViewBinding(ImageOperationActivity target) {
    // Looks up views under the window's decor view, so the activity's layout must already be in
    // place.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageOperationActivity_ViewBinding(final ImageOperationActivity target, View source) {
    this.target = target;

    View view;
    // castView throws IllegalStateException if backBn is not an ImageView. The view is kept in
    // backBnView so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.backBn, "field 'backBn' and method 'onViewClick'");
    target.backBn = Utils.castView(view, R.id.backBn, "field 'backBn'", ImageView.class);
    backBnView = view;
    // Both listeners share onViewClick, which must branch on the clicked view. Debouncing ignores
    // a second click until the main thread re-enables listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.finishBn, "field 'finishBn' and method 'onViewClick'");
    target.finishBn = Utils.castView(view, R.id.finishBn, "field 'finishBn'", TextView.class);
    finishBnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // mImageView and imgBrowser get no listener, so unbind only nulls them.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView_content, "field 'mImageView'", ImageView.class);
    target.imgBrowser = Utils.findRequiredViewAsType(source, R.id.imgBrowser, "field 'imgBrowser'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageOperationActivity target = this.target;
    // Clearing target first makes any later unbind throw instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBn = null;
    target.finishBn = null;
    target.mImageView = null;
    target.imgBrowser = null;

    // Detaching the listeners releases their captured reference to the activity.
    backBnView.setOnClickListener(null);
    backBnView = null;
    finishBnView.setOnClickListener(null);
    finishBnView = null;
  }
}
