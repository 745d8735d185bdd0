/*
 * An abstract picker screen that lists media buckets from the static lists in BucketLoadTask and,
 * when a row is tapped, starts a subclass-supplied picker activity for that bucket. Subclasses
 * decide three things: the picker intent, whether the from-computer entry shows, and whether
 * onCreate jumps straight into a bucket. Each launch uses request code 27 and sends the bucket id
 * plus this activity's own extras. A RESULT_OK from the picker is passed back to this activity's
 * caller, and this activity then finishes. The last chosen bucket id is kept in the common
 * preference under "last_bucket". The "instance" field points to the live activity between
 * onCreate and onDestroy.
 */
package cn.bridaren.shuidi.ui.tools.selectMediaFromPhone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.util.image.AsyncThumbnailLoader;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.BucketLoadTask;
import cn.bridaren.shuidi.background.data.media.Bucket;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDRemindAlertDlg;

@SuppressLint("NewApi")
public abstract class ActivitySelectMediasSelectBucket extends ActivityClearDrawables implements View.OnClickListener, AdapterView.OnItemClickListener, SDRemindAlertDlg.ConfirmListener {
    /**
     * Set at the end of onCreate and cleared in onDestroy, so it is non-null only while this
     * activity is alive.
     */
    static ActivitySelectMediasSelectBucket instance;
    protected NavigationBar navigationBar;
    private ListView listView;
    private TextView fromPcView;

    private AsyncThumbnailLoader imageLoader;
    private BucketLoadTask bucketList;
    private SDRemindAlertDlg remindDialog;

    private BucketAdapter adapter;

    /**
     * Written with commit, so the id is stored before the call returns; the next auto-open reads
     * it back through getLastBucket.
     */
    public static void saveLastBucket(int bucketId) {
        ShuiDi.controller().getCommonPreference().edit().putInt("last_bucket", bucketId).commit();
    }

    /**
     * Returns -1 when nothing has been saved, and openSelectedBucket treats -1 as "no preference".
     */
    public static int getLastBucket() {
        return ShuiDi.controller().getCommonPreference().getInt("last_bucket", -1);
    }

