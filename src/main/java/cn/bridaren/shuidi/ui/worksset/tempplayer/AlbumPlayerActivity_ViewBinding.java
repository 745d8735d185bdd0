/*
 * Attaches an AlbumPlayerActivity to six views in its layout: the player container, the play and
 * voice check boxes, the stop button, the loading view and the control frame. Either constructor
 * finds each view by id under a root view, and unbind() nulls the same six fields.
 */
package cn.bridaren.shuidi.ui.worksset.tempplayer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.album.PlayerFrameLayout;
import cn.bridaren.shuidi.ui.widget.viewpager.LoadingView;

public class AlbumPlayerActivity_ViewBinding implements Unbinder {
  private AlbumPlayerActivity target;

  @UiThread
  public AlbumPlayerActivity_ViewBinding(AlbumPlayerActivity target) {
    // For an activity, the window's decor view is used as the root, so every id is searched across
    // the whole window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlbumPlayerActivity_ViewBinding(AlbumPlayerActivity target, View source) {
    this.target = target;

    target.playerContatiner = Utils.findRequiredViewAsType(source, R.id.viewPlayContainer, "field 'playerContatiner'", PlayerFrameLayout.class);
    target.ckPlay = Utils.findRequiredViewAsType(source, R.id.bnPausePlay, "field 'ckPlay'", CheckBox.class);
    target.ckVoice = Utils.findRequiredViewAsType(source, R.id.bnSwitchVoice, "field 'ckVoice'", CheckBox.class);
    // bnStop is bound as a plain View, so no cast is made and any view type with that id is
    // accepted.
    target.bnStop = Utils.findRequiredView(source, R.id.bnStop, "field 'bnStop'");
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.viewLoading, "field 'loadingView'", LoadingView.class);
    target.controlFrameLayout = Utils.findRequiredViewAsType(source, R.id.control_view, "field 'controlFrameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated unbind() throws above.
    this.target = null;

    target.playerContatiner = null;
    target.ckPlay = null;
    target.ckVoice = null;
    target.bnStop = null;
    target.loadingView = null;
    target.controlFrameLayout = null;
  }
}
