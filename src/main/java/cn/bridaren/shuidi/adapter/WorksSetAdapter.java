/*
 * Binds WorksSetBo rows to one layout, filling logo, title and description from each entry. A play
 * icon appears only on the row whose title equals the dynamic-albums string. Clicks go to the
 * listener with the row's current position.
 */
package cn.bridaren.shuidi.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.entity.WorksSetBo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class WorksSetAdapter extends BaseQuickAdapter<WorksSetBo> {
    private final InterfaceManager.OnItemClickListener listener;

    public WorksSetAdapter(int layoutResId, @Nullable List<WorksSetBo> data, InterfaceManager.OnItemClickListener listener) {
        super(layoutResId, data);
        this.listener=listener;
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final WorksSetBo worksSetBo) {
        baseViewHolder.setImageResource(R.id.logo,worksSetBo.getmListLogoRes())
                .setText(R.id.title,worksSetBo.getmListTitle())
                .setText(R.id.description,worksSetBo.getmListDescription());
        // The icon is chosen by comparing the displayed title with the localized string, so it
        // tracks that resource rather than a type field.
        if(TextUtils.equals(mContext.getString(R.string.dynamic_albums),worksSetBo.getmListTitle())){
            baseViewHolder.setVisible(R.id.playIcon,true);
        }else {
            baseViewHolder.setVisible(R.id.playIcon,false);
        }
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition is read at click time rather than bind time, so the position
                // stays current after items are inserted or removed.
                listener.onItemClick(worksSetBo,baseViewHolder.getLayoutPosition());
            }
        });
    }
}
