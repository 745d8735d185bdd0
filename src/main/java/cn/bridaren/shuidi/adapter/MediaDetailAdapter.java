/*
 * Fills a grid of notes. A video note loads the image at its id plus "_c" and shows the play mark;
 * any other note loads the thumbnail for its id and hides the mark. A tap gives the listener the
 * note and its layout position.
 */
package cn.bridaren.shuidi.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.NoteType;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.widget.SDImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 照片与视频的网格：视频用封面 (id_c) 并显示播放标记
 */
public class MediaDetailAdapter extends BaseQuickAdapter<NoteBo> {

    private final InterfaceManager.OnItemClickListener<NoteBo> listener;

    public MediaDetailAdapter(int layoutResId, @Nullable List<NoteBo> data, InterfaceManager.OnItemClickListener<NoteBo> listener) {
        super(layoutResId, data);
        this.listener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final NoteBo item) {
        boolean video = item.getSdtype() == NoteType.TYPE_VIDEO.toInt();
        // For id 42, a video loads getUrl(true, "42_c") with key "42_c", while a photo loads
        // getThumbUrl(true, 42) with key "42".
        String imageUrl = video ? DownloadUrl.getUrl(true, item.getId() + "_c") : DownloadUrl.getThumbUrl(true, item.getId());
        FrescoUtils.setImageURI(mContext, (SDImageView) helper.getView(R.id.image), imageUrl,
                video ? item.getId() + "_c" : String.valueOf(item.getId()));
        // Set on every bind, both ways, so a recycled row does not keep the mark from an earlier
        // video.
        helper.setVisible(R.id.image2, video);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item, helper.getLayoutPosition());
            }
        });
    }
}