    /**
     * Picks a bucket in this order: the saved id if it is still listed, else the DCIM bucket if
     * one was found, else the first bucket. For example, a saved id of 5 with listed ids {3, 7}
     * and no DCIM bucket opens bucket 3. With an empty list it shows a toast, finishes and returns
     * false.
     */
    private boolean openSelectedBucket() {
        if (BucketLoadTask.buckets.isEmpty()) {
            Toast.makeText(this, getString(R.string.images_do_not_find), Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }

        Intent intent = createPickerIntent();

        int lastBucket = getLastBucket();
        // No saved bucket, so the same fallback used below (DCIM, then the first bucket) applies.
        if (lastBucket == -1) {
            int newBucketId;
            if (BucketLoadTask.dicmBucket != null) {
                newBucketId = BucketLoadTask.dicmBucket.bucketId;
            } else {
                newBucketId = BucketLoadTask.buckets.get(0).bucketId;
            }
            intent.putExtra("bucket_id", newBucketId);
            // The launching intent's extras are copied after bucket_id is put, so an incoming
            // "bucket_id" extra would replace the chosen one.
            intent.putExtras(getIntent());
            startActivityForResult(intent, 27);
            return true;
        }

        // The saved id may belong to a bucket that no longer exists, so it is only reused if it is
        // still in BucketLoadTask.buckets.
        boolean exist = false;
        for (Bucket bucket : BucketLoadTask.buckets) {
            if (bucket.bucketId == lastBucket) {
                exist = true;
                break;
            }
        }

        if (exist) {
            intent.putExtra("bucket_id", lastBucket);
            intent.putExtras(getIntent());
            startActivityForResult(intent, 27);
            return true;
        }

        int newBucketId;
        if (BucketLoadTask.dicmBucket != null) {
            newBucketId = BucketLoadTask.dicmBucket.bucketId;
        } else {
            newBucketId = BucketLoadTask.buckets.get(0).bucketId;
        }
        intent.putExtra("bucket_id", newBucketId);
        intent.putExtras(getIntent());
        startActivityForResult(intent, 27);
        return true;
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navBar);
        listView = (ListView) findViewById(R.id.list);
        fromPcView = (TextView) findViewById(R.id.fromPC);

        // The adapter keeps no copy of its own; every call reads BucketLoadTask.buckets directly.
        adapter = new BucketAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setupFromPcEntry() {
        if (hasFromComputerEntry()) {
            fromPcView.setVisibility(View.VISIBLE);
            fromPcView.setOnClickListener(this);
        } else {
            fromPcView.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        navigationBar.getLeftBn().setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * The dialog is kept in remindDialog so that onConfirm and onBackPressed can dismiss it and
     * reset the field to null.
     */
    private void showFromComputerDialog() {
        String title = getString(R.string.title_from_computer);
        String subTitle = getString(R.string.title_from_computer_method);
        String confirm = getString(R.string.title_from_computer_got_it);
        remindDialog = new SDRemindAlertDlg(this, title, subTitle, confirm);
        remindDialog.setSDRemindAlertDlgListener(this);
    }

    /**
     * Called once per launch; the caller then adds bucket_id and this activity's extras to the
     * returned intent.
     */
    protected abstract Intent createPickerIntent();

    @Override
    public void onConfirm() {
        remindDialog.dismiss();
        remindDialog = null;
    }

    protected abstract boolean hasFromComputerEntry();

    protected abstract boolean shouldAutoOpenBucket();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 27 (the bucket picker) is handled here. A canceled picker leaves this list
        // open so the user can choose another bucket.
        switch (requestCode) {
            case 27:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker's result data is handed to this activity's caller unchanged.
                    setResult(resultCode, data);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open from-computer dialog first; only when no dialog is open does it
        // leave the screen.
        if (remindDialog != null) {
            remindDialog.dismiss();
            remindDialog = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                // The left navigation button reports a cancel to the caller.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.fromPC:
                showFromComputerDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        imageLoader = new AsyncThumbnailLoader(getContentResolver());
        if (shouldAutoOpenBucket()) {
            openSelectedBucket();
        }
        // Kept so onDestroy can release it; the list and adapter read the static fields of
        // BucketLoadTask instead.
        bucketList = ShuiDi.instance().getBucketLoadTask();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bucket_list);
        initViews();
        setupFromPcEntry();
        bindListeners();
        navigationBar.setTitle(getString(R.string.images_title));
        instance = this;

        // Started before any cell can request a cover; rows only load after the layout pass that
        // follows onCreate. It is quit in onDestroy.
        imageLoader.start();

        ShuiDi.instance().getDB();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onDestroy() {
        // The loader is quit and dropped here, so no cell can use it after this point.
        instance = null;

        imageLoader.quit();
        imageLoader = null;

        if (bucketList != null) {
            bucketList.clear();
            bucketList = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row is a BucketCell made by BucketAdapter, so the cast holds; the bucket is taken
        // from the list by position, since the cell may not be bound yet.
        BucketCell cell = (BucketCell) view;
        Bucket bucket = BucketLoadTask.buckets.get(position);
        Intent intent = createPickerIntent();
        intent.putExtra("bucket_id", bucket.bucketId);
        intent.putExtras(getIntent());
        startActivityForResult(intent, 27);
        // Saved after the picker is started, so the next auto-open goes back to this bucket.
        saveLastBucket(bucket.bucketId);
    }

    @Override
    protected void onResume() {
        // The picker can change the per-bucket selection counts, so rows are rebound on return to
        // show the current "√ n" badges.
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One row of the list, recycled by ListView. It remembers the bucket it shows so that a
     * pending cover load can be cancelled when the row is rebound.
     */
    private class BucketCell extends LinearLayout implements AsyncThumbnailLoader.AsyncThumbnailLoaderListener {
        ImageView coverView;
        TextView nameView;
        TextView countView;
        Bucket bucket;

        public BucketCell(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.view_cell_import_select_bucket, this, true);

            coverView = (ImageView) findViewById(R.id.imgBucketCover);
            nameView = (TextView) findViewById(R.id.textBucketName);
            countView = (TextView) findViewById(R.id.selectImageCount);
        }

        private void refreshCover() {
            coverView.setImageBitmap(bucket.lastMediaBmp);
            // A missing cover is loaded in the background, and onThumbnailLoadFinish stores it on the
            // bucket so later binds reuse it.
            if (bucket.lastMediaBmp == null) {
                imageLoader.load(bucket, !bucket.lastIsVideo, bucket.lastMediaId, bucket.lastMediaPath, this);
            }
        }

        public void bind(Bucket bucket) {
            // A recycled cell may still have a cover request pending for its previous bucket; that
            // request is cancelled before the cell takes the new bucket.
            imageLoader.cancelLoad(this.bucket);
            this.bucket = bucket;

            // photoAlbums must hold an entry for every listed bucket id; getView only calls bind
            // once photoAlbums is non-empty.
            int selectCount = BucketLoadTask.photoAlbums.get(bucket.bucketId).selectCount;

            // Shows the name and total count in full-width parentheses, for example a bucket named
            // Camera with 42 items reads "Camera（42）".
            nameView.setText(bucket.displayName + "（" + Integer.valueOf(bucket.count).toString() + "）");
            // The badge is hidden when nothing is selected; three selected items read "√ 3".
            if (selectCount == 0) {
                countView.setVisibility(View.GONE);
            } else {
                countView.setVisibility(View.VISIBLE);
                countView.setText("√ " + selectCount);
            }

            refreshCover();
        }

        @Override
        public void onThumbnailLoadFinish(Object tag, Bitmap bmp) {
            bucket.lastMediaBmp = bmp;
            coverView.setImageBitmap(bucket.lastMediaBmp);
        }
    }

    /**
     * Rows are counted and fetched by position straight from BucketLoadTask.buckets, so any change
     * to that list shows up after notifyDataSetChanged.
     */
    private class BucketAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return BucketLoadTask.buckets.size();
        }

        @Override
        public Object getItem(int pos) {
            return BucketLoadTask.buckets.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Ids are not used; rows are found by their position in the bucket list.
            return 0;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent) {
            BucketCell cell;
            // A convertView from ListView is always a BucketCell made here, so it is reused rather
            // than inflated again.
            if (v == null) {
                cell = new BucketCell(ActivitySelectMediasSelectBucket.this);
            } else {
                cell = (BucketCell) v;
            }

            // bind only once the selection counts are available
            if (BucketLoadTask.photoAlbums.size() != 0)
            {
                cell.bind(BucketLoadTask.buckets.get(pos));
            }
            return cell;
        }
    }
}
