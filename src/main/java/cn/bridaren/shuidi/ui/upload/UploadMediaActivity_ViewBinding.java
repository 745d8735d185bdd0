/*
 * Connects UploadMediaActivity to its layout. Eight views go into the activity's fields, and three
 * of them (cancel, selectAll, upload) also send clicks to onViewClicked. The three clickable views
 * share one listener instance. unbind nulls the fields, detaches that listener from all three
 * views, and can run only once.
 */
package cn.bridaren.shuidi.ui.upload;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;

/**
 * ButterKnife-style binding for UploadMediaActivity: assigns its bound views and wires its click handlers.
 */
public class UploadMediaActivity_ViewBinding implements Unbinder {
  private UploadMediaActivity target;

  /**
   * These three fields keep the clickable views so unbind can remove the shared listener from each
   * of them.
   */
  private View viewCancel;

  private View viewSelectAll;

  private View viewUpload;

  @UiThread
  public UploadMediaActivity_ViewBinding(UploadMediaActivity target) {
    // The decor view is the lookup root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UploadMediaActivity_ViewBinding(final UploadMediaActivity target, View source) {
    this.target = target;

    View view;
    // A single listener serves all three clickable views. onViewClicked gets the clicked view and
    // can tell them apart by its id.
    DebouncingOnClickListener click = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    };
    // One lookup feeds both the cancel field and the listener. castView throws if the view is not
    // a TextView.
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onViewClicked'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    viewCancel = view;
    view.setOnClickListener(click);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.select_all, "field 'selectAll' and method 'onViewClicked'");
    // selectAll is a LinearLayout, so the whole row is the click target, not just its image.
    target.selectAll = Utils.castView(view, R.id.select_all, "field 'selectAll'", LinearLayout.class);
    viewSelectAll = view;
    view.setOnClickListener(click);
    target.selectAllImage = Utils.findRequiredViewAsType(source, R.id.select_all_image, "field 'selectAllImage'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.upload, "field 'upload' and method 'onViewClicked'");
    // upload must be a Button, or castView throws.
    target.upload = Utils.castView(view, R.id.upload, "field 'upload'", Button.class);
    viewUpload = view;
    view.setOnClickListener(click);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadMediaActivity target = this.target;
    // Throws on a second call, since target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancel = null;
    target.spinner = null;
    target.rootView = null;
    target.selectAll = null;
    target.selectAllImage = null;
    target.scrollView = null;
    target.upload = null;
    target.title = null;

    // The shared listener holds the target, so it is removed from each of the three views.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewUpload.setOnClickListener(null);
    viewUpload = null;
  }
}
