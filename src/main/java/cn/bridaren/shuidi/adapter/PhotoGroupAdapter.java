/*
 * Shows a group's photos as square thumbnails sized to fit four per row, loaded by Glide from each
 * photo's server thumbnail URL with a placeholder. Cells are plain ImageViews built in code and
 * reused when recycled.
 */
package cn.bridaren.shuidi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.bean.resource.ImageInfo;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.utils.PixelUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 一组照片的缩略图网格，每行四张正方形
 */
public class PhotoGroupAdapter extends BaseAdapter {
    private Context context;
    private List<ImageInfo> images;

    public PhotoGroupAdapter(Context context, List<ImageInfo> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The image list must be non-null.
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // For a 1080px-wide window at density 3, 25dp is 75px, so each side is (1080 - 75) / 4
            // = 251px, with integer division dropping the remainder.
            int width = (PixelUtil.getWindowWidth(context) - PixelUtil.dp2px(context, 25)) / 4;
            imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Loading into a recycled view replaces Glide's earlier request on it, so a quick scroll
        // does not leave an old thumbnail in the cell.
        Glide.with(context)
                .load(DownloadUrl.getThumbUrl(true, images.get(position).getServerId()))
                .centerCrop()
                .placeholder(R.mipmap.default_photo)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
        return imageView;
    }
}
