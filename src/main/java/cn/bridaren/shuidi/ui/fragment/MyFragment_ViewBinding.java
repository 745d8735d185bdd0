/*
 * Binds MyFragment's views from its inflated root and releases them again. The constructor finds
 * each required view by id and stores it in the matching fragment field. Each clickable row gets a
 * debouncing listener that forwards to onViewClicked. The settings row is wired only for clicks
 * and has no field. unbind clears the fragment fields and detaches every listener, which is why
 * code in the fragment that runs after release must check its views for null.
 */
package cn.bridaren.shuidi.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyFragment_ViewBinding implements Unbinder {
  private MyFragment target;

  /**
   * Each view field below holds one clickable view, so that unbind can detach its listener even
   * when the fragment has no field for it, as with the settings row.
   */
  private View viewToUsercenter;

  private View viewToFamily;

  private View viewToStatistics;

  private View viewToIntegral;

  private View viewToComment;

  private View viewToCollect;

  private View viewToGradApp;

  private View viewToShare;

  private View viewToSetting;

  public MyFragment_ViewBinding(final MyFragment target, View source) {
    this.target = target;

    View view;
    // Display-only views are found and cast in one step, and they get no listener.
    target.avator = Utils.findRequiredViewAsType(source, R.id.avator, "field 'avator'", CircleImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.shuidiNum = Utils.findRequiredViewAsType(source, R.id.shuidiNum, "field 'shuidiNum'", TextView.class);
    // Each clickable row goes through the same three steps: find it with a message naming both the
    // field and the method, cast it into the fragment field, and keep it here for unbind.
    view = Utils.findRequiredView(source, R.id.toUsercenter, "field 'toUsercenter' and method 'onViewClicked'");
    target.toUsercenter = Utils.castView(view, R.id.toUsercenter, "field 'toUsercenter'", LinearLayout.class);
    viewToUsercenter = view;
    // The debouncing listener drops a click that arrives while an earlier click is still being
    // handled, so a quick double tap does not open the same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toFamily, "field 'toFamily' and method 'onViewClicked'");
    target.toFamily = Utils.castView(view, R.id.toFamily, "field 'toFamily'", LinearLayout.class);
    viewToFamily = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toStatistics, "field 'toStatistics' and method 'onViewClicked'");
    target.toStatistics = Utils.castView(view, R.id.toStatistics, "field 'toStatistics'", LinearLayout.class);
    viewToStatistics = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toIntegral, "field 'toIntegral' and method 'onViewClicked'");
    target.toIntegral = Utils.castView(view, R.id.toIntegral, "field 'toIntegral'", LinearLayout.class);
    viewToIntegral = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toComment, "field 'toComment' and method 'onViewClicked'");
    target.toComment = Utils.castView(view, R.id.toComment, "field 'toComment'", LinearLayout.class);
    viewToComment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toCollect, "field 'toCollect' and method 'onViewClicked'");
    target.toCollect = Utils.castView(view, R.id.toCollect, "field 'toCollect'", LinearLayout.class);
    viewToCollect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toGradApp, "field 'toGradApp' and method 'onViewClicked'");
    target.toGradApp = Utils.castView(view, R.id.toGradApp, "field 'toGradApp'", LinearLayout.class);
    viewToGradApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toShare, "field 'toShare' and method 'onViewClicked'");
    target.toShare = Utils.castView(view, R.id.toShare, "field 'toShare'", LinearLayout.class);
    viewToShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.creditView = Utils.findRequiredViewAsType(source, R.id.my_credit, "field 'creditView'", TextView.class);
    // MyFragment declares no field for the settings row, so only its view is kept and a listener
    // set. The error message for a missing id therefore names only the method.
    view = Utils.findRequiredView(source, R.id.toSetting, "method 'onViewClicked'");
    viewToSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    MyFragment target = this.target;
    // Releasing twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields means the fragment no longer refers to views from the released layout;
    // the credit response handler relies on creditView becoming null here.
    target.avator = null;
    target.name = null;
    target.shuidiNum = null;
    target.toUsercenter = null;
    target.toFamily = null;
    target.toStatistics = null;
    target.toIntegral = null;
    target.toComment = null;
    target.toCollect = null;
    target.toGradApp = null;
    target.toShare = null;
    target.creditView = null;

    // Each anonymous listener captures target, so removing the listeners stops the views from
    // keeping the fragment reachable after release.
    viewToUsercenter.setOnClickListener(null);
    viewToUsercenter = null;
    viewToFamily.setOnClickListener(null);
    viewToFamily = null;
    viewToStatistics.setOnClickListener(null);
    viewToStatistics = null;
    viewToIntegral.setOnClickListener(null);
    viewToIntegral = null;
    viewToComment.setOnClickListener(null);
    viewToComment = null;
    viewToCollect.setOnClickListener(null);
    viewToCollect = null;
    viewToGradApp.setOnClickListener(null);
    viewToGradApp = null;
    viewToShare.setOnClickListener(null);
    viewToShare = null;
    viewToSetting.setOnClickListener(null);
    viewToSetting = null;
  }
}
