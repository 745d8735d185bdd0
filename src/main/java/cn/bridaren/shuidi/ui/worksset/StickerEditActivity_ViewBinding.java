/*
 * Connects a StickerEditActivity to its layout. The constructor finds each required view by id,
 * casts it to its field's type and stores it on the activity. Clicks on the back button, the save
 * button and the vgWantImg group are routed to the activity's onViewClick. unbind reverses all of
 * this and may be called only once.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.widget.FixedWHRatioFrameLayout;
import cn.bridaren.shuidi.widget.SDImageView;
import cn.bridaren.shuidi.widget.ViewStickerEdit;

/**
 * Keeps the target and the three clickable views so that unbind can detach their listeners.
 */
public class StickerEditActivity_ViewBinding implements Unbinder {
  private StickerEditActivity target;

  private View backView;

  private View saveToTextView;

  private View vgWantImgView;

  @UiThread
  public StickerEditActivity_ViewBinding(StickerEditActivity target) {
    // Uses the window's decor view as the root, so ids are looked up across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StickerEditActivity_ViewBinding(final StickerEditActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field and method in the error raised when the id is missing from
    // the layout.
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "field 'back' and method 'onViewClick'");
    target.back = Utils.castView(view, R.id.headview_nomal_back, "field 'back'", ImageView.class);
    backView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession before
    // forwarding to onViewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    target.stickerBackGroundImage = Utils.findRequiredViewAsType(source, R.id.stickerBackGroundImage, "field 'stickerBackGroundImage'", SDImageView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.templateContainer, "field 'container'", FixedWHRatioFrameLayout.class);
    target.stickerFrameLayout = Utils.findRequiredViewAsType(source, R.id.stickerFrameLayout, "field 'stickerFrameLayout'", FrameLayout.class);
    target.stickerTemplateImage = Utils.findRequiredViewAsType(source, R.id.imgTemplate, "field 'stickerTemplateImage'", SDImageView.class);
    // Follows the same pattern as back: the view is kept in saveToTextView so unbind can clear its
    // listener.
    view = Utils.findRequiredView(source, R.id.saveToText, "field 'saveToFL' and method 'onViewClick'");
    target.saveToFL = Utils.castView(view, R.id.saveToText, "field 'saveToFL'", Button.class);
    saveToTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.viewStickerEdit = Utils.findRequiredViewAsType(source, R.id.viewStickerEdit, "field 'viewStickerEdit'", ViewStickerEdit.class);
    view = Utils.findRequiredView(source, R.id.vgWantImg, "field 'vgWantImg' and method 'onViewClick'");
    target.vgWantImg = Utils.castView(view, R.id.vgWantImg, "field 'vgWantImg'", LinearLayout.class);
    vgWantImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerEditActivity target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields and removing the listeners stops this binding and the views from holding
    // references to each other after unbinding.
    target.back = null;
    target.title = null;
    target.stickerBackGroundImage = null;
    target.container = null;
    target.stickerFrameLayout = null;
    target.stickerTemplateImage = null;
    target.saveToFL = null;
    target.viewStickerEdit = null;
    target.vgWantImg = null;

    backView.setOnClickListener(null);
    backView = null;
    saveToTextView.setOnClickListener(null);
    saveToTextView = null;
    vgWantImgView.setOnClickListener(null);
    vgWantImgView = null;
  }
}
