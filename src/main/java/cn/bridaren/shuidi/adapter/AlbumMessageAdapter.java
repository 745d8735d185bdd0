/*
 * Binds each feed entry to a row showing the poster's nickname, how long ago it was posted, a
 * content line made from cn and the detail title, and a cover thumbnail only when the detail has a
 * nonzero cover id. A tap anywhere on the row gives the listener the entry and its current layout
 * position.
 */
package cn.bridaren.shuidi.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.entity.NewFeedBo;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.widget.SDImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 亲友动态列表：谁、何时、哪个孩子的什么内容，有封面时显示封面
 */
public class AlbumMessageAdapter extends BaseQuickAdapter<NewFeedBo> {

    private final InterfaceManager.OnItemClickListener<NewFeedBo> listener;

    public AlbumMessageAdapter(int layoutResId, @Nullable List<NewFeedBo> data, InterfaceManager.OnItemClickListener<NewFeedBo> listener) {
        super(layoutResId, data);
        this.listener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final NewFeedBo item) {
        helper.setText(R.id.name, item.getU_nick());
        // Values below 100000000000 are taken as seconds and scaled to milliseconds, so 1500000000
        // becomes 1500000000000, while a value already in milliseconds passes through unchanged.
        long t = item.getT() < 100000000000L ? item.getT() * 1000 : item.getT();
        helper.setText(R.id.time, TimeUtil.getTimeIntervalUpToNow(t));
        NewFeedBo.DetailBo detail = item.getDetail();
        String title = detail == null || detail.getTitle() == null ? "" : detail.getTitle();
        // A null cn leaves only the title; otherwise cn and the title are joined by one space, and
        // a missing detail or title counts as an empty title.
        helper.setText(R.id.content, (item.getCn() == null ? "" : item.getCn() + " ") + title);
        SDImageView image = helper.getView(R.id.image);
        if (detail != null && detail.getCover_id() != 0) {
            image.setVisibility(View.VISIBLE);
            FrescoUtils.setImageURI(mContext, image, DownloadUrl.getThumbUrl(true, detail.getCover_id()), String.valueOf(detail.getCover_id()));
        } else {
            // Set explicitly on every bind because rows are recycled and an earlier entry may have
            // left the image visible.
            image.setVisibility(View.GONE);
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it reflects where the row is now
                // rather than where it was when bound.
                listener.onItemClick(item, helper.getLayoutPosition());
            }
        });
    }
}
