/*
 * Lists album templates with a name, a cover thumbnail and one action button whose label and
 * colour follow the template's state. updateDate prepares each template's keys and local files
 * before passing the list on, and convert then reads the download state from that prepared data. A
 * tap passes the tapped view, the template and its layout position to the progress-click listener.
 */
package cn.bridaren.shuidi.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.entity.AlbumTemplateBo;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.widget.SDImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 作品集模板列表：按钮显示价格、使用或下载；点击时连同被点的 View 交给监听
 */
public class AlbumTemplateAdapter extends BaseQuickAdapter<AlbumTemplateBo> {

    private final InterfaceManager.OnItemProgressClickListener listener;
    private final Context context;

    public AlbumTemplateAdapter(Context context, int layoutResId, @Nullable List<AlbumTemplateBo> data, InterfaceManager.OnItemProgressClickListener listener) {
        super(layoutResId, data);
        this.context = context;
        this.listener = listener;
    }

    /**
     * 先为每个模板算出素材 key 与本地路径，绑定时 hasDownloaded 才能读到下载状态
     */
    public void updateDate(List<AlbumTemplateBo> bos) {
        // A null list skips preparation but is still handed to setNewData.
        if (bos != null) {
            for (AlbumTemplateBo bo : bos) {
                bo.setKeys();
                bo.setFiles(context);
            }
        }
        setNewData(bos);
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final AlbumTemplateBo bo) {
        baseViewHolder.setText(R.id.textTitle, bo.getName());
        String imageUrl = DownloadUrl.getThumbUrl(true, bo.getCover());
        FrescoUtils.setImageURI(mContext, (SDImageView) baseViewHolder.getView(R.id.imgCover), imageUrl,
                String.valueOf(bo.getCover()));

        // A positive credit wins even when the template is already downloaded and shows the price
        // in orange; otherwise a downloaded template shows "use" in green, and any other shows
        // download in blue.
        if (bo.getCredit() > 0 && bo.getCredit() != -1) {
            // The credit is passed as the format argument of the string resource, so the resource
            // must hold a matching placeholder.
            baseViewHolder.setText(R.id.tv_download, context.getString(R.string.credit_value, bo.getCredit()));
            baseViewHolder.setBackgroundRes(R.id.tv_download, R.drawable.button_orange_selector);
        } else if (bo.hasDownloaded()) {
            baseViewHolder.setText(R.id.tv_download, context.getString(R.string.my_bg_use));
            baseViewHolder.setBackgroundRes(R.id.tv_download, R.drawable.button_green_selector);
        } else {
            baseViewHolder.setText(R.id.tv_download, R.string.download);
            baseViewHolder.setBackgroundRes(R.id.tv_download, R.drawable.button_blue_selector);
        }

        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view passed on is the whole row, not only the button.
                listener.onItemClick(v, bo, baseViewHolder.getLayoutPosition());
            }
        });
    }
}
