/*
 * Binds each AlbumBo to a BaseQuickAdapter row with its title, a thumbnail from the album's cover
 * value, and a click that hands the album and its layout position to the listener given at
 * construction.
 */
package cn.bridaren.shuidi.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.entity.AlbumBo;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.widget.SDImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MyAlbumAdapter extends BaseQuickAdapter<AlbumBo> {

    /**
     * Called without a null check on every row tap, so it must be non-null.
     */
    private InterfaceManager.OnItemClickListener listener;

    public MyAlbumAdapter(int layoutResId, @Nullable List<AlbumBo> data, InterfaceManager.OnItemClickListener listener) {
        super(layoutResId, data);
        this.listener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final AlbumBo albumBo) {
        baseViewHolder.setText(R.id.tv_name, albumBo.getTitle());
        // The thumbnail URL is built from the cover value, while the album id goes to FrescoUtils
        // as its last argument.
        String imageUrl = DownloadUrl.getThumbUrl(true, albumBo.getCover());
        FrescoUtils.setImageURI(mContext, (SDImageView) baseViewHolder.getView(R.id.imgCover), imageUrl,
                String.valueOf(albumBo.getId()));

        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition is read at click time, so it gives the row's current position
                // rather than the one it was bound at.
                listener.onItemClick(albumBo,baseViewHolder.getLayoutPosition());
            }
        });
    }

}
