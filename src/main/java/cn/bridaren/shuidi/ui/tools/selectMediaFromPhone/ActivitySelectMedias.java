/*
 * Shows the images and videos of one MediaStore bucket in a four-column grid, lets the user check
 * items up to a limit, and hands the checked items to a subclass. onCreate reads the intent
 * extras, builds the adapter and starts LoadMediasTask, which queries MediaStore off the main
 * thread, sorts newest first and counts selectable items; onPostExecute publishes the list. Each
 * MediaItemView binds one MediaItem and mirrors its checked state into it, and MediaItem keeps
 * selectedCount and the submit button in step. Thumbnails come from a static cache or from an
 * AsyncThumbnailLoader reached through the static currentActivity.
 */
package cn.bridaren.shuidi.ui.tools.selectMediaFromPhone;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.Toast;

import cn.cydevex.ui.ViewCache;
import cn.cydevex.ui.bitmap.BitmapCache;
import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.list.ItemListAdapter;
import cn.cydevex.util.image.Util;
import cn.cydevex.util.image.AsyncThumbnailLoader;
import cn.cydevex.ui.bitmap.LruBitmapCache;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.other.IMediaImporter;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.views.ImageViewCheckable;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint({"NewApi", "DefaultLocale"})
public abstract class ActivitySelectMedias extends ActivityClearDrawables
        implements View.OnClickListener, ItemListAdapter.OnItemClickedListener {
    // Decides which loader path a thumbnail takes, whether the cell shows video state, and whether
    // the video size limit applies.
    enum MediaType {
        kVideo, kImage
    }

    protected NavigationBar navBar;

    // Zero means no limit; one means single-pick mode, where a tap submits at once and the submit
    // button is hidden.
    protected int selectLimit;
    // Kept in step by MediaItem.setChecked, not by the views.
    protected int selectedCount;
    // Written on the loader thread in doInBackground: the number of loaded items that pass
    // isMediaSelectable with no hint.
    protected int validCount = 0;

    // Static handle so inner views and toasts reach the live activity; set in onCreate and cleared
    // in onDestroy.
    private static ActivitySelectMedias currentActivity;

    // Shared by all instances and keyed by MediaItem; emptied in onDestroy.
    private static final LruBitmapCache<MediaItem> bitmapCache =
            new LruBitmapCache<>(40);

    private ListView listView;
    private MediaAdapter adapter;
    private AsyncThumbnailLoader thumbnailLoader;
    private int bucketId;
    // Bit mask from the select_type extra; loadMedias tests it.
    private int selectType;
    // Doubles as the cancel flag: onDestroy nulls it, and both cursor loops and onPostExecute stop
    // when they see null.
    LoadMediasTask loadTask;

    private static int columns = 4;

    // Null until the first load finishes; the adapter and submitSelection treat null as an empty
    // list.
    private ArrayList<MediaItem> medias = null;

    // Called with the key from buildKey rather than the raw path; returning false drops the item.
    protected abstract boolean isPathAccepted(String path);

    protected abstract void showLoadingTitle();

    protected abstract void onMediasLoaded();

    protected abstract void onSelectionSubmitted(ArrayList<IMediaImporter.MediaInfo> localItems);

    // Keeps the earlier of the MediaStore date and the file's modification time. For example,
    // dateTaken 5000 and lastModified 3000 give 3000, while a lastModified of 0 (File's result
    // when it cannot read the time) leaves 5000.
    private static void clampDateToFileModified(MediaItem media) {
        long lastModified = new File(media.path).lastModified();
        if (lastModified > 0 && lastModified < media.dateTaken) {
            media.dateTaken = lastModified;
        }
    }

    // Runs on the LoadMediasTask thread and fills mediaList with the videos, then the images, of
    // bucketId. It returns early and unsorted once loadTask becomes null.
    private void loadMedias(ArrayList<MediaItem> mediaList) {
        ContentResolver cr = getContentResolver();
        String[] videoProjection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION};
        String whereSql = MediaStore.Video.Media.BUCKET_ID + " = " + bucketId;

        // bit 0x10 of selectType selects videos, bit 1 selects images
        if ((selectType & 0x10) != 0) {
            Cursor videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    videoProjection, whereSql, null, null);


            if (videoCursor != null && videoCursor.moveToFirst()) {
                int colIndexId = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
                int colIndexPath = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int colIndexDateTaken = videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int colIndexSize = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
                int colIndexDuration = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);

                // loadTask is checked at the top and again in the loop condition, so a destroyed
                // activity stops the scan within one row.
                do {
                    if (loadTask == null) return;
                    MediaItem media = new MediaItem();
                    media.mediaId = videoCursor.getInt(colIndexId);
                    media.path = videoCursor.getString(colIndexPath);
                    media.mediaType = MediaType.kVideo;
                    media.dateTaken = videoCursor.getLong(colIndexDateTaken);
                    // DURATION is in milliseconds, so 65432 becomes 65 seconds.
                    media.durationSeconds = videoCursor.getLong(colIndexDuration) / 1000;
                    long sizeBytes = videoCursor.getLong(colIndexSize);
                    // Clamped so a size above the int range is stored as Integer.MAX_VALUE rather
                    // than wrapping negative.
                    media.size = (int) Math.min(sizeBytes, Integer.MAX_VALUE);
                    media.key = buildKey(media.path, (int) sizeBytes);
                    if (isPathAccepted(media.key)) {
                        clampDateToFileModified(media);
                        mediaList.add(media);
                    }
                } while (loadTask != null && videoCursor.moveToNext());
            }
            // Closed whether or not the cursor had rows.
            if (videoCursor != null) {
                videoCursor.close();
            }
        }

        // Images are appended after videos; the final sort interleaves them by date.
        if ((selectType & 1) != 0) {
            String[] imgProjection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.SIZE};

            whereSql = MediaStore.Images.Media.BUCKET_ID + " = " + bucketId;
            Cursor imgCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    imgProjection, whereSql, null, null);

            if (imgCursor != null && imgCursor.moveToFirst()) {
                int colIndexId = imgCursor.getColumnIndex(MediaStore.Images.Media._ID);
                int colIndexPath = imgCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int colIndexDateTaken = imgCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int colIndexSize = imgCursor.getColumnIndex(MediaStore.Images.Media.SIZE);

                do {
                    if (loadTask == null)
                        return;
                    MediaItem media = new MediaItem();
                    media.mediaId = imgCursor.getInt(colIndexId);
                    media.path = imgCursor.getString(colIndexPath);
                    media.mediaType = MediaType.kImage;
                    media.dateTaken = imgCursor.getLong(colIndexDateTaken);
                    media.size = imgCursor.getInt(colIndexSize);
                    media.key = buildKey(media.path, media.size);
                    if (isPathAccepted(media.key)) {
                        clampDateToFileModified(media);
                        mediaList.add(media);
                    }
                } while (loadTask != null && imgCursor.moveToNext());
            }
            if (imgCursor != null)
                imgCursor.close();
        }
        // Sorting after both queries gives one newest-first list; the grid order and the submit
        // order both follow it.
        Collections.sort(mediaList, new DateDescComparator());
    }

    /**
     * 用文件路径的hash + 文件大小作为key，区分不同视频/图片文件的cache。
     *
     * @param path       文件名，用于区分文件
     * @param size       文件大小
     * @return 缓存用的key
     */
    private static String buildKey(String path, long size) {
        return path.hashCode() + "." + size;
    }

    private void findViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        listView = (ListView) findViewById(R.id.list);
    }

    private void bindListeners() {
        navBar.getLeftBn().setOnClickListener(this);
        // The right button is checked for null, so its listener is bound only when it exists.
        if (navBar.getRightBn() != null) {
            navBar.getRightBn().setOnClickListener(this);
        }
        adapter.setOnItemClickedListener(this);
    }

    // Sizes the grid from the screen width, with the same margin on both sides and the item
    // spacing between cells. The adapter shows nothing until medias is set.
    private void setupAdapter() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int space = getResources().getDimensionPixelSize(R.dimen.common_item_list_space_3_items);
        int margin = getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
        adapter = new MediaAdapter(ActivitySelectMedias.columns, space, margin, margin, w, this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The left button leaves without submitting; the right button submits the checked items.
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
            case R.id.bnNavbarRight:
                submitSelection();
                break;
        }
    }

    // Builds MediaInfo entries in list order, newest first. EXIF is read only for images and
    // only at submit, and it may replace dateTaken. Orientation is copied only when EXIF gave a
    // positive value.
    private void submitSelection() {
        // Nothing has loaded yet, so the subclass is not called.
        if (medias == null)
            return;
        ArrayList<IMediaImporter.MediaInfo> selectItem = new ArrayList<>();
        for (MediaItem item : medias) {
            if (item.isChecked()) {
                IMediaImporter.MediaInfo pItem = new IMediaImporter.MediaInfo();
                if (item.mediaType == MediaType.kImage) {
                    item.readExif();
                    pItem.isPhoto = true;
                    if (item.orientation > 0) {
                        pItem.degree = item.orientation;
                    }
                } else {
                    pItem.isPhoto = false;
                }
                pItem.mediaID = item.mediaId;
                pItem.path = item.path;
                pItem.dateTaken = item.dateTaken;
                pItem.duration = item.durationSeconds;
                pItem.localID = item.key;
                selectItem.add(pItem);
            }
        }
        onSelectionSubmitted(selectItem);
    }

    protected void updateTitle(int selectedCount, int selectLimit, int validCount) {
        // With limit 0 or 1 the title shows only a count, using the selected-count hint once at
        // least one item is checked. Otherwise it appends selected/limit, for example 3/9.
        if (selectLimit == 0 || selectLimit == 1) {
            if (selectedCount == 0)
                navBar.setTitle(getString(R.string.select_photo));
            else
                navBar.setTitle(getString(R.string.hint_photo_selected, selectedCount));
        } else {
            navBar.setTitle(getString(R.string.select_photo) + selectedCount + "/" + selectLimit);
        }
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.activity_basic_list);
        // -1 marks a missing extra; the activity then closes at once without loading.
        bucketId = intent.getIntExtra("bucket_id", -1);
        if (bucketId == -1) {
            finish();
        } else {
            selectLimit = intent.getIntExtra("select_limit", 0);
            // The default of 17 is 0x11, so both the video bit and the image bit are set.
            selectType = intent.getIntExtra("select_type", 17);

            findViews();
            navBar.setRightBn(0, getString(R.string.submit));
            // Single-pick mode submits on tap, so the button is hidden but, being INVISIBLE, still
            // keeps its space.
            if (selectLimit == 1)
                navBar.getRightBn().setVisibility(View.INVISIBLE);
            // Must be set before any MediaItemView binds, because loadThumbnail reaches the loader
            // through it.
            currentActivity = this;
            thumbnailLoader = new AsyncThumbnailLoader(getContentResolver());
            thumbnailLoader.start();
            setupAdapter();
            bindListeners();

            selectedCount = 0;
            showLoadingTitle();
            loadTask = new LoadMediasTask();
            // On Honeycomb and later the task runs on the thread pool instead of the serial
            // default executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadTask.execute();
            }
        }
    }

    // Builds results on a worker thread and swaps them into medias only on the main thread, so the
    // adapter never sees a half-filled list.
    private class LoadMediasTask extends AsyncTask<Void, Void, Void> {
        ArrayList<MediaItem> results;

        @Override
        protected Void doInBackground(Void... params) {
            results = new ArrayList<>();
            loadMedias(results);
            // showHint is false here because this runs off the main thread, where no toast is
            // shown.
            validCount = 0;
            for (MediaItem item : results) {
                if (isMediaSelectable(item, false)) {
                    ++validCount;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // A null loadTask means onDestroy already ran, so the list and views are left alone.
            if (loadTask != null) {
                medias = results;
                adapter.notifyDataSetChanged();
                onMediasLoaded();
            }
        }
    }

    // The limit is the online config's megabytes times 1,000,000. With 100 MB, a video of
    // 100,000,001 bytes is refused and, when showHint is true, a toast names 100. Images and null
    // items always pass.
    protected boolean isMediaSelectable(MediaItem item, boolean showHint) {
        long limitsize = ShuiDi.controller().getIOnlineConfig().maxVideoSizeMB() * (1000L * 1000L);
        long limitsizeM = limitsize / (1000L * 1000L);
        if (item != null && MediaType.kVideo == item.mediaType && item.size > limitsize) {//视频大小
            if (showHint) {
                Toast.makeText(currentActivity, getString(R.string.video_unsupport_size, limitsizeM), Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancelling alone does not stop loadMedias, which polls loadTask, so the field is also
        // nulled.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = null;
        currentActivity = null;
        if (thumbnailLoader != null) {
            thumbnailLoader.quit();
        }
        thumbnailLoader = null;
        super.onDestroy();
        // The static cache and the ViewCache pool for MediaItemView would otherwise keep their
        // contents after this activity is gone.
        bitmapCache.clear();
        ViewCache.releaseClassView(MediaItemView.class);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a progress HUD is shown.
        if (!SDProgressHUD.isShowing(this))
            super.onBackPressed();
    }

    private class DateDescComparator implements Comparator<MediaItem> {
        @Override
        public int compare(MediaItem m1, MediaItem m2) {
            return compareByDate(m1, m2);
        }

        /**
         * Returns -1 when m1 is newer, so a larger dateTaken sorts first; for example, 9000 comes
         * before 4000.
         */
        public int compareByDate(MediaItem m1, MediaItem m2) {
            if (m1.dateTaken == m2.dateTaken) return 0;
            return m1.dateTaken < m2.dateTaken ? 1 : -1;
        }
    }

    @Override
    public void onItemClicked(View v) {
        MediaItemView view = (MediaItemView) v;
        MediaItem media = view.media;
        // Single-pick: a valid tap checks the item and submits immediately.
        if (selectLimit == 1) {
            if (isMediaSelectable(media, true)) {
                view.toggle();
                submitSelection();
            }
        } else if (selectLimit == 0 || view.isChecked() || selectedCount < selectLimit) {
            if (isMediaSelectable(media, true)) {
                view.toggle();
                updateTitle(selectedCount, selectLimit, validCount);
            }
        } else {
            Toast.makeText(this, getString(R.string.hint_photo_selected_more, selectLimit), Toast.LENGTH_SHORT).show();
        }
    }

    // One grid cell. Rebinding cancels the previous media's thumbnail request, so a late result
    // does not land on the wrong cell.
    private class MediaItemView extends ImageViewCheckable implements AsyncThumbnailLoader.AsyncThumbnailLoaderListener {
        private MediaItem media;

        private void loadThumbnail() {
            SDBitmap bm = bitmapCache.get(media);
            // A cached bitmap marked unused is treated as a miss and reloaded.
            if (bm != null && !bm.isUnused()) {
                setImage(bm);
            } else {
                // Clearing first keeps a recycled cell from showing the previous item while the
                // load runs.
                setImage(null);
                currentActivity.thumbnailLoader.load(media, MediaType.kImage == media.mediaType,
                        media.mediaId, media.path, this);
            }
        }

        public MediaItemView(Context context) {
            super(context);
        }

        public void cancelLoad() {
            thumbnailLoader.cancelLoad(media);
        }

        public void bind(MediaItem media) {
            cancelLoad();
            this.media = media;
            // A null media gives a blank, invisible cell.
            if (media == null) {
                setImage(null);
                setVisibility(View.INVISIBLE);
            } else {
                // This also syncs media.checked, but the value already matches, so
                // MediaItem.setChecked returns early and selectedCount is unchanged.
                setChecked(media.checked);
                setVisibility(View.VISIBLE);
                loadThumbnail();
                if (media.mediaType == MediaType.kVideo) {
                    setVideoViewState(true);
                    setVideoDuration(media.durationSeconds);
                } else {
                    setVideoViewState(false);
                }
            }
        }

        @Override
        public void onThumbnailLoadFinish(Object key, Bitmap bm) {
            // A null bitmap leaves the cell empty and caches nothing.
            if (bm != null) {
                SDBitmap sdBm = new SDBitmap(bm);
                bitmapCache.put(media, sdBm);
                setImage(sdBm);
            }
        }

        public void setCheckVisible(boolean isCheckVisible) {
            if (isCheckVisible) {
                checkedFlag.setVisibility(View.VISIBLE);
            } else {
                checkedFlag.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void setChecked(boolean c) {
            super.setChecked(c);

            if (media != null) {
                media.setChecked(c);
            }
        }
    }

    private class MediaAdapter extends ItemListAdapter {

        public MediaAdapter(int cell, int sep, int padding_start,
                            int padding_end, int width, Context context) {
            super(cell, sep, padding_start, padding_end, width, context);
        }

        @Override
        public Object getItemData(int position) {
            return medias.get(position);
        }

        @Override
        public void setItemViewData(View view, Object item, int position) {
            MediaItemView itemView = (MediaItemView) view;
            itemView.bind((MediaItem) item);
        }

        /**
         * Zero until the load finishes, so getItemData is never reached while medias is null.
         */
        @Override
        public int getItemCount() {
            return medias == null ? 0 : medias.size();
        }

        @Override
        public View getItemView() {
            MediaItemView view = (MediaItemView) ViewCache.dequeView(MediaItemView.class, getContext());
            if (view == null) {
                view = new MediaItemView(getContext());
            }
            // Single-pick cells hide the check mark, since a tap submits at once.
            if (selectLimit == 1) {
                view.setCheckVisible(false);
            }
            return view;
        }
    }

    // Holds one row of the MediaStore query plus its selection state; its setChecked writes the
    // activity's selectedCount.
    private class MediaItem implements Checkable {
        int mediaId;
        String path;
        MediaType mediaType;
        long dateTaken;
        long durationSeconds;
        int size;
        boolean checked;
        String key;
        /**
         * -1 means EXIF has not been read yet; readExif sets it once.
         */
        int orientation = -1;

        public void readExif() {
            if (-1 == orientation) {
                // Set to 0 before parsing, so a failed read is not retried and leaves no rotation.
                orientation = 0;
                try {
                    ExifInterface exif = new ExifInterface(path);
                    orientation = Util.getExifDegree(exif);
                    long _dateTaken = Util.getExifDateMillis(exif);
                    // Only a positive EXIF date replaces the MediaStore or file-time value.
                    if (_dateTaken > 0)
                        dateTaken = _dateTaken;
                } catch (Exception e) {
                }
            }
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void setChecked(boolean c) {
            // Repeated calls with the same value are ignored, so the count cannot drift.
            if (checked == c)
                return;
            checked = c;
            if (c)
                ++selectedCount;
            else
                --selectedCount;
            // The button is changed only at the 0 and 1 edges; counts above 1 leave it enabled.
            if (selectedCount == 0)
                navBar.getRightBn().setEnabled(false);
            else if (1 == selectedCount)
                navBar.getRightBn().setEnabled(true);
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }
    }
}
