/*
 * Binds three views of MainActivity by id (fab, floatingToolbar and mb) and clears them again in
 * unbind. The one-argument constructor searches the activity's decor view; the two-argument one
 * searches any root it is given.
 */
package cn.bridaren.shuidi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import cn.bridaren.shuidi.R;
import com.github.rubensousa.floatingtoolbar.FloatingToolbar;
import com.hjm.bottomtabbar.BottomTabBar;

/**
 * ButterKnife-style binding for MainActivity: assigns its bound views.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing from the layout or the view has another
    // type; the quoted string names the field in that error.
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.floatingToolbar = Utils.findRequiredViewAsType(source, R.id.floatingToolbar, "field 'floatingToolbar'", FloatingToolbar.class);
    target.mb = Utils.findRequiredViewAsType(source, R.id.bottom_tab_bar, "field 'mb'", BottomTabBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fab = null;
    target.floatingToolbar = null;
    target.mb = null;
  }
}
