/*
 * Connects AddFamilyMemberActivity to its layout. The constructor finds the title and seven invite
 * rows by id inside a source view and stores them in the activity's fields. It routes clicks on
 * the back button and on each invite row to the activity's one onViewClicked. unbind nulls the
 * fields, detaches all eight listeners and refuses a second call, so a binding is used once, from
 * construction to unbind.
 */
package cn.bridaren.shuidi.ui.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;

/**
 * ButterKnife-style binding for AddFamilyMemberActivity: assigns its bound views and wires its click handlers.
 */
public class AddFamilyMemberActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null here means the bindings are already
   * cleared.
   */
  private AddFamilyMemberActivity target;

  /**
   * The eight click sources are kept here so unbind can detach them after the activity's fields
   * are nulled. The back button appears only here, not among the activity's fields.
   */
  private View view_headview_nomal_back;
  private View view_inviteOtherFriend;
  private View view_inviteMom;
  private View view_inviteDad;
  private View view_invite_grandpa;
  private View view_invite_grandma;
  private View view_invite_maternal_grandpa;
  private View view_invite_maternal_grandma;

  @UiThread
  public AddFamilyMemberActivity_ViewBinding(AddFamilyMemberActivity target) {
    // For an activity, the lookup starts from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddFamilyMemberActivity_ViewBinding(final AddFamilyMemberActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType fails at once, naming the quoted field, if the id is absent from
    // the layout or the view is not of the given class.
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    target.inviteOtherFriend = Utils.findRequiredViewAsType(source, R.id.inviteOtherFriend, "field 'inviteOtherFriend'", LinearLayout.class);
    target.inviteMom = Utils.findRequiredViewAsType(source, R.id.inviteMom, "field 'inviteMom'", LinearLayout.class);
    target.inviteDad = Utils.findRequiredViewAsType(source, R.id.inviteDad, "field 'inviteDad'", LinearLayout.class);
    target.inviteGrandpa = Utils.findRequiredViewAsType(source, R.id.invite_grandpa, "field 'inviteGrandpa'", LinearLayout.class);
    target.inviteGrandma = Utils.findRequiredViewAsType(source, R.id.invite_grandma, "field 'inviteGrandma'", LinearLayout.class);
    target.inviteMaternalGrandpa = Utils.findRequiredViewAsType(source, R.id.invite_maternal_grandpa, "field 'inviteMaternalGrandpa'", LinearLayout.class);
    target.inviteMaternalGrandma = Utils.findRequiredViewAsType(source, R.id.invite_maternal_grandma, "field 'inviteMaternalGrandma'", LinearLayout.class);
    // From here on, the views are found a second time, now for their clicks. Apart from the back
    // button, they are the same objects as the invite fields assigned above.
    view = Utils.findRequiredView(source, R.id.headview_nomal_back, "method 'onViewClicked'");
    view_headview_nomal_back = view;
    // Each doClick forwards the clicked view unchanged, so onViewClicked must branch on the view's
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The invite rows get their listeners in the same order as their fields were bound: other
    // friend, mom, dad, then the grandparents.
    view = Utils.findRequiredView(source, R.id.inviteOtherFriend, "method 'onViewClicked'");
    view_inviteOtherFriend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.inviteMom, "method 'onViewClicked'");
    view_inviteMom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.inviteDad, "method 'onViewClicked'");
    view_inviteDad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // invite_grandpa and invite_maternal_grandpa are separate ids, each with its own field, its
    // own listener and its own slot below.
    view = Utils.findRequiredView(source, R.id.invite_grandpa, "method 'onViewClicked'");
    view_invite_grandpa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_grandma, "method 'onViewClicked'");
    view_invite_grandma = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_maternal_grandpa, "method 'onViewClicked'");
    view_invite_maternal_grandpa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_maternal_grandma, "method 'onViewClicked'");
    view_invite_maternal_grandma = view;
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
    AddFamilyMemberActivity target = this.target;
    // Guards against running twice, which would otherwise fail on the nulled click fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are nulled first. The click views are then cleared through this
    // binding's own references, which stay valid until their turn.
    target.title = null;
    target.inviteOtherFriend = null;
    target.inviteMom = null;
    target.inviteDad = null;
    target.inviteGrandpa = null;
    target.inviteGrandma = null;
    target.inviteMaternalGrandpa = null;
    target.inviteMaternalGrandma = null;

    // Setting the listener to null releases the anonymous listener and the activity it captured.
    view_headview_nomal_back.setOnClickListener(null);
    view_headview_nomal_back = null;

    view_inviteOtherFriend.setOnClickListener(null);
    view_inviteOtherFriend = null;

    view_inviteMom.setOnClickListener(null);
    view_inviteMom = null;

    view_inviteDad.setOnClickListener(null);
    view_inviteDad = null;

    view_invite_grandpa.setOnClickListener(null);
    view_invite_grandpa = null;

    view_invite_grandma.setOnClickListener(null);
    view_invite_grandma = null;

    view_invite_maternal_grandpa.setOnClickListener(null);
    view_invite_maternal_grandpa = null;

    view_invite_maternal_grandma.setOnClickListener(null);
    view_invite_maternal_grandma = null;
  }
}
