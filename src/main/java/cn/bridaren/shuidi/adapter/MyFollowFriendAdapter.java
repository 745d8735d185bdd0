/*
 * Shows each MBo as a row with only its name text and forwards row taps, with the item and its
 * layout position, to the listener passed to the constructor.
 */
package cn.bridaren.shuidi.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.entity.MBo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * <pre>
 * desc   : 我关注的朋友圈
 * </pre>
 */
public class MyFollowFriendAdapter extends BaseQuickAdapter<MBo> {

    /**
     * Must be non-null, since it is dereferenced on every row click.
     */
    private InterfaceManager.OnItemClickListener listener;

    public MyFollowFriendAdapter(int layoutResId, @Nullable List<MBo> data, InterfaceManager.OnItemClickListener listener) {
        super(layoutResId, data);
        this.listener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final MBo bo) {
        // The value of getN goes into tv_name; no image is loaded for these rows.
        baseViewHolder.setText(R.id.tv_name, bo.getN());

        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is clicked, so a row moved after binding
                // reports its new index.
                listener.onItemClick(bo, baseViewHolder.getLayoutPosition());
            }
        });
    }

}
