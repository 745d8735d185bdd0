/*
 * Grid adapter for a flat list of MediaResource items, one cell per item, sized to a quarter of
 * the window width less a fixed margin. Images and videos use separate layouts and view types, so
 * a recycled view always matches its item's type. Selected and imported state is read from each
 * resource on every getView. A one-shot selectNotify flag lets a caller refresh only the marks:
 * the next getView after it is set skips thumbnail loading and clears the flag. Taps on a video's
 * selection mark go to an optional listener along with the position.
 */
package cn.bridaren.shuidi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.entity.other.MediaResource;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.utils.PixelUtil;
import cn.bridaren.shuidi.widget.SDImageView;

import java.util.List;

public class MediaSelectorGridAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount and getView read the caller's list directly.
     */
    private List<MediaResource> list;
    protected LayoutInflater mInflater;
    private Context mContext;
    /**
     * Records whether position 0 has been bound with a thumbnail load.
     */
    private ModeDto modeDto;
    /**
     * One-shot flag: when true, the next getView call refreshes only the selection and imported
     * marks, then resets it to false.
     */
    private boolean selectNotify = false;

    /**
     * Callback for a tap on a video cell's selection mark, receiving that mark view and the item
     * position.
     */
    public interface OnItemSeletorOnclickListener{
        void onSelectorClick(ImageView view, int position);
    }

    private OnItemSeletorOnclickListener onItemSeletorOnclickListener;

    public void setOnItemSeletorOnclickListener(OnItemSeletorOnclickListener onItemSeletorOnclickListener) {
        this.onItemSeletorOnclickListener = onItemSeletorOnclickListener;
    }

    public MediaSelectorGridAdapter(Context context, List<MediaResource> list) {
        this.list = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        modeDto = new ModeDto();
    }

    public boolean isSelectNotify() {
        return selectNotify;
    }

    public void setSelectNotify(boolean selectNotify) {
        this.selectNotify = selectNotify;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, matching getItemViewType: 0 for type 0 resources and 1 for every other
        // type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getType() == 0 ? 0 : 1;
    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
        final MediaResource mediaResource = list.get(position);
        final String path = mediaResource.getLocal_filePath();
        ViewHolder viewHolder;
        // The layout is picked from the item type only when a view is first made; a recycled view
        // comes from an item of the same view type (getItemViewType), so mImageViewVideo is set
        // whenever the item is a video.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            if (mediaResource.getType() == 0) {
                convertView = mInflater.inflate(R.layout.media_selector_group_item, null);
            } else {
                convertView = mInflater.inflate(R.layout.media_selector_group_item_video,null);
                viewHolder.mImageViewVideo = (SDImageView) convertView.findViewById(R.id.image2);
            }
            viewHolder.mImageView = (SDImageView) convertView.findViewById(R.id.image);
            viewHolder.mSelect = (ImageView) convertView.findViewById(R.id.select);
            viewHolder.mImportedFlag = (FrameLayout) convertView.findViewById(R.id.viewHasImported);
            // Cell side is (window width minus 39dp) / 4 with integer division. Example: a 1080px
            // window at density 3 gives (1080 - 117) / 4 = 240px.
            int width = PixelUtil.getWindowWidth(mContext);
            int childSize = width - PixelUtil.dp2px(mContext, 39);
            convertView.setLayoutParams(new ViewGroup.LayoutParams(childSize / 4, childSize / 4));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The selection and imported marks are applied before the selectNotify check, so they
        // update even when the thumbnail load is skipped.
        if (mediaResource.isSelected()) {
            viewHolder.mSelect.setImageResource(R.mipmap.ic_select_selected);
        } else {
            viewHolder.mSelect.setImageResource(R.mipmap.ic_select_normal2);
        }

        if (mediaResource.isImported()) {
            viewHolder.mSelect.setVisibility(View.INVISIBLE);
            viewHolder.mImportedFlag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mSelect.setVisibility(View.VISIBLE);
            viewHolder.mImportedFlag.setVisibility(View.INVISIBLE);
        }

        // Only one getView call sees the flag, since it is cleared right here; other cells bound
        // in the same pass load their thumbnails as usual.
        if (selectNotify) {
            selectNotify = false;
        } else {
            if (mediaResource.getType() == 0) {
                viewHolder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                FrescoUtils.loadLocalThumb(viewHolder.mImageView, path);
            } else if (mediaResource.getType() == 1) {
                // Copied into a final local because viewHolder is assigned in two branches and
                // cannot be captured by the anonymous listener directly.
                final ViewHolder holder = viewHolder;
                // The listener is set only for type 1 items; image views never get one, since the
                // two types never share recycled views.
                viewHolder.mSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemSeletorOnclickListener != null){
                            onItemSeletorOnclickListener.onSelectorClick(holder.mSelect,position);
                        }
                    }
                });

                viewHolder.mImageViewVideo.setImageResource(R.drawable.ic_play_white);
                FrescoUtils.loadLocalThumb(viewHolder.mImageView,path);
            }
            // Set once, when position 0 is first bound; later binds leave it true.
            if (position==0 && !modeDto.isHasFirstLoaded()){
                modeDto.setHasFirstLoaded(true);
            }
        }
        return convertView;
    }

    /**
     * Holds the first-load flag for this adapter instance.
     */
    class ModeDto{
        private boolean hasFirstLoaded= false;

        public boolean isHasFirstLoaded() {
            return hasFirstLoaded;
        }

        public void setHasFirstLoaded(boolean hasFirstLoaded) {
            this.hasFirstLoaded = hasFirstLoaded;
        }
    }

    /**
     * Caches child views found in the inflated layout; mImageViewVideo is filled only for video
     * layouts and stays null for image cells.
     */
    public static class ViewHolder {
        public SDImageView mImageView;
        public SDImageView mImageViewVideo;
        public ImageView mSelect;
        public FrameLayout mImportedFlag;
    }
}
