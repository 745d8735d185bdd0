/*
 * Wraps a ViewPager whose adapter makes one Page per position from the data source's media at that
 * index. Pages stay in the pages list from instantiateItem to destroyItem, and that list decides
 * whether a late download may still update a page. Every page change ends in notifyMediaChanged,
 * which hands the delegate the media under the current item; so do an explicit setIndex to the
 * current page and a reported source change. setDataSource must come before the other index calls,
 * and clear drops the pages, their bitmaps and the source.
 */
package cn.bridaren.shuidi.ui.widget.viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.util.image.Util;

/**
 * Pages through the medias of a data source, one PhotoView a page: the thumbnail shows at once
 * and the large image replaces it once its file is on disk (downloaded when missing). A tap on a
 * page asks the delegate to toggle its bars; a drag hides them; each page change is reported.
 */
public class MediaBrowser extends ViewPager {

    public interface MediaBrowserDataSource {
        public int count();

        public IMedia getMedia(int index);
    }

    public interface MediaBrowserDelegate {
        public void hideBar();

        public void toggleBar();

        public void onMediaChanged(IMedia media);
    }

    private MediaBrowserDataSource dataSource;
    private MediaBrowserDelegate delegate;
    private final ArrayList<Page> pages = new ArrayList<Page>();

    public MediaBrowser(Context context) {
        super(context);
        init();
    }

    public MediaBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyMediaChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING && delegate != null)
                    delegate.hideBar();
            }
        });
    }

    public void setDelegate(MediaBrowserDelegate delegate) {
        this.delegate = delegate;
    }

    public void setDataSource(MediaBrowserDataSource dataSource, int index) {
        this.dataSource = dataSource;
        Adapter adapter = new Adapter();
        // The pager's count is a snapshot taken here and in notidifyDataSourceChanged, not read
        // live from the source.
        adapter.count = dataSource.count();
        setAdapter(adapter);
        setIndex(index);
    }

    public void setIndex(int index) {
        if (dataSource == null || index < 0 || index >= dataSource.count())
            return;
        // The pager raises no page-selected event when the item does not move, so the current
        // media is reported here. After setDataSource with index 0, this is the only report for
        // media 0.
        if (index == getCurrentItem())
            notifyMediaChanged();
        setCurrentItem(index, false);
    }

    public int getCurrentMediaIndex() {
        return getCurrentItem();
    }

    /**
     * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager destroy
     * and rebuild every page, so a removed media leaves no stale page.
     */
    public void notidifyDataSourceChanged() {
        if (getAdapter() == null)
            return;
        Adapter adapter = (Adapter) getAdapter();
        adapter.count = dataSource.count();
        adapter.notifyDataSetChanged();
        notifyMediaChanged();
    }

    /** Drops the pages and their bitmaps; the browser shows nothing afterwards. */
    public void clear() {
        for (Page page : new ArrayList<Page>(pages))
            page.release();
        pages.clear();
        dataSource = null;
        // Dropping the adapter makes the pager call destroyItem on its pages, so release runs a
        // second time. It tolerates that because it nulls the bitmap it recycles.
        setAdapter(null);
    }

    private void notifyMediaChanged() {
        if (delegate != null && dataSource != null && dataSource.count() > 0) {
            // Clamps when the source shrank below the current item: count 3 with current item 3
            // reports media 2.
            int index = Math.min(getCurrentItem(), dataSource.count() - 1);
            delegate.onMediaChanged(dataSource.getMedia(index));
        }
    }

    /**
     * Counts the pages the source had when it was last set or reported changed, as the pager
     * requires; a source that shrinks unreported (its screen closing) gives empty pages.
     */
    private class Adapter extends PagerAdapter {
        int count;

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Page) object).view == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions past the source's present count get a page with null media, which stays
            // blank.
            Page page = new Page(dataSource != null && position < dataSource.count()
                    ? dataSource.getMedia(position) : null);
            container.addView(page.view, new LayoutParams());
            pages.add(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Page page = (Page) object;
            container.removeView(page.view);
            page.release();
            pages.remove(page);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after a change of the source (a media removed).
            return POSITION_NONE;
        }
    }

    private class Page implements IFile.FileDownloadListener {
        final IMedia media;
        final PhotoView view;
        Bitmap bitmap;
        IFile image;

        Page(IMedia media) {
            this.media = media;
            view = new PhotoView(getContext());
            if (media == null)
                return;
            // Only pages with a media take taps.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null)
                        delegate.toggleBar();
                }
            });
            IThumbnail thumbnail = media.thumbnail();
            if (thumbnail != null) {
                SDBitmap tbn = thumbnail.bitmap();
                if (tbn != null && tbn.bitmap() != null)
                    view.setImageBitmap(tbn.bitmap());
            }
            image = media.image();
            if (image != null) {
                // A file already on disk that decodes ends setup. A missing path or a failed
                // decode falls through to a download.
                if (image.path() != null && showImage())
                    return;
                image.registerDownloadListener(this);
                image.download();
            }
        }

        private boolean showImage() {
            Bitmap bmp = Util.loadImage(image.path(), IMedia.kPhotoMaxDisplaySideLen);
            if (bmp == null)
                return false;
            // The page owns this decoded bitmap and recycles it on release; the thumbnail's bitmap
            // is left alone.
            bitmap = bmp;
            view.setImageBitmap(bmp);
            return true;
        }

        @Override
        public void onFileDownloadFinish(IFile.FileType type, boolean succ) {
            image.unregisterDownloadListener(this);
            // A page destroyed while downloading is no longer in pages and is not updated.
            if (succ && pages.contains(this) && image.path() != null)
                showImage();
        }

        void release() {
            if (image != null)
                image.unregisterDownloadListener(this);
            // The view lets go of the bitmap before it is recycled, so it never draws a recycled
            // one.
            view.setImageBitmap(null);
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }
}
