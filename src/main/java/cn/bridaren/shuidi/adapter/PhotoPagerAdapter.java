/*
 * A full-screen photo pager whose pages are caller-prepared layouts at the same index as the
 * images. Creating a page loads the full image for the photo's server id through the supplied
 * Glide RequestManager, fitted inside the view with a placeholder. It also sets a tap that
 * forwards to the optional photo listener. Pages are added on creation and removed on destroy;
 * without a getItemPosition override, the pager keeps existing pages when notified.
 */
package cn.bridaren.shuidi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.bean.resource.ImageInfo;
import cn.bridaren.shuidi.file.DownloadUrl;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 全屏照片分页：每张照片一页 (页面布局由调用者按张数准备好)，点击照片时通知监听者
 */
public class PhotoPagerAdapter extends PagerAdapter {

    public interface OnPhotoClickListener {
        void onPhotoClick(View view);
    }

    private List<ImageInfo> images;
    private List<RelativeLayout> layouts;
    /**
     * Supplied by the caller, so image loads follow the lifecycle the manager was created with.
     */
    private RequestManager imageLoader;
    private OnPhotoClickListener onPhotoClickListener;

    public PhotoPagerAdapter(List<ImageInfo> images, List<RelativeLayout> layouts, RequestManager imageLoader) {
        this.images = images;
        this.layouts = layouts;
        this.imageLoader = imageLoader;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }

    @Override
    public int getCount() {
        // layouts needs at least this many entries.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout layout = layouts.get(position);
        ImageView photo = (ImageView) layout.findViewById(R.id.image);
        imageLoader.load(DownloadUrl.getUrl(true, images.get(position).getServerId()))
                .fitCenter()
                .placeholder(R.mipmap.default_photo)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored.
                if (onPhotoClickListener != null) {
                    onPhotoClickListener.onPhotoClick(v);
                }
            }
        });
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
