/*
 * Shows a screen where the user picks recent photos and videos, grouped by the importer into dated
 * sections, and passes the picked ones back to that importer for import. The caller hands over the
 * importer and media list through static fields in open(), which onCreate copies; without an
 * importer the screen closes at once. Selection is kept as a list of media IDs that both the item
 * tiles and the section header checkboxes read and edit, and each change redraws the list through
 * the adapter. A list footer starts a background MediaStore scan that replaces the media list and
 * regroups it. The confirm button copies the selected media per group and starts the import, whose
 * progress and result return through the listener callbacks.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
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

import cn.cydevex.ui.bitmap.LruBitmapCache;
import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.util.image.AsyncThumbnailLoader;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.other.IMediaImporter;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.config.DateFormat;
import cn.bridaren.shuidi.ui.views.ImageViewCheckable;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.ui.widget.SectionedItemListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivitySelectRecentPhoto extends ActivityClearDrawables implements SectionedItemListAdapter.OnItemClickedListener, View.OnClickListener, IMediaImporter.IMediaImportListener{
    /**
     * Static, so the up to 40 cached thumbnails, keyed by media, outlive a single screen and are
     * reused when it is opened again.
     */
    private static final LruBitmapCache<IMediaImporter.MediaInfo> thumbnailCache = new LruBitmapCache<IMediaImporter.MediaInfo>(40);

    private ArrayList<IMediaImporter.MediaInfo> newMedias;
    private IMediaImporter impoter;
    private ListView list;
    private NavigationBar navBar;
    private GroupAdapter adapter;
    private ArrayList<IMediaImporter.TimeLineGroupMedias> groups;
    private AsyncThumbnailLoader thumbnailLoader;
    private View footView;
    /**
     * Media IDs of the checked items; tiles and group headers derive their checked state from this
     * list rather than from the views, so recycled views always show the right state.
     */
    private ArrayList<Integer> selectMediaIdList = new ArrayList<Integer>();
    private ActivitySelectRecentPhoto.ScanTask _scanTask;
    private MyUiHandler myUiHandler;

    /**
     * Holds what open() received until onCreate copies it into the instance fields; these static
     * fields are set before the activity is started.
     */
    private static ArrayList<IMediaImporter.MediaInfo> destNewMedias;
    private static IMediaImporter destImporter;

    /**
     * The media list is handed over by reference, so the scan task's clear() and add() calls
     * change the caller's list too.
     */
    public static void open(Context context,IMediaImporter impoter, ArrayList<IMediaImporter.MediaInfo> newMedias) {
        destNewMedias = newMedias;
        destImporter=impoter;
        Intent intent = new Intent(context, ActivitySelectRecentPhoto.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_list);

        impoter=destImporter;
        newMedias=destNewMedias;
        // A null importer means the screen was not reached through open(), so it closes without
        // building views or starting the thumbnail loader.
        if(impoter==null){
            finish();
        }else{
            myUiHandler=new MyUiHandler();
            groups = new ArrayList<IMediaImporter.TimeLineGroupMedias>();
            getViews();
            initViews();
            setListener();
            initGroups();

            thumbnailLoader=new AsyncThumbnailLoader(getContentResolver());
            thumbnailLoader.start();

            //重置状态
            ShuiDi.instance().getMediaScanner().reset();
        }
    }

    @Override
    protected void onDestroy() {
        // The loader's thread would otherwise keep running, and holding the views, after the screen.
        if (thumbnailLoader != null) {
            thumbnailLoader.quit();
        }
        super.onDestroy();
    }

    /**
     * Wraps the whole media list into a single bucket and lets the importer split it into
     * time-line groups, which are appended to the groups the adapter shows.
     */
    private  void initGroups(){
        IMediaImporter.BucketMedias bucketMedias=new IMediaImporter.BucketMedias();
        bucketMedias.medias=newMedias;
        List<IMediaImporter.BucketMedias> bucketMediases=new ArrayList<IMediaImporter.BucketMedias>();
        bucketMediases.add(bucketMedias);
        List<IMediaImporter.TimeLineGroupMedias> tempGroups=impoter.analyzeBucketMedias(bucketMediases);
        groups.addAll(tempGroups);
        adapter.notifyDataSetChanged();
    }


    private void hideFootView() {
        list.removeFooterView(footView);
    }



    private void getViews() {
        list = (ListView) findViewById(R.id.list);
        // The footer triggers a full MediaStore scan; it is removed once a scan finishes, so the
        // scan can only be run from it while it is shown.
        footView=View.inflate(this,R.layout.view_recent_photo_footview,null);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDProgressHUD.showProgressHUB(ActivitySelectRecentPhoto.this);
                _scanTask = new ActivitySelectRecentPhoto.ScanTask();
                // From Honeycomb on, execute() runs tasks one at a time on a shared serial
                // executor, so the thread pool is used there to avoid waiting behind other tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    _scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    _scanTask.execute();
                }
            }
        });
        list.addFooterView(footView);
        navBar = (NavigationBar) findViewById(R.id.navBar);
        navBar.setRightBn(0, "确定");
        navBar.setLeftBn(0, "取消");

    }

    private void initViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int itemSpace = getResources().getDimensionPixelSize(R.dimen.common_item_list_space_3_items);
        int itemPaddingLeft = getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
        // Four tiles per row, laid out across the full screen width with the given spacing and
        // side padding.
        adapter = new GroupAdapter(4, itemSpace, itemPaddingLeft, width, this);
        list.setAdapter(adapter);
        adapter.setOnItemClickedListener(this);
        navBar.setTitle("最近照片");
        View layout = findViewById(R.id.photoContentLL);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        params.bottomMargin = 0;
        layout.setLayoutParams(params);
    }

    private void setListener() {
        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);
    }

    @Override
    public void onItemClicked(View itemView) {
        CheckedImageView view = (CheckedImageView) itemView;
        IMediaImporter.MediaInfo media =  view.mediaInfo;
        // Media already imported, and videos over the size limit (which show a toast), cannot be
        // toggled.
        if (!media.imported && isMediaSelectable(media, true)) {
            view.toggle();

            if (view.isChecked()) {
                // Boxing into an Integer makes remove() take the remove(Object) overload, dropping
                // the ID by value; a plain int would remove by list index instead.
                Integer integer=new Integer(media.mediaID);
                selectMediaIdList.add(integer);
            } else {
                Integer integer=new Integer(media.mediaID);
                selectMediaIdList.remove(integer);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Tile for one media item that shows its thumbnail, checked state, imported mark and, for
     * videos, the duration.
     */
    private class CheckedImageView extends ImageViewCheckable implements AsyncThumbnailLoader.AsyncThumbnailLoaderListener {
        private IMediaImporter.MediaInfo mediaInfo;
        private IMediaImporter.TimeLineGroupMedias group;

        public CheckedImageView(Context context) {
            super(context);
        }

        public void setMedia(IMediaImporter.TimeLineGroupMedias group, IMediaImporter.MediaInfo mediaInfo, boolean checked) {
            // Cancels the thumbnail request still pending for the media this recycled view showed
            // before it is rebound.
            clear();

            this.mediaInfo =  mediaInfo;
            this.group = group;

            setChecked(checked);
            loadThumbnail();
            setImported(mediaInfo.imported);
            setVideoViewState(!mediaInfo.isPhoto);
            if (!mediaInfo.isPhoto)
                setVideoDuration(mediaInfo.duration);
        }

        private void loadThumbnail() {
            // A cache hit is shown at once; on a miss the image is cleared and the thumbnail is
            // loaded asynchronously, keyed by the media.
            SDBitmap bitmap = thumbnailCache.get(mediaInfo);
            setImage(bitmap);
            if (bitmap == null) {
                thumbnailLoader.load(mediaInfo, mediaInfo.isPhoto, mediaInfo.mediaID, mediaInfo.path, this);
            }
        }

        @Override
        public void onThumbnailLoadFinish(Object tag, Bitmap bitmap) {
            if (bitmap != null) {
                SDBitmap bmp = new SDBitmap(bitmap);
                thumbnailCache.put(mediaInfo, bmp);
                setImage(bmp);
            }
        }

        @Override
        public void clear() {
            thumbnailLoader.cancelLoad(mediaInfo);
            super.clear();
        }

    }

    /**
     * Section header showing the group's date and a checkbox that selects or clears every item in
     * the group.
     */
    private class GroupHeaderView extends FrameLayout implements View.OnClickListener {
        private IMediaImporter.TimeLineGroupMedias group;
        private TextView textText;
        private ImageView ckFlag;
        private GroupSelectedStatus status;
        private View dividerV;

        public GroupHeaderView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.view_import_group_header, this, true);
            textText = (TextView) findViewById(R.id.textDate);
            ckFlag = (ImageView) findViewById(R.id.groupCkFlag);
            dividerV = findViewById(R.id.divider);
            ckFlag.setOnClickListener(this);
        }

        public void setGroup(IMediaImporter.TimeLineGroupMedias group, GroupSelectedStatus status) {
            this.group = group;
            DateFormat df = DateFormat.instance(group.time);
            int year = df.year();
            int month = df.month();
            int day = df.day();
            // Year, month and day are joined with dots and no zero padding.
            textText.setText(year + "." + month + "." + day);
            updateStatus(status);
            // Groups whose media are all imported get no checkbox, since there is nothing left to
            // select.
            if(group.unImportCount>0){
                ckFlag.setVisibility(VISIBLE);
            }else{
                ckFlag.setVisibility(INVISIBLE);
            }
        }

        public void setShowDivider(boolean show) {
            if (show)
                dividerV.setVisibility(VISIBLE);
            else
                dividerV.setVisibility(GONE);
        }

        public void updateStatus(GroupSelectedStatus s) {
            status = s;
            if (status == GroupSelectedStatus.kChecked) {
                ckFlag.setImageResource(R.drawable.check_box_checked);
            } else if (status == GroupSelectedStatus.kUnChecked) {
                ckFlag.setImageResource(R.drawable.check_box_uncheck);
            }
        }

        @Override
        public void onClick(View view) {
            // Adds each media item that is not imported, not already selected and within the video
            // size limit. Each too-large video shows its own toast and stays unselected, so the
            // header stays unchecked and the next click adds again instead of clearing.
            if (status == GroupSelectedStatus.kUnChecked) {
                for (IMediaImporter.MediaInfo mediaInfo : group.medias) {
                    if (!mediaInfo.imported) {
                        Integer integer=new Integer(mediaInfo.mediaID);
                        if (!selectMediaIdList.contains(integer)) {
                            if (isMediaSelectable(mediaInfo, true)) {
                                selectMediaIdList.add(integer);
                            }
                        }
                    }
                }
            } else {
                // Clearing removes every ID in the group, including ones that were selected one by
                // one.
                for (IMediaImporter.MediaInfo mediaInfo : group.medias) {
                    Integer integer=new Integer(mediaInfo.mediaID);
                    selectMediaIdList.remove(integer);
                }
            }

            // Redraws tiles and headers so both reflect the new selection.
            adapter.notifyDataSetChanged();
        }

    }

    private class GroupAdapter extends SectionedItemListAdapter {

        GroupAdapter(int itemCountOneCell, int itemSpace, int paddingLeftRight, int cellWidth, Context context) {
            super(itemCountOneCell, itemSpace, paddingLeftRight, cellWidth, context);
        }

        @Override
        protected int getSectionItemCount(int sectionIndex) {
            // Reports zero items while the group list is empty or when a group has no media list.
            return groups.size() == 0 ? 0 : (groups.get(sectionIndex).medias == null ? 0 : groups.get(sectionIndex).medias.size());
        }

        @Override
        protected View getItemView() {
            return new CheckedImageView(context);
        }

        @Override
        protected void updateItemViewData(int sectionIndex, int itemIndex, View itemView) {
            IMediaImporter.TimeLineGroupMedias group = groups.get(sectionIndex);
            IMediaImporter.MediaInfo media =  group.medias.get(itemIndex);
            CheckedImageView view = (CheckedImageView) itemView;

            boolean checked = false;
            Integer integer=new Integer(media.mediaID);
            if(selectMediaIdList.contains(integer)){
                checked=true;
            }
            view.setMedia(group, media, checked);
        }

        @Override
        protected int getSectionCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        protected FrameLayout getSectionHeaderView(int sectionIndex, FrameLayout convertView) {
            GroupHeaderView headerView;

            // The frame passed in is reused; the header view is created only the first time and is
            // afterwards taken back as its first child.
            if (convertView.getChildCount() == 0) {
                headerView = new GroupHeaderView(context);
                convertView.addView(headerView);
            } else {
                headerView = (GroupHeaderView) convertView.getChildAt(0);
            }

            IMediaImporter.TimeLineGroupMedias group = groups.get(sectionIndex);
            // A group counts as fully selected when every media item that is not imported is
            // selected, so a group whose items are all imported is marked checked.
            boolean isAllSelect = true;
            for (IMediaImporter.MediaInfo mediaInfo : group.medias) {
                Integer integer=new Integer(mediaInfo.mediaID);
                if (!selectMediaIdList.contains(integer) && !mediaInfo.imported) {
                    isAllSelect = false;
                    break;
                }
            }
            GroupSelectedStatus status;
            if (isAllSelect) {
                status = GroupSelectedStatus.kChecked;
            } else {
                status = GroupSelectedStatus.kUnChecked;
            }

            headerView.setGroup(group, status);

            // The first section has no divider above it.
            if (sectionIndex == 0) {
                headerView.setShowDivider(false);
            } else {
                headerView.setShowDivider(true);
            }
            return convertView;
        }
    }
    private enum GroupSelectedStatus {
        kUnChecked, kChecked
    }



    @Override
    public void onMediaImportedCountUpdate(int count, int total) {
        // The text goes through the handler created in onCreate, so the HUD is updated on the main
        // thread whichever thread reports progress; for example count 3 of total 10 shows
        // "导入:3/10".
        Message message= Message.obtain();
        message.obj="导入:"+count+"/"+total;
        myUiHandler.sendMessage(message);
    }

    @Override
    public void onMediaImportFinish(boolean res, String reason) {
        // On failure the HUD is taken down and the screen stays open; only a success closes it with
        // RESULT_OK.
        SDProgressHUD.dismiss(this);
        if(res){
            setResult(RESULT_OK);
            finish();
        }else{
            Toast.makeText(this,"导入照片失败",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel also reports RESULT_OK, the same result as a successful import.
            case R.id.bnNavbarLeft://取消
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.bnNavbarRight://确定
                submit();
                break;
        }
    }

    private class MyUiHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            String str=(String)msg.obj;
            SDProgressHUD.updateMessage(ActivitySelectRecentPhoto.this, str);
        }
    }

    /**
     * For each group, the selected media are added to a group built from it, and groups left with
     * no media are dropped, so only non-empty groups reach the importer.
     */
    private void submit() {
        ArrayList<IMediaImporter.TimeLineGroupMedias> selectedGroups = new ArrayList<IMediaImporter.TimeLineGroupMedias>();
        for (IMediaImporter.TimeLineGroupMedias group : groups) {
            IMediaImporter.TimeLineGroupMedias groupMedias = new IMediaImporter.TimeLineGroupMedias(group);
            for (IMediaImporter.MediaInfo mediaInfo : group.medias) {
                Integer integer=new Integer(mediaInfo.mediaID);
                if (selectMediaIdList.contains(integer)) {
                        groupMedias.medias.add(mediaInfo);
                }
            }

            if (groupMedias.medias.size() != 0) {
                selectedGroups.add(groupMedias);
            }
        }


        // With nothing selected only a toast is shown; otherwise the HUD stays up until
        // onMediaImportFinish dismisses it.
        if (selectedGroups.size() == 0) {
            Toast.makeText(this, "你还没有选择照片哦~", Toast.LENGTH_SHORT).show();
        } else {
            SDProgressHUD.showProgressHUB(ActivitySelectRecentPhoto.this,"正在导入");
            impoter.importGroupMedias(selectedGroups, this);
        }
    }
    protected boolean isMediaSelectable(IMediaImporter.MediaInfo media, boolean showTips) {
        int maxVideoSizeMB = ShuiDi.controller().getIOnlineConfig().maxVideoSizeMB();
        // Converts megabytes to bytes; for example a limit of 50 gives 52,428,800 bytes.
        int maxVideoSize = maxVideoSizeMB * 1024 * 1024;

        // Only videos are checked; photos are always selectable. File.length() returns 0 for a
        // missing file, so such a video passes.
        if (media != null && !media.isPhoto && new File(media.path).length() > maxVideoSize) {
            if (showTips) {
                ShuiDi.controller().showToast("暂不支持导入" + maxVideoSizeMB + "M以上视频", Toast.LENGTH_SHORT);
            }
            return false;
        } else {
            return true;
        }
    }
    private class ScanTask extends AsyncTask<Void, Void, Void> {
        int mediaCount;
        final private long lastResetTime;

        /**
         * Runs on the main thread when the footer is clicked, emptying the list at once before
         * scanning. The selected IDs are kept, so media found again with the same ID show up
         * checked.
         */
        ScanTask() {
            newMedias.clear();
            groups.clear();
            adapter.notifyDataSetChanged();
            lastResetTime = 0;
            mediaCount = 0;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Any failure is swallowed so onPostExecute still runs, dismissing the HUD and
            // grouping whatever was scanned before the error.
            try{
                doScan();
            } catch (Exception e){
            }

            return null;
        }

        private void doScan() {
            long lastAddTimeSec = 0;
            // DATE_ADDED is stored in seconds, hence the division; with the lower bound of 0 the
            // query takes all media added before now.
            long currentTimeSec = System.currentTimeMillis() / 1000;
            ContentResolver cr = ShuiDi.instance().getContentResolver();
            String[] projection;
            projection = new String[] { "bucket_id", "bucket_display_name", MediaStore.Video.Media._ID, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE };
            String selection = MediaStore.Video.Media.DATE_ADDED + " > " + lastAddTimeSec + " and " + MediaStore.Video.Media.DATE_ADDED + " < " + currentTimeSec;

            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {


                int colId = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int colDataTaken = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int colData = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int colDuration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int colSize = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);

                do {
                    // Videos are added first and images after them; the importer's grouping
                    // decides the order shown.
                    newMedias.add(createMediaInfo(cursor, colId, false, colDataTaken, colData, colDuration, colSize));
                } while (cursor.moveToNext());
            }

            if (cursor != null)
                cursor.close();

            selection = MediaStore.Images.Media.DATE_ADDED + " > " + lastAddTimeSec + " and " + MediaStore.Images.Media.DATE_ADDED + " < " + currentTimeSec;
            projection = new String[] { "bucket_id", "bucket_display_name", MediaStore.Images.Media._ID, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE };
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int colId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int colDataTaken = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int colData = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int colSize = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);

                do {
                    // Photos read no duration, so the data column is passed only to fill that
                    // argument.
                    newMedias.add(createMediaInfo(cursor, colId, true, colDataTaken, colData, colData, colSize));
                } while (cursor.moveToNext());
            }

            if (cursor != null)
                cursor.close();
        }





        @Override
        protected void onPostExecute(Void result) {
            // Only the latest task applies its results; a task replaced by a newer footer click
            // finishes without touching the screen.
            if (_scanTask == this) {
                _scanTask = null;
                SDProgressHUD.dismiss(ActivitySelectRecentPhoto.this);
                // 重新初始化数据,刷新视图
                initGroups();
                // The footer is removed so the scan is not offered again.
                hideFootView();
                adapter.notifyDataSetChanged();
            }
        }
        private IMediaImporter.MediaInfo createMediaInfo(Cursor cursor, int colId, boolean isPhoto, int colDataTaken, int colData, int colDuration, int colSize) {
            IMediaImporter.MediaInfo mediaInfo = new IMediaImporter.MediaInfo();
            mediaInfo.mediaID = cursor.getInt(colId);
            mediaInfo.isPhoto = isPhoto;
            mediaInfo.dateTaken = cursor.getLong(colDataTaken);
            mediaInfo.path = cursor.getString(colData);
            if (!isPhoto)
                mediaInfo.duration = cursor.getLong(colDuration) / 1000;
            else {
                try {
                    // For photos, the EXIF data supplies the rotation and, when it has a positive
                    // date, replaces the MediaStore date taken; an unreadable file keeps the
                    // MediaStore values.
                    ExifInterface exif = new ExifInterface(mediaInfo.path);
                    mediaInfo.degree = Util.getExifDegree(exif);

                    long date = Util.getExifDateMillis(exif);
                    if (date > 0) mediaInfo.dateTaken = date;
                } catch (IOException e) {
                }
            }
            mediaInfo.localID = genLocalID(mediaInfo.path, cursor.getInt(colSize));
            return mediaInfo;
        }

        private String genLocalID(String path, long size) {
            // The ID is the path's hash code and the file size joined by a dot, for example a
            // 2048-byte file gives "<hash>.2048".
            return path.hashCode() + "." + size;
        }
    }



}
