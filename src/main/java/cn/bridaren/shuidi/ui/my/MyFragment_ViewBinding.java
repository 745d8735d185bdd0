/*
 * Connects MyFragment to its view. The constructor stores the avatar, header and profile views in
 * the fragment's fields and sends clicks on ten entry views to the fragment's onViewClicked. None
 * of the ten entry views is also a field. unbind nulls the fields, detaches the ten listeners and
 * may run only once for each binding.
 */
package cn.bridaren.shuidi.ui.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * ButterKnife-style binding for MyFragment: assigns its bound views and wires its click handlers.
 */
public class MyFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null here means the bindings are already
   * cleared.
   */
  private MyFragment target;

  /**
   * The ten click sources exist only here. The fragment holds no fields for them, so unbind
   * reaches them through these references alone.
   */
  private View view_toVip;
  private View view_toGradApp;
  private View view_toCollect;
  private View view_toUsercenter;
  private View view_toShare;
  private View view_toSetting;
  private View view_toStatistics;
  private View view_toFamily;
  private View view_toIntegral;
  private View view_toOrderlist;

  /**
   * This is the only constructor, because a fragment has no window. The caller passes the view to
   * search, such as the fragment's inflated root.
   */
  @UiThread
  public MyFragment_ViewBinding(final MyFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once, naming the quoted field, when the id is missing or the view is of
    // another class.
    target.avator = Utils.findRequiredViewAsType(source, R.id.avator, "field 'avator'", SimpleDraweeView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.headview_nomal_back, "field 'back'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.shuidiNum = Utils.findRequiredViewAsType(source, R.id.shuidiNum, "field 'shuidiNum'", TextView.class);
    target.ivVip = Utils.findRequiredViewAsType(source, R.id.iv_vip, "field 'ivVip'", ImageView.class);
    // The click bindings start here, each one found by id, stored and given a listener.
    view = Utils.findRequiredView(source, R.id.toVip, "method 'onViewClicked'");
    view_toVip = view;
    // Every listener forwards the clicked view to the same onViewClicked, which has to branch on
    // its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toGradApp, "method 'onViewClicked'");
    view_toGradApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toCollect, "method 'onViewClicked'");
    view_toCollect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toUsercenter, "method 'onViewClicked'");
    view_toUsercenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toShare, "method 'onViewClicked'");
    view_toShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toSetting, "method 'onViewClicked'");
    view_toSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toStatistics, "method 'onViewClicked'");
    view_toStatistics = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toFamily, "method 'onViewClicked'");
    view_toFamily = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toIntegral, "method 'onViewClicked'");
    view_toIntegral = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toOrderlist, "method 'onViewClicked'");
    view_toOrderlist = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFragment target = this.target;
    // Calling unbind twice throws rather than failing later on the nulled click fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are cleared first. The click views below are still reachable through
    // this binding.
    target.avator = null;
    target.back = null;
    target.title = null;
    target.name = null;
    target.shuidiNum = null;
    target.ivVip = null;

    // Detaching each listener drops the view's reference to the fragment captured in the anonymous
    // listener.
    view_toVip.setOnClickListener(null);
    view_toVip = null;

    view_toGradApp.setOnClickListener(null);
    view_toGradApp = null;

    view_toCollect.setOnClickListener(null);
    view_toCollect = null;

    view_toUsercenter.setOnClickListener(null);
    view_toUsercenter = null;

    view_toShare.setOnClickListener(null);
    view_toShare = null;

    view_toSetting.setOnClickListener(null);
    view_toSetting = null;

    view_toStatistics.setOnClickListener(null);
    view_toStatistics = null;

    view_toFamily.setOnClickListener(null);
    view_toFamily = null;

    view_toIntegral.setOnClickListener(null);
    view_toIntegral = null;

    view_toOrderlist.setOnClickListener(null);
    view_toOrderlist = null;
  }
}
