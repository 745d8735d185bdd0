/*
 * Connects WorksSetFragment's recyclerView field to the view with that id in the given layout, and
 * clears it again on unbind.
 */
package cn.bridaren.shuidi.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

public class WorksSetFragment_ViewBinding implements Unbinder {
    private WorksSetFragment target;

    public WorksSetFragment_ViewBinding(WorksSetFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        WorksSetFragment target = this.target;
        // Unbinding works once; because target is nulled on the first call, a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
