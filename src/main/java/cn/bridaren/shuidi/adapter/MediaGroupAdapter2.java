/*
 * A pager over videos, where each page is the caller-prepared RelativeLayout at the same index.
 * Creating a page requests a download of the video's file, loads its "_c" cover with Glide, and
 * wires a tap that reports the page position to the listener if one is set. refresh together with
 * POSITION_NONE makes the pager drop and recreate every page after the list changes.
 */
package cn.bridaren.shuidi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.bean.resource.VideoInfo;
import cn.bridaren.shuidi.file.DownloadManager;
import cn.bridaren.shuidi.file.DownloadUrl;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 视频分页：每个视频一页，显示封面 (id_c)，点击时通知监听者所在的位置 (页面布局由调用者按个数准备好)
 */
public class MediaGroupAdapter2 extends PagerAdapter {

    public interface MediaItemClickListener {
        void onItemClick(View view, int position);
    }

    private List<VideoInfo> videos;
    private List<RelativeLayout> layouts;
    private Context context;
    /**
     * Optional; taps are ignored while it is null.
     */
    private MediaItemClickListener listener;

    public MediaGroupAdapter2(List<VideoInfo> videos, List<RelativeLayout> layouts, Context context) {
        this.videos = videos;
        this.layouts = layouts;
        this.context = context;
    }

    public void setOnItemClickListener(MediaItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 列表变了 (删除后)：所有页重新生成
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page is reported as gone, so notifyDataSetChanged rebuilds all pages
        // instead of keeping ones for removed videos.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // layouts must hold at least as many entries as videos, since pages are taken from it by
        // the same index.
        return videos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        RelativeLayout layout = layouts.get(position);
        ImageView cover = (ImageView) layout.findViewById(R.id.image);
        // 显示的视频同时下载原文件，分享与导出用它
        new DownloadManager(context).downloadMedia(videos.get(position).getServerId());
        // The cover is fitted inside the view, and DiskCacheStrategy.RESULT caches the transformed
        // image rather than the source.
        Glide.with(context)
                .load(DownloadUrl.getUrl(true, videos.get(position).getServerId() + "_c"))
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(cover);
        // The position is fixed when the page is created; refresh recreates pages, so captured
        // positions match the current list.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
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
