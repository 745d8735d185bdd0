/*
 * Attaches four views from a WorksSetFragment's layout to the fragment's fields, then detaches
 * them again. The constructor looks up each view by id under the given root view and casts it to
 * the field's type. unbind() nulls the same fields and works only once per instance.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

import com.youth.banner.Banner;

public class WorksSetFragment_ViewBinding implements Unbinder {
  private WorksSetFragment target;

  @UiThread
  public WorksSetFragment_ViewBinding(WorksSetFragment target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if the id is missing under source or the view has the
    // wrong type; the quoted field name goes into that error message.
    target.title = Utils.findRequiredViewAsType(source, R.id.headview_nomal_title, "field 'title'", TextView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.headview_nomal_back, "field 'back'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.worksset_banner, "field 'banner'", Banner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorksSetFragment target = this.target;
    // target is nulled on the first unbind(), so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.back = null;
    target.recyclerView = null;
    target.banner = null;
  }
}
