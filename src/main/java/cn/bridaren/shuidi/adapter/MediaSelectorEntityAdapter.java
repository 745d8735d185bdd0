/*
 * Shows media grouped into sections: one header for each SelectMediaBo and one square cell for
 * each MediaResource in its mediaResourceList. It builds on a sectioned RecyclerView adapter that
 * asks for section counts and item counts, then binds headers and items. Selection state lives on
 * the MediaResource objects themselves. The header's select-all toggle and each cell's checkbox
 * write into those objects, then call notifyDataSetChanged so every header and cell rebinds from
 * that shared state. Items marked imported hide their checkbox and are skipped by select-all.
 * Tapping a cell's image opens an image preview for type 0 or the player route for type 1.
 */
package cn.bridaren.shuidi.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.entity.SelectMediaBo;
import cn.bridaren.shuidi.entity.other.MediaResource;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.FrescoUtils;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class MediaSelectorEntityAdapter extends SectionedRecyclerViewAdapter<MediaHeaderHolder,MediaItemHolder, RecyclerView.ViewHolder> {
    private Activity mContext;
    private LayoutInflater mInflater;
    /**
     * Public and held by reference: setData stores the caller's list as given, so the caller and
     * this adapter share the same objects, and clear empties that shared list.
     */
    public List<SelectMediaBo> selectMediaBos;
    /**
     * Side length in pixels of each square item cell, computed once from the context for a
     * four-column width and applied in onBindItemViewHolder.
     */
    private final int mImageSize;

    public MediaSelectorEntityAdapter(Activity context) {
        super();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mImageSize = CommonUtils.getImageItemWidth(context, 4);
    }

    public void setData(List<SelectMediaBo> selectMediaBos){
        this.selectMediaBos =selectMediaBos;
        notifyDataSetChanged();

    }

    /**
     * Empties the list in place but does not call notifyDataSetChanged, so the displayed rows are
     * not updated by this call alone.
     */
    public void clear() {
        if (selectMediaBos != null)
            selectMediaBos.clear();
    }


    @Override
    protected int getSectionCount() {
        // A null list counts as zero sections, the same as an empty one.
        return selectMediaBos != null && !selectMediaBos.isEmpty() ? selectMediaBos.size(): 0;
    }

    @Override
    protected int getItemCountForSection(int section) {
        // A section whose resource list is null or empty contributes no item rows.
        int itemCount = 0;
        if (selectMediaBos.get(section).mediaResourceList!= null && !selectMediaBos.get(section).mediaResourceList.isEmpty()){
            itemCount = selectMediaBos.get(section).mediaResourceList.size();
        }
        return itemCount;

    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // No section has a footer, matching the footer holder creation that returns null and the
        // empty footer bind method.
        return false;
    }

    @Override
    protected MediaHeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return new MediaHeaderHolder(mInflater.inflate(R.layout.item_media_select_header,parent,false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected MediaItemHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new MediaItemHolder(mContext,mInflater.inflate(R.layout.item_media_select,parent,false));
    }

    @Override
    protected void onBindSectionHeaderViewHolder(final MediaHeaderHolder holder,final int section) {
        if (selectMediaBos.size() > 0) {
            SelectMediaBo selectMediaBo = selectMediaBos.get(section);
            if (selectMediaBo != null){
                // flag ends true only if the list is non-empty and every resource is selected,
                // imported ones included. Example: selected states [true, true, false] break at
                // the third and give false; [true, true] give true; an empty or null list leaves
                // the select-all box unchecked.
                boolean flag = false;
                final List<MediaResource> resources = selectMediaBo.mediaResourceList;
                if (resources != null) {
                    for (MediaResource mediaResource : resources) {
                        if (!mediaResource.isSelected()) {
                            flag = false;
                            break;
                        }
                        flag = true;
                    }
                }
                holder.allCbCheck.setChecked(flag);

                holder.allCheckView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The box is flipped first and its new state is what gets written to each
                        // resource, so a click on a fully checked header deselects the section.
                        holder.allCbCheck.setChecked(!holder.allCbCheck.isChecked());
                        if(resources!=null && resources.size()>0) {
                            for (MediaResource mediaResource:resources) {
                                // Imported resources keep their current selection, so a section
                                // holding an imported unselected item still shows its header
                                // unchecked on the next bind.
                                if(!mediaResource.isImported()) {
                                    mediaResource.setSelected(holder.allCbCheck.isChecked());
                                }
                            }
                        }
                        // Rebinding the whole list refreshes both this section's cells and the
                        // header state derived from them.
                        notifyDataSetChanged();

                    }

                });

                holder.titleView.setText(selectMediaBos.get(section).mHeader);}
        }
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

    }

    @Override
    protected void onBindItemViewHolder(final MediaItemHolder holder, int section, final int position) {
        // Sets the square cell size on every bind, so a recycled holder always gets the same size.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(mImageSize, mImageSize);
        holder.itemView.setLayoutParams(params);
        // Bounds and null checks on section, list and position; when any fails, the holder keeps
        // whatever it showed before.
        if (selectMediaBos != null && section < selectMediaBos.size() ){
            if (selectMediaBos.get(section) != null){
                if (selectMediaBos.get(section).mediaResourceList != null && position < selectMediaBos.get(section).mediaResourceList.size() ){
                    final MediaResource mediaResource = selectMediaBos.get(section).mediaResourceList.get(position);
                    if (mediaResource != null){
                        // Type 0 hides the video marker and type 1 shows it; any other type keeps
                        // the marker visibility the recycled holder already had.
                        if (mediaResource.getType()==0){
                            holder.video.setVisibility(View.GONE);
                    }  else if (mediaResource.getType()==1){
                            holder.video.setVisibility(View.VISIBLE);
                      }
                        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    FrescoUtils.loadLocalThumb(holder.image,mediaResource.getLocal_filePath());
                    // Imported items swap the checkbox for the imported marker; INVISIBLE rather
                    // than GONE keeps the space each view takes in the cell.
                    if (mediaResource.isImported()) {
                        holder.cbCheck.setVisibility(View.INVISIBLE);
                        holder.viewHasImported.setVisibility(View.VISIBLE);
                    } else {
                        holder.cbCheck.setVisibility(View.VISIBLE);
                        holder.viewHasImported.setVisibility(View.INVISIBLE);
                    }
                    // The checked state is set from the model on every bind because holders are
                    // reused across positions.
                    holder.cbCheck.setChecked(mediaResource.isSelected());

                    holder.checkView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the box, stores its new state on the resource, then rebinds
                            // everything so the section header's select-all state is recomputed.
                            holder.cbCheck.setChecked(!holder.cbCheck.isChecked());
                            mediaResource.setSelected(holder.cbCheck.isChecked());
                            notifyDataSetChanged();
                        }
                    });
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type 0 opens a one-item preview list built from this file's path and
                            // name, starting at index 0; type 1 routes the file path to the player
                            // screen; other types do nothing.
                            if (mediaResource.getType()==0){
                                ArrayList<ImageItem>images = new ArrayList<>();
                                ImageItem imageItem = new ImageItem();
                                imageItem.path = mediaResource.getLocal_filePath();
                                imageItem.name = mediaResource.getLocal_fileName();
                                images.add(imageItem);
                                ARouterConfig.RouterImagePreview(mContext,images,0,false);
                            } else if (mediaResource.getType()==1){
                                ARouterConfig.Router("/main/player_activity",mediaResource.getLocal_filePath(),null);
                            }
                        }
                    });
                }
            }
            }
        }
    }
}
