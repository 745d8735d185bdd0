/*
 * Lists StickerTemplateBo entries, each with a title, a cover thumbnail from the id plus "_c", and
 * a button. The button's text and background show whether the template costs credit, is already
 * downloaded, or can be downloaded. updateDate prepares every item with setFile before handing the
 * list to setNewData. Row taps go to the constructor's listener with the item and its layout
 * position.
 */
package cn.bridaren.shuidi.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.entity.StickerTemplateBo;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.widget.SDImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class StickerTemplateAdapter extends BaseQuickAdapter<StickerTemplateBo> {

    private InterfaceManager.OnItemClickListener listener;
    /**
     * Kept separately from the base mContext and used for setFile and for string lookups in
     * convert.
     */
    private final Context context;

    public StickerTemplateAdapter(Context context, int layoutResId, @Nullable List<StickerTemplateBo> data, InterfaceManager.OnItemClickListener listener) {
        super(layoutResId, data);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Each item gets setFile with this adapter's context before the list reaches setNewData; a
     * null or empty list skips the loop and still replaces the data.
     */
    public void updateDate(List<StickerTemplateBo> bos){
        if(bos != null && bos.size() > 0){
            for(StickerTemplateBo bo: bos){
                bo.setFile(context);
            }
        }
        setNewData(bos);
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final StickerTemplateBo bo) {
        baseViewHolder.setText(R.id.textTitle, bo.getTitle());
        String imageUrl = DownloadUrl.getThumbUrl(true, bo.getId() + "_c");
        FrescoUtils.setImageURI(mContext, (SDImageView) baseViewHolder.getView(R.id.imgCover), imageUrl,
                String.valueOf(bo.getId() + "_c"));

        // Only a positive credit picks the orange price button, showing credit_value with that
        // number. Example: credit 5 shows the price; credit 0 or below falls through to the
        // downloaded check.
        if(bo.getCredit() > 0 && bo.getCredit() != -1){
            baseViewHolder.setText(R.id.tv_download, context.getString(R.string.credit_value,bo.getCredit()));
            baseViewHolder.setBackgroundRes(R.id.tv_download, R.drawable.button_orange_selector);
        }else{
            // Free templates show the green "use" button once downloaded, otherwise the blue
            // download button.
            if(bo.hasDownloaded()){
                baseViewHolder.setText(R.id.tv_download, context.getString(R.string.my_bg_use));
                baseViewHolder.setBackgroundRes(R.id.tv_download, R.drawable.button_green_selector);
            }else{
                baseViewHolder.setText(R.id.tv_download, R.string.download);
                baseViewHolder.setBackgroundRes(R.id.tv_download, R.drawable.button_blue_selector);
            }
        }

        // Must have a non-null listener; the tap passes the template and its current layout
        // position.
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(bo, baseViewHolder.getLayoutPosition());
            }
        });
    }

}
