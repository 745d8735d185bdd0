/*
 * Binds each StickerBo to a row with its title and a thumbnail derived from the sticker id, and
 * reports row taps, with the item and its layout position, to the listener from the constructor.
 */
package cn.bridaren.shuidi.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.entity.StickerBo;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.widget.SDImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MyStickerAdapter extends BaseQuickAdapter<StickerBo> {

    /**
     * Dereferenced on each click without a null check, so it must be set.
     */
    private InterfaceManager.OnItemClickListener listener;

    public MyStickerAdapter(int layoutResId, @Nullable List<StickerBo> data, InterfaceManager.OnItemClickListener listener) {
        super(layoutResId, data);
        this.listener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final StickerBo bo) {
        baseViewHolder.setText(R.id.tv_name, bo.getTitle());
        // Both the thumbnail URL and the last FrescoUtils argument come from the sticker id
        // itself, unlike album rows, which build the URL from a separate cover value.
        String imageUrl = DownloadUrl.getThumbUrl(true, bo.getId());
        FrescoUtils.setImageURI(mContext, (SDImageView) baseViewHolder.getView(R.id.imgCover),
                imageUrl, String.valueOf(bo.getId()));

        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout position is taken at click time, not captured at bind time.
                listener.onItemClick(bo, baseViewHolder.getLayoutPosition());
            }
        });
    }

}
