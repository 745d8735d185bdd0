/*
 * Connects MyFamilyActivity to a root view it is given. It fills twelve fields, and four of them
 * (back, pager, addBaby, addFamilyMember) also send clicks to onViewClicked. Each clickable view
 * is kept in its own field so unbind can detach its listener. unbind clears everything and throws
 * if called a second time.
 */
package cn.bridaren.shuidi.ui.userCenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.bridaren.shuidi.widget.CircleIndicator;
import cn.bridaren.shuidi.widget.WrapContentViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

/**
 * Binds the views and click listeners of MyFamilyActivity; unbind releases both.
 */
public class MyFamilyActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private MyFamilyActivity target;

  /**
   * The four clickable views are stored here as well as in the activity's fields, so unbind can
   * still reach them after nulling those fields.
   */
  private View backView;

  private View addBabyView;

  private View addFamilyMemberView;

  private View pagerView;

  /**
   * This constructor takes the lookup root as an argument rather than using the window's decor
   * view.
   */
  public MyFamilyActivity_ViewBinding(final MyFamilyActivity target, View source) {
    this.target = target;

    View view;
    // A single lookup serves both the back field and its listener; castView requires an ImageView.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // edit is bound as a TextView field only; no listener is attached to it here.
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", TextView.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
    // The pager must be a WrapContentViewPager; a click on the pager as a whole goes to
    // onViewClicked.
    view = Utils.findRequiredView(source, R.id.pager, "field 'pager' and method 'onViewClicked'");
    target.pager = Utils.castView(view, R.id.pager, "field 'pager'", WrapContentViewPager.class);
    pagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.familyName = Utils.findRequiredViewAsType(source, R.id.familyName, "field 'familyName'", TextView.class);
    target.tvCredit = Utils.findRequiredViewAsType(source, R.id.tvCredit, "field 'tvCredit'", TextView.class);
    // addBaby and addFamilyMember are LinearLayouts, so taps anywhere in those rows reach the
    // handler.
    view = Utils.findRequiredView(source, R.id.addBaby, "field 'addBaby' and method 'onViewClicked'");
    target.addBaby = Utils.castView(view, R.id.addBaby, "field 'addBaby'", LinearLayout.class);
    addBabyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.addFamilyMember, "field 'addFamilyMember' and method 'onViewClicked'");
    target.addFamilyMember = Utils.castView(view, R.id.addFamilyMember, "field 'addFamilyMember'", LinearLayout.class);
    addFamilyMemberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These last three views are fields only, with no listener attached.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    target.viewCreditRule = Utils.findRequiredViewAsType(source, R.id.view_credit_rule, "field 'viewCreditRule'", ImageView.class);
    target.familyTree = Utils.findRequiredViewAsType(source, R.id.family_tree, "field 'familyTree'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MyFamilyActivity target = this.target;
    // Throws if unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all twelve injected fields so the activity releases its views.
    target.back = null;
    target.title = null;
    target.edit = null;
    target.indicator = null;
    target.pager = null;
    target.familyName = null;
    target.tvCredit = null;
    target.addBaby = null;
    target.addFamilyMember = null;
    target.rootView = null;
    target.viewCreditRule = null;
    target.familyTree = null;

    // Each listener captures the target, so all four are detached before their view references are
    // dropped.
    backView.setOnClickListener(null);
    backView = null;
    addBabyView.setOnClickListener(null);
    addBabyView = null;
    addFamilyMemberView.setOnClickListener(null);
    addFamilyMemberView = null;
    pagerView.setOnClickListener(null);
    pagerView = null;
  }
}
