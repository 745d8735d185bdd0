/*
 * Shows one media-store bucket's photos and videos as a four-column grid, sectioned by time-line
 * groups, and lets the user pick items that are not yet imported so a MediaImporter can import
 * them. A caller stores the importer through setPendingBucket and starts the screen with a
 * bucket_id extra; onCreate reads both and closes if either yields nothing. LoadBucketsTask
 * queries the bucket's videos and then its images off the main thread, has the importer group them
 * into BucketLoadTask.photoAlbums, and only then lets the adapter report sections. Selections live
 * in per-group sets in the album's checkedGroupMedia map, which the item views, group headers,
 * select-all buttons and count label all read and update. Confirming gathers the sets of every
 * bucket into one import, whose progress and result come back through the listener callbacks.
 */
package cn.bridaren.shuidi.ui.data.media.ingress;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.ViewCache;
import com.umeng.analytics.MobclickAgent;
import cn.cydevex.ui.bitmap.LruBitmapCache;
import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.util.image.AsyncThumbnailLoader;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.Bucket;
import cn.bridaren.shuidi.background.data.media.BucketLoadTask;
import cn.bridaren.shuidi.background.data.media.other.IMediaImporter;
import cn.bridaren.shuidi.background.data.media.other.MediaImporter;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.views.ImageViewCheckable;
import cn.bridaren.shuidi.ui.widget.SectionedItemListAdapter;
import cn.cydevex.ui.widget.list.OnItemClickedListener;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityImportMedias extends ActivityClearDrawables implements View.OnClickListener, IMediaImporter.IMediaImportListener, OnItemClickedListener {
    /**
     * Thumbnails keyed by MediaInfo, shared by every item view and sized by the constructor
     * argument 40; being static, a view rebound to an item seen before gets its bitmap without a
     * new load, and onDestroy empties it.
     */
    private static final LruBitmapCache<IMediaImporter.MediaInfo> bitmapCache = new LruBitmapCache<>(40);
    /**
     * Background thumbnail loader, created and started at the end of onCreate and quit in
     * onDestroy; MediaItemView reaches it statically.
     */
    private static AsyncThumbnailLoader imageLoader;
    /**
     * Importer handed over by setPendingBucket before the activity starts; onCreate copies it into
     * bucket and finishes at once if none was set.
     */
    private static MediaImporter pendingBucket;
    private MediaGridAdapter adapter;
    /**
     * Media-store bucket shown here, from the bucket_id intent extra; it keys
     * BucketLoadTask.photoAlbums and the MediaStore selection.
     */
    private int bucketId;
    /**
     * Album entry for bucketId; updateCountLabel rewrites its selectCount with this bucket's share
     * of the selection.
     */
    private ViewPhotoAlbum bucketStat;
    private TextView confirmButton;
    private ImageView allUncheckedView;
    private ImageView allCheckedView;
    private ListView listView;
    /**
     * Stays false until LoadBucketsTask has finished, so the adapter reports no sections while
     * groups may still be being built.
     */
    private boolean loaded = false;
    private LoadBucketsTask loadTask;
    /**
     * Shared loader from the application object; the adapter and the task treat null as nothing
     * loaded.
     */
    private BucketLoadTask mediaLibrary;
    private NavigationBar navBar;
    /**
     * This usually is the same map object as bucketStat.selectedMap, so selections stay stored in
     * BucketLoadTask after the activity closes. A group is a key only while its set is non-empty, so a
     * missing key means nothing in that group is selected.
     */
    private HashMap<IMediaImporter.TimeLineGroupMedias, HashSet<IMediaImporter.MediaInfo>> selectedMap;
    private TextView selectCountView;
    /**
     * Importer for this screen; it groups the loaded media and performs the import.
     */
    private MediaImporter bucket;
    /**
     * Created on the main thread in onCreate, so progress messages posted from importer callbacks
     * are handled there.
     */
    private ImportHandler handler;
    /**
     * Set once a non-empty selection is handed to the importer so further confirm taps do nothing;
     * a failed import clears it so the user can retry.
     */
    private boolean submitted = false;


    /**
     * Adapter over the groups of BucketLoadTask.photoAlbums for bucketId: one section per group,
     * one grid cell per media item, with selection state read from selectedMap.
     */
    private class MediaGridAdapter extends SectionedItemListAdapter {

        MediaGridAdapter(int columnCount, int space, int margin,
                         int width, Context context) {
            super(columnCount, space, margin, width, context);
        }

        @Override
        protected int getSectionCount() {
            // Reports nothing until loading has finished and the album and its group list exist,
            // so the list stays empty rather than reading half-built data.
            if (ActivityImportMedias.this.loaded
                    && ActivityImportMedias.this.mediaLibrary != null
                    && BucketLoadTask.photoAlbums != null
                    && BucketLoadTask.photoAlbums.get(ActivityImportMedias.this.bucketId) != null) {
                if (BucketLoadTask.photoAlbums.get(ActivityImportMedias.this.bucketId).groups == null) {
                    return 0;
                }
                return BucketLoadTask.photoAlbums.get(ActivityImportMedias.this.bucketId).groups.size();
            }
            return 0;
        }

        @Override
        protected int getSectionItemCount(int section) {
            // Same guards as getSectionCount; the count is the group's full media list, imported
            // items included.
            if (ActivityImportMedias.this.loaded
                    && ActivityImportMedias.this.mediaLibrary != null
                    && BucketLoadTask.photoAlbums != null
                    && BucketLoadTask.photoAlbums.get(ActivityImportMedias.this.bucketId) != null) {
                if (BucketLoadTask.photoAlbums.get(ActivityImportMedias.this.bucketId).groups == null) {
                    return 0;
                }
                return BucketLoadTask.photoAlbums.get(ActivityImportMedias.this.bucketId).groups.get(section).medias.size();
            }
            return 0;
        }

        @Override
        protected FrameLayout getSectionHeaderView(int sectionIndex, FrameLayout view) {
            GroupHeaderView header;
            // The section container is reused: its header child is created on first use and
            // rebound afterwards.
            if (view.getChildCount() == 0) {
                header = new GroupHeaderView(context);
                view.addView(header);
            } else {
                header = (GroupHeaderView) view.getChildAt(0);
            }
            IMediaImporter.TimeLineGroupMedias group = BucketLoadTask.photoAlbums.get(ActivityImportMedias.this.bucketId).groups.get(sectionIndex);
            HashSet<IMediaImporter.MediaInfo> selectGroup = ActivityImportMedias.this.selectedMap.get(group);
            // A group shows checked only when its set holds exactly as many items as are currently
            // selectable. Example: 6 items, 1 imported and 1 oversized video, leave 4 selectable;
            // a set of 4 shows checked, a set of 3 shows unchecked.
            GroupSelectedStatus status = GroupSelectedStatus.kUnChecked;
            if (selectGroup == null) {
                status = GroupSelectedStatus.kUnChecked;
            } else if (selectGroup.size() == ActivityImportMedias.this.selectableCount(group)) {
                status = GroupSelectedStatus.kChecked;
            } else if (selectGroup.size() > 0 && selectGroup.size() < group.unImportCount) {
                status = GroupSelectedStatus.kUnChecked;
            }
            header.bind(group, status);
            // The first section has no divider above it.
            if (sectionIndex == 0) {
                header.setDividerVisible(false);
            } else {
                header.setDividerVisible(true);
            }
            return view;
        }

        @Override
        protected View getItemView() {
            // Item views come from ViewCache when one is free; onDestroy releases that class's
            // cached views.
            View v = ViewCache.dequeView(MediaItemView.class, context);
            if (v == null) {
                return new MediaItemView(context);
            }
            return v;
        }

        @Override
        protected void updateItemViewData(int section, int index, View view) {
            IMediaImporter.TimeLineGroupMedias group = BucketLoadTask.photoAlbums.get(ActivityImportMedias.this.bucketId).groups.get(section);

            IMediaImporter.MediaInfo m = group.medias.get(index);
            MediaItemView itemView = (MediaItemView) view;

            // A missing set means nothing in the group is selected, so the cell is drawn
            // unchecked.
            Set<IMediaImporter.MediaInfo> selectedItems = ActivityImportMedias.this.selectedMap.get(group);
            itemView.bind(group, m, selectedItems != null && selectedItems.contains(m));
        }
    }

    /**
     * Grid cell for one media item: shows its thumbnail, imported marker and video duration, and
     * keeps its item and group so a click can be mapped back to the selection.
     */
    private static class MediaItemView extends ImageViewCheckable implements AsyncThumbnailLoader.AsyncThumbnailLoaderListener {
        private IMediaImporter.MediaInfo media;
        private IMediaImporter.TimeLineGroupMedias group;

        public MediaItemView(Context context) {
            super(context);
        }

        private void loadImage() {
            // The cached bitmap, possibly null, goes to setImage at once, and a load is requested
            // only on a cache miss.
            SDBitmap cachedBitmap = ActivityImportMedias.bitmapCache.get(this.media);
            setImage(cachedBitmap);
            if (cachedBitmap == null) {
                ActivityImportMedias.imageLoader.load(this.media, this.media.isPhoto, this.media.mediaID, this.media.path, this);
            }
        }

        public void cancelLoad() {
            // Clearing media makes any callback still in flight for the old item fail the tag
            // check in onThumbnailLoadFinish.
            ActivityImportMedias.imageLoader.cancelLoad(this.media);
            this.media = null;
        }

        public void bind(IMediaImporter.TimeLineGroupMedias group, IMediaImporter.MediaInfo item, boolean isSelected) {
            // The previous item's load is cancelled before media is replaced, so its result cannot
            // land on this cell.
            cancelLoad();
            this.media = item;
            this.group = group;

            setChecked(isSelected);

            loadImage();

            // Duration is whole seconds, as stored by readMedia.
            setImported(item.imported);
            setVideoViewState(!item.isPhoto);
            if (!item.isPhoto) {
                setVideoDuration(item.duration);
            }
        }

        @Override
        public void onThumbnailLoadFinish(Object tag, Bitmap bitmap) {
            // The tag is compared by identity with the current item; a result for an item this
            // view no longer shows, or a failed load, is dropped.
            if (tag != this.media || bitmap == null) {
                return;
            }
            SDBitmap sdBitmap = new SDBitmap(bitmap);
            // Cached under the current item so a later bind skips the loader.
            ActivityImportMedias.bitmapCache.put(this.media, sdBitmap);
            setImage(sdBitmap);
        }

        @Override
        public void setChecked(boolean checked) {
            super.setChecked(checked);
        }
    }

    /**
     * Header for one group: shows the group's date and a check box that selects or clears every
     * selectable item in that group.
     */
    private class GroupHeaderView extends FrameLayout implements View.OnClickListener {
        private ImageView checkView;
        private TextView dateView;
        private View divider;
        private IMediaImporter.TimeLineGroupMedias group;

        private GroupSelectedStatus selectedStatus;

        public GroupHeaderView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.view_import_group_header, this, true);
            this.dateView = (TextView) findViewById(R.id.textDate);
            this.checkView = (ImageView) findViewById(R.id.groupCkFlag);
            this.divider = findViewById(R.id.divider);
            this.checkView.setOnClickListener(this);
        }

        public void bind(IMediaImporter.TimeLineGroupMedias group, GroupSelectedStatus status) {
            this.group = group;
            // The date is written as year.month.day without zero padding.
            this.dateView.setText(android.text.format.DateFormat.format("yyyy.M.d", group.time));
            setStatus(status);
            // The box is hidden but keeps its space when the group has nothing left to import.
            if (group.unImportCount > 0) {
                checkView.setVisibility(VISIBLE);
            } else {
                checkView.setVisibility(INVISIBLE);
            }
        }

        public void setStatus(GroupSelectedStatus status) {
            this.selectedStatus = status;
            if (this.selectedStatus == GroupSelectedStatus.kChecked) {
                this.checkView.setImageResource(R.drawable.check_box_checked);
            } else if (this.selectedStatus == GroupSelectedStatus.kUnChecked) {
                this.checkView.setImageResource(R.drawable.check_box_uncheck);
            } else {
                this.checkView.setImageResource(R.drawable.checkbox_part_check);
            }
        }

        public void setDividerVisible(boolean visible) {
            if (visible) {
                this.divider.setVisibility(View.VISIBLE);
            } else {
                this.divider.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            HashSet<IMediaImporter.MediaInfo> set = ActivityImportMedias.this.selectedMap.get(this.group);
            // From unchecked, every unimported selectable item is added to the group's existing
            // set or a new one; from checked, the whole group is dropped from the map.
            if (this.selectedStatus == GroupSelectedStatus.kUnChecked) {
                if (set == null) {
                    set = new HashSet();
                }
                // Only the first oversized video raises a toast; checkLimite turns false after it
                // so later items are tested quietly.
                boolean checkLimite = true;
                for (IMediaImporter.MediaInfo item : this.group.medias) {
                    if (!item.imported) {
                        if (ActivityImportMedias.this.isSelectable(item, checkLimite)) {
                            set.add(item);
                        } else {
                            checkLimite = false;
                        }
                    }
                }
                // If nothing could be selected the map is left untouched, keeping the rule that
                // only non-empty sets are stored.
                if (set.isEmpty()) {
                    return;
                }
                ActivityImportMedias.this.selectedMap.put(this.group, set);
            } else {
                ActivityImportMedias.this.selectedMap.remove(this.group);
            }
            // The count label, grid and select-all buttons are refreshed after each change to
            // selectedMap.
            ActivityImportMedias.this.updateCountLabel();
            ActivityImportMedias.this.adapter.notifyDataSetChanged();
            ActivityImportMedias.this.updateCheckAllState();
        }
    }

    /**
     * Must be called before the activity is launched; the value is static and read once in
     * onCreate.
     */
    public static void setPendingBucket(MediaImporter pendingBucket) {
        ActivityImportMedias.pendingBucket = pendingBucket;
    }

    /**
     * Shows the progress HUD and starts the import with this activity as listener; progress and
     * the result return through onMediaImportedCountUpdate and onMediaImportFinish.
     */
    private void startImport(ArrayList<IMediaImporter.TimeLineGroupMedias> groups) {
        SDProgressHUD.showProgressHUB(this, getString(R.string.images_loading));
        bucket.importGroupMedias(groups, this);
    }

    private void importList(ArrayList<IMediaImporter.TimeLineGroupMedias> groups) {
        startImport(groups);
    }

    /**
     * Selecting all works group by group like the header click, adding to any existing sets;
     * clearing removes only this bucket's groups, so picks made in other buckets stay.
     */
    private void setAllChecked(boolean checked) {
        if (checked) {
            for (IMediaImporter.TimeLineGroupMedias group : BucketLoadTask.photoAlbums.get(bucketId).groups) {
                HashSet<IMediaImporter.MediaInfo> set = selectedMap.get(group);
                if (set == null) {
                    set = new HashSet();
                }
                // At most one size toast per group.
                boolean checkLimite = true;
                for (IMediaImporter.MediaInfo media : group.medias) {
                    if (!media.imported) {
                        if (isSelectable(media, checkLimite)) {
                            set.add(media);
                        } else {
                            checkLimite = false;
                        }
                    }
                }
                if (!set.isEmpty()) {
                    selectedMap.put(group, set);
                }
            }
        } else {
            for (IMediaImporter.TimeLineGroupMedias group : BucketLoadTask.photoAlbums.get(bucketId).groups) {
                selectedMap.remove(group);
            }
        }
        updateCountLabel();
        adapter.notifyDataSetChanged();
        updateCheckAllState();
    }

    private void bindViews() {
        this.listView = (ListView) findViewById(R.id.list);
        this.navBar = (NavigationBar) findViewById(R.id.navBar);
        this.confirmButton = (TextView) findViewById(R.id.bn_ok);
        this.selectCountView = (TextView) findViewById(R.id.selectCount);
        this.allUncheckedView = (ImageView) findViewById(R.id.allUnChecked);
        this.allCheckedView = (ImageView) findViewById(R.id.allChecked);

        // okView holds the confirm button and count badge and is made visible for this screen.
        findViewById(R.id.okView).setVisibility(View.VISIBLE);
    }

    private void setupList() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        int space = getResources().getDimensionPixelSize(R.dimen.common_item_list_space_3_items);
        int margin = getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
        // Four columns, whose width the adapter derives from the screen width, the item spacing
        // and the side margins.
        int columnCount = 4;

        adapter = new MediaGridAdapter(columnCount, space, margin, screenWidth, this);
        listView.setAdapter(adapter);
        adapter.setOnItemClickedListener(this);

        navBar.setTitle(getString(R.string.images_title));
        navBar.setRightBn(0, getString(R.string.images_cancel));
    }

    private void setListeners() {
        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        allUncheckedView.setOnClickListener(this);
        allCheckedView.setOnClickListener(this);
    }

    /**
     * Recounts the selection over every bucket in BucketLoadTask.buckets, not just this one, while
     * storing this bucket's part in bucketStat.selectCount.
     */
    private void updateCountLabel() {
        bucketStat.selectCount = 0;
        int selectCount = 0;
        for (Bucket bucketRef : BucketLoadTask.buckets) {
            int bucketId = bucketRef.bucketId;
            if (BucketLoadTask.photoAlbums.get(bucketId).groups != null) {
                for (IMediaImporter.TimeLineGroupMedias group : BucketLoadTask.photoAlbums.get(bucketId).groups) {
                    HashSet<IMediaImporter.MediaInfo> groupSet = BucketLoadTask.photoAlbums.get(bucketId).checkedGroupMedia.get(group);
                    if (groupSet != null) {
                        selectCount += groupSet.size();
                        if (bucketId == this.bucketId) {
                            bucketStat.selectCount += groupSet.size();
                        }
                    }
                }
            }
        }
        // Any selection gives the confirm button its enabled background and shows a badge capped
        // at 99+; for example 120 selected shows 99+ and 7 shows 7.
        if (selectCount != 0) {
            confirmButton.setBackgroundResource(R.drawable.blue_button_bg);
            selectCountView.setVisibility(View.VISIBLE);
            if (selectCount > 99) {
                selectCountView.setText("99+");
            } else {
                selectCountView.setText(selectCount + "");
            }
        } else {
            selectCountView.setVisibility(View.GONE);
            confirmButton.setBackgroundResource(R.drawable.blue_button_disable_bg);
        }
    }

    /**
     * Picks which select-all image to show by comparing this bucket's selected count with its
     * selectable count.
     */
    private void updateCheckAllState() {
        if (BucketLoadTask.photoAlbums.get(this.bucketId) == null || BucketLoadTask.photoAlbums.get(this.bucketId).groups == null) {
            return;
        }
        int selectcount = 0;
        for (IMediaImporter.TimeLineGroupMedias group : BucketLoadTask.photoAlbums.get(this.bucketId).groups) {
            HashSet<IMediaImporter.MediaInfo> groupSet = BucketLoadTask.photoAlbums.get(this.bucketId).checkedGroupMedia.get(group);
            if (groupSet != null) {
                selectcount += groupSet.size();
            }
        }
        int unSelectedCount = 0;
        for (IMediaImporter.TimeLineGroupMedias group2 : BucketLoadTask.photoAlbums.get(this.bucketId).groups) {
            for (IMediaImporter.MediaInfo item : group2.medias) {
                // Counts unimported items that pass the size check, without toasts.
                if (!item.imported && isSelectable(item, false)) {
                    unSelectedCount++;
                }
            }
        }
        // All-checked shows only when both counts are positive and equal. Example: 10 unimported
        // items of which 2 are oversized videos give 8; with 8 selected the all-checked image
        // shows, with 7 or none it does not.
        if (selectcount <= 0 || unSelectedCount <= 0 || selectcount != unSelectedCount) {
            this.allCheckedView.setVisibility(View.GONE);
            this.allUncheckedView.setVisibility(View.VISIBLE);
            return;
        }
        this.allCheckedView.setVisibility(View.VISIBLE);
        this.allUncheckedView.setVisibility(View.GONE);
    }

    /**
     * Collects selections from every bucket into new groups, each built from its source group plus
     * its selected items, then starts a single import.
     */
    private void submitSelection() {
        if (!submitted) {
            ArrayList<IMediaImporter.TimeLineGroupMedias> data = new ArrayList();
            for (Bucket bucketRef : BucketLoadTask.buckets) {
                int bucketId = bucketRef.bucketId;
                if (BucketLoadTask.photoAlbums.get(bucketId).groups != null) {
                    for (IMediaImporter.TimeLineGroupMedias group : BucketLoadTask.photoAlbums.get(bucketId).groups) {
                        HashSet<IMediaImporter.MediaInfo> groupSet = BucketLoadTask.photoAlbums.get(bucketId).checkedGroupMedia.get(group);
                        if (groupSet != null) {
                            IMediaImporter.TimeLineGroupMedias newGroup = new IMediaImporter.TimeLineGroupMedias(group);
                            newGroup.medias.addAll(groupSet);
                            data.add(newGroup);
                        }
                    }
                }
            }
            // An empty selection only shows a toast and leaves submitted false.
            if (data.size() == 0) {
                Toast.makeText(this, getString(R.string.images_no_photo_selected), Toast.LENGTH_SHORT).show();
                return;
            }
            importList(data);
            this.submitted = true;
        }
    }

    /**
     * Formats the progress text and posts it to handler, so the HUD is updated on the main thread
     * whichever thread the importer calls from.
     */
    @Override
    public void onMediaImportedCountUpdate(int progress, int total) {
        Message msg = Message.obtain();
        msg.obj = getString(R.string.images_import, progress, total);
        this.handler.sendMessage(msg);
    }

    @Override
    public void onMediaImportFinish(boolean granted, String reason) {
        // On success the screen closes with RESULT_OK; on failure submitted is cleared so the user
        // can confirm again.
        if (granted) {
            SDProgressHUD.dismiss(this);
            setResult(RESULT_OK);
            finish();
            return;
        }
        SDProgressHUD.dismiss(this);
        this.submitted = false;
        Toast.makeText(this, getString(R.string.images_import_failed), Toast.LENGTH_LONG).show();
    }

    /**
     * Number of items in the group that are not imported and pass the size check; decides whether
     * a header shows checked.
     */
    private int selectableCount(IMediaImporter.TimeLineGroupMedias group) {
        int count = 0;
        for (IMediaImporter.MediaInfo item : group.medias) {
            if (!item.imported && isSelectable(item, false)) {
                count++;
            }
        }
        return count;
    }

    protected boolean isSelectable(IMediaImporter.MediaInfo item, boolean showDialog) {
        // The online config gives the video limit in megabytes, turned into bytes at 1,000,000 per
        // megabyte. Example: a limit of 50 gives 50,000,000 bytes, so a 60,000,000-byte video is
        // refused and the toast shows 50.
        long limitFileSize = ShuiDi.controller().getIOnlineConfig().maxVideoSizeMB() * 1000000L;
        long limitMByte = limitFileSize / ((long) 1000000);
        // Null items and photos pass; only videos are measured, by the file's length on disk,
        // which java.io.File reports as 0 for a missing file, so such a video passes.
        if (item == null || item.isPhoto || new File(item.path).length() <= limitFileSize) {
            return true;
        }
        // onItemClicked passes true, and the header and select-all paths pass true only until
        // their first refusal.
        if (showDialog) {
            ShuiDi.controller().showToast(getString(R.string.images_not_support, limitMByte), 0);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back closes with RESULT_OK, the same result as the right navigation button.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left navigation button closes without setting a result.
            case R.id.bnNavbarLeft:
                finish();
                return;
            case R.id.bnNavbarRight:
                setResult(RESULT_OK);
                finish();
                return;
            case R.id.bn_ok: {
                submitSelection();
                return;
            }
            case R.id.allUnChecked: {
                // Records an analytics event before selecting everything in this bucket.
                MobclickAgent.onEvent(ShuiDi.instance(), "079");
                setAllChecked(true);
                return;
            }
            case R.id.allChecked: {
                MobclickAgent.onEvent(ShuiDi.instance(), "080");
                setAllChecked(false);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Setup order matters: the importer and album entry must exist or the screen closes, views and
     * listeners are bound before the count label and select-all state are drawn from the stored
     * selection, and the load task then fills the groups while a HUD is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_list);
        mediaLibrary = ShuiDi.instance().getBucketLoadTask();

        this.bucket = ActivityImportMedias.pendingBucket;
        if (this.bucket == null) {
            finish();
            return;
        }

        this.handler = new ImportHandler();
        // Bucket id 0 is used when the intent carries no extra. Any id that has no BucketLoadTask
        // entry closes the screen.
        this.bucketId = getIntent().getIntExtra("bucket_id", 0);
        this.bucketStat = BucketLoadTask.photoAlbums.get(bucketId);
        if (this.bucketStat == null) {
            finish();
            return;
        }
        // Using the album's own map keeps selections across visits to this bucket and lets the
        // count label read them through BucketLoadTask.
        this.selectedMap = this.bucketStat.checkedGroupMedia;
        if (this.selectedMap == null) {
            this.selectedMap = new HashMap();
        }
        bindViews();
        setupList();
        setListeners();
        updateCountLabel();
        updateCheckAllState();
        SDProgressHUD.showProgressHUB(this);
        this.loadTask = new LoadBucketsTask();
        // On Honeycomb and later the task runs on the thread pool executor, so it runs beside
        // other AsyncTasks instead of queuing behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            this.loadTask.execute(new Void[0]);
        }
        // Item views are bound only after loading ends, because sections appear only once loaded
        // is true, so the loader exists before any thumbnail is requested.
        imageLoader = new AsyncThumbnailLoader(getContentResolver());
        imageLoader.start();
    }

    /**
     * Runs on the main thread's looper and shows each posted string in the progress HUD.
     */
    private class ImportHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String msgstring = (String) msg.obj;
            SDProgressHUD.updateMessage(ActivityImportMedias.this, msgstring);
        }
    }

    @Override
    protected void onDestroy() {
        // The loader's thread is stopped, and the field cleared because it is static. Any later
        // use from a leftover view would hit null.
        if (imageLoader != null) {
            imageLoader.quit();
        }
        imageLoader = null;
        super.onDestroy();
        // Cached thumbnails and pooled item views go with the screen.
        bitmapCache.clear();
        ViewCache.releaseClassView(MediaItemView.class);
    }

    /**
     * Reads this bucket's videos and images from MediaStore in the background, has the importer
     * group them, and refreshes the UI when done.
     */
    private class LoadBucketsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holder for this run's query results; onPostExecute clears its list and drops it.
         */
        private IMediaImporter.BucketMedias bucket;

        /**
         * Builds one MediaInfo from the current cursor row; queryMedia looks up the column indexes
         * once per query.
         */
        private IMediaImporter.MediaInfo readMedia(Cursor cursor, int id_col, boolean isImage, int date_col, int data_col, int duration_col, int size_col){
            IMediaImporter.MediaInfo media = new IMediaImporter.MediaInfo();
            media.mediaID = cursor.getInt(id_col);
            media.isPhoto = isImage;
            media.dateTaken = cursor.getLong(date_col);
            media.path = cursor.getString(data_col);
            if (!isImage) {
                // MediaStore duration is in milliseconds and is stored as whole seconds; 65,400 ms
                // becomes 65.
                media.duration = cursor.getLong(duration_col) / 1000;
            } else {
                try {
                    // For photos, EXIF supplies the rotation and, when it holds a positive date, a
                    // capture time that replaces the media store's DATE_TAKEN.
                    ExifInterface exif = new ExifInterface(media.path);
                    media.degree = Util.getExifDegree(exif);
                    long date_lng = Util.getExifDateMillis(exif);
                    if (date_lng > 0) {
                        media.dateTaken = date_lng;
                    }
                } catch (IOException ex) {
                    // unreadable EXIF: keep the values from the media store
                }
            }
            // localID joins the path's hash code and the file size with a dot; a 2,048-byte file
            // gives the hash followed by .2048.
            media.localID = makeKey(media.path, cursor.getInt(size_col));
            return media;
        }

        private String makeKey(String path, long size) {
            return path.hashCode() + "." + size;
        }

        private void queryMedia() {
            ContentResolver contentResolver = getContentResolver();

            // The selection compares bucket_id with the numeric id directly, with no selection
            // arguments.
            String select = "bucket_id = " + bucketId;
            String[] columns = new String[]{
                    MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,

                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.SIZE
            };
            Cursor cursorMedia = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    columns, select, null, null);
            if (cursorMedia != null && cursorMedia.moveToFirst()) {
                int name_col = cursorMedia.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int id_col = cursorMedia.getColumnIndex(MediaStore.Video.Media._ID);
                int date_col = cursorMedia.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int data_col = cursorMedia.getColumnIndex(MediaStore.Video.Media.DATA);
                int duration_col = cursorMedia.getColumnIndex(MediaStore.Video.Media.DURATION);
                int size_col = cursorMedia.getColumnIndex(MediaStore.Video.Media.SIZE);
                // The bucket name comes from the first row read; videos are queried before images,
                // so a bucket holding videos takes its name from a video row.
                do {
                    if (bucket.bucketName == null) {
                        bucket.bucketName = cursorMedia.getString(name_col);
                    }
                    IMediaImporter.MediaInfo media = readMedia(cursorMedia, id_col, false, date_col, data_col, duration_col, size_col);
                    bucket.medias.add(media);
                } while (cursorMedia.moveToNext());
            }
            if (cursorMedia != null) {
                cursorMedia.close();
            }

            select = "bucket_id = " + bucketId;
            columns = new String[]{
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,

                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE
            };
            cursorMedia = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, select, null, null);
            if (cursorMedia != null && cursorMedia.moveToFirst()) {
                int name_col = cursorMedia.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int id_col = cursorMedia.getColumnIndex(MediaStore.Images.Media._ID);
                int date_col = cursorMedia.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int data_col = cursorMedia.getColumnIndex(MediaStore.Images.Media.DATA);
                int size_col = cursorMedia.getColumnIndex(MediaStore.Images.Media.SIZE);
                do {
                    if (bucket.bucketName == null) {
                        bucket.bucketName = cursorMedia.getString(name_col);
                    }
                    // Photos pass 0 as the duration column, which readMedia ignores for images.
                    IMediaImporter.MediaInfo media = readMedia(cursorMedia, id_col, true, date_col, data_col, 0, size_col);
                    bucket.medias.add(media);
                } while (cursorMedia.moveToNext());
            }
            if (cursorMedia != null) {
                cursorMedia.close();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fresh holder for this run's items, tagged with the bucket id.
            bucket = new IMediaImporter.BucketMedias();
            bucket.bucketId = bucketId;
            bucket.medias = new ArrayList();
            queryMedia();

            List<IMediaImporter.BucketMedias> mediaList = new ArrayList();
            mediaList.add(bucket);
            // Groups are built only once per bucket. If BucketLoadTask already holds groups, the fresh
            // query results are thrown away.
            if (mediaLibrary != null && BucketLoadTask.photoAlbums != null
                    && BucketLoadTask.photoAlbums.get(bucketId) != null
                    && BucketLoadTask.photoAlbums.get(bucketId).groups == null) {
                // Grouping is done by the importer held by the activity, still on the background
                // thread.
                BucketLoadTask.photoAlbums.get(bucketId).groups = ActivityImportMedias.this.bucket.analyzeBucketMedias(mediaList);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void values) {
            // The temporary item list is cleared after grouping. The groups kept in BucketLoadTask are
            // what the adapter reads.
            if (this.bucket != null) {
                if (this.bucket.medias != null) {
                    this.bucket.medias.clear();
                }
                this.bucket = null;
            }
            // The UI is refreshed only while loadTask is set; setting loaded lets the adapter
            // start reporting sections.
            if (loadTask != null) {
                ActivityImportMedias.this.loaded = true;
                adapter.notifyDataSetChanged();
                updateCheckAllState();
                SDProgressHUD.dismiss(ActivityImportMedias.this);
            }
        }
    }

    /**
     * Only two states exist, so a group with some but not all items selected shows unchecked.
     */
    private static enum GroupSelectedStatus {
        kUnChecked, kChecked
    }

    /**
     * Imported items and oversized videos ignore the click, the latter with a toast; otherwise the
     * cell's check is toggled and the item is added to or removed from its group's set.
     */
    @Override
    public void onItemClicked(View view) {
        MediaItemView itemView = (MediaItemView) view;
        IMediaImporter.TimeLineGroupMedias group = itemView.group;
        IMediaImporter.MediaInfo item = itemView.media;
        if (!item.imported && isSelectable(item, true)) {
            itemView.toggle();
            HashSet<IMediaImporter.MediaInfo> groupSet = selectedMap.get(group);
            if (itemView.isChecked()) {
                if (groupSet == null) {
                    groupSet = new HashSet<>();
                    selectedMap.put(group, groupSet);
                    groupSet.add(item);
                } else {
                    groupSet.add(item);
                }
            } else {
                groupSet.remove(item);
                // An emptied set is removed so a missing key keeps meaning nothing in the group is
                // selected.
                if (groupSet.isEmpty()) {
                    selectedMap.remove(group);
                }
            }
            adapter.notifyDataSetChanged();
            updateCountLabel();
            updateCheckAllState();
        }
    }
}
