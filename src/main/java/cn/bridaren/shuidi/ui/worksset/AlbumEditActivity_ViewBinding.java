/*
 * Binds the album-editing screen's views into fields of an AlbumEditActivity and sends clicks on
 * eight of them to the activity's single onViewClicked handler. The constructor looks up each view
 * by resource id under one root view and stores it in the activity. For each clickable view it
 * also keeps a private reference here and attaches a listener. unbind later uses those private
 * references to detach the listeners, and it nulls every activity field it set. Construct this
 * once, after the layout exists, and call unbind exactly once, because a second call throws.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.widget.viewpager.LoadingView;
import cn.bridaren.shuidi.widget.PlayerNonFullscreenFrameLayout;
import cn.bridaren.shuidi.widget.SDImageView;
import cn.bridaren.shuidi.widget.ViewMomentContainer;

public class AlbumEditActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; unbind checks this field to detect a repeated call.
   */
  private AlbumEditActivity target;

  /**
   * Clickable views are kept only so that unbind can remove their listeners. headviewNomalBackView
   * and playFramelayoutClickView have no activity field, so these fields are the only references
   * to those two views.
   */
  private View headviewNomalEditView;
  private View rbOneView;
  private View rbThreeView;
  private View bnAddPhotoView;
  private View flChangeMusicView;
  private View flChangeCoverView;
  private View headviewNomalBackView;
  private View playFramelayoutClickView;

  @UiThread
  public AlbumEditActivity_ViewBinding(AlbumEditActivity target) {
    // Uses the window's decor view as the lookup root. The activity's content view must already be
    // set, or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlbumEditActivity_ViewBinding(final AlbumEditActivity target, View source) {
    this.target = target;

    // Scratch variable reused for each clickable view. The view is fetched once, cast into the
    // activity field, remembered in a private field, then given a listener.
    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    // findRequiredView throws IllegalStateException quoting this description if the id is absent.
    // castView throws the same way if the view found is not a TextView.
    view = Utils.findRequiredView(source, R.id.headview_nomal_edit, "field 'edit' and method 'onViewClicked'");
    target.edit = Utils.castView(view, R.id.headview_nomal_edit, "field 'edit'", TextView.class);
    headviewNomalEditView = view;
    // Every listener here calls the same onViewClicked, so the activity must tell sources apart by
    // the view it is passed. DebouncingOnClickListener ignores further clicks on any such listener
    // until its re-enable, posted to the main thread, has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rbOne, "field 'rbOne' and method 'onViewClicked'");
    target.rbOne = Utils.castView(view, R.id.rbOne, "field 'rbOne'", TextView.class);
    rbOneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rbThree, "field 'rbThree' and method 'onViewClicked'");
    target.rbThree = Utils.castView(view, R.id.rbThree, "field 'rbThree'", TextView.class);
    rbThreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.svFrames = Utils.findRequiredViewAsType(source, R.id.scroll_frames_container, "field 'svFrames'", ScrollView.class);
    target.svBaiscInfo = Utils.findRequiredViewAsType(source, R.id.scroll_basicInfo_container, "field 'svBaiscInfo'", ScrollView.class);
    // The resource id and the field name differ here (commentContainer versus momentContainer), so
    // a layout edit must keep this id.
    target.momentContainer = Utils.findRequiredViewAsType(source, R.id.commentContainer, "field 'momentContainer'", ViewMomentContainer.class);
    view = Utils.findRequiredView(source, R.id.bn_add_photo, "field 'btnAddPhotos' and method 'onViewClicked'");
    target.btnAddPhotos = Utils.castView(view, R.id.bn_add_photo, "field 'btnAddPhotos'", Button.class);
    bnAddPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.playerContatiner = Utils.findRequiredViewAsType(source, R.id.view_ActivityEditAlbum_player, "field 'playerContatiner'", PlayerNonFullscreenFrameLayout.class);
    // ckPlay is bound as a plain View, so no type check is made on it.
    target.ckPlay = Utils.findRequiredView(source, R.id.bnPauseFlag, "field 'ckPlay'");
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.viewLoading, "field 'loadingView'", LoadingView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_text_name, "field 'etName'", EditText.class);
    target.ivDeleteName = Utils.findRequiredViewAsType(source, R.id.tv_delete_name, "field 'ivDeleteName'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.fl_change_music, "field 'flChangeMusic' and method 'onViewClicked'");
    target.flChangeMusic = Utils.castView(view, R.id.fl_change_music, "field 'flChangeMusic'", FrameLayout.class);
    flChangeMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_change_cover, "field 'flChangeCover' and method 'onViewClicked'");
    target.flChangeCover = Utils.castView(view, R.id.fl_change_cover, "field 'flChangeCover'", FrameLayout.class);
    flChangeCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", SDImageView.class);
    target.topCover = Utils.findRequiredViewAsType(source, R.id.top_cover, "field 'topCover'", SDImageView.class);
    target.tvMusicName = Utils.findRequiredViewAsType(source, R.id.tv_music_name, "field 'tvMusicName'", TextView.class);
    // This view is bound for its click only; the activity gets no field for it, and only the
    // description string names the handler.
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "method 'onViewClicked'");
    headviewNomalBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_framelayout_click, "method 'onViewClicked'");
    playFramelayoutClickView = view;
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
    AlbumEditActivity target = this.target;
    // Reading target and then clearing it makes a second unbind fail at once instead of nulling
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields lets the views be released even if the activity object
    // outlives its layout.
    target.title = null;
    target.edit = null;
    target.rbOne = null;
    target.rbThree = null;
    target.svFrames = null;
    target.svBaiscInfo = null;
    target.momentContainer = null;
    target.btnAddPhotos = null;
    target.playerContatiner = null;
    target.ckPlay = null;
    target.loadingView = null;
    target.etName = null;
    target.ivDeleteName = null;
    target.flChangeMusic = null;
    target.flChangeCover = null;
    target.ivCover = null;
    target.topCover = null;
    target.tvMusicName = null;

    // Each anonymous listener captured target, so removing the listeners stops the views from
    // holding a reference to the activity.
    headviewNomalEditView.setOnClickListener(null);
    headviewNomalEditView = null;
    rbOneView.setOnClickListener(null);
    rbOneView = null;
    rbThreeView.setOnClickListener(null);
    rbThreeView = null;
    bnAddPhotoView.setOnClickListener(null);
    bnAddPhotoView = null;
    flChangeMusicView.setOnClickListener(null);
    flChangeMusicView = null;
    flChangeCoverView.setOnClickListener(null);
    flChangeCoverView = null;
    headviewNomalBackView.setOnClickListener(null);
    headviewNomalBackView = null;
    playFramelayoutClickView.setOnClickListener(null);
    playFramelayoutClickView = null;
  }
}
