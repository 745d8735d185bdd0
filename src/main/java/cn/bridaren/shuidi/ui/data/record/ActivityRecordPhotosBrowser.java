/*
 * Full-screen swipeable viewer for a record's photos, starting at a given index; tapping any photo
 * closes it. The record comes in through a static field set by openMyRecordPhoto and cleared in
 * onCreate, and the start index comes in an Intent extra. ViewFlow asks ImageAdapter for pages.
 * Each page is an ImageViewWithLoad that decodes the photo from its local path, or starts a
 * download and shows a spinning indicator until the download listener fires. Every page view ever
 * created is kept in a list so onDestroy can unregister its listener and recycle its bitmap.
 */
package cn.bridaren.shuidi.ui.data.record;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.cydevex.ui.widget.ViewClearable;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.record.IRecord;
import cn.bridaren.shuidi.background.data.record.RecordPhoto;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class ActivityRecordPhotosBrowser extends ActivityClearDrawables implements View.OnClickListener {
    /**
     * Intent extra key holding the index of the photo to show first; it defaults to 0 when absent.
     */
    private static final String kInitPosition = "init_position";

    /**
     * Every page view the adapter has created, kept only so onDestroy can release their bitmaps
     * and listeners.
     */
    private ArrayList<ImageViewWithLoad> views;
    private ViewFlow viewFlow;
    private ImageAdapter adapter;
    private List<RecordPhoto> photoList;
    private IRecord record;
    private static IRecord destRecord = null;

    public static void openMyRecordPhoto(Context context, int position, IRecord record) {
        ActivityRecordPhotosBrowser.destRecord = record;
        Intent intent = new Intent(context, ActivityRecordPhotosBrowser.class);
        intent.putExtra(kInitPosition, position);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record_photos_browser);
        views = new ArrayList<ImageViewWithLoad>();
        int position = getIntent().getIntExtra(kInitPosition, 0);
        record = destRecord;
        // The record is cleared after it is read so a later launch does not reuse it; a missing
        // record closes the screen.
        this.destRecord = null;
        if (record == null) {
            finish();
            return;
        }
        photoList = record.getPhotos();

        viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        viewFlow.setFlowIndicator(indic);

        adapter = new ImageAdapter();
        // The second argument makes the flow open on the tapped photo rather than the first one.
        viewFlow.setAdapter(adapter, position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        for (ImageViewWithLoad view : views) {
            // setPhoto(null) runs clear(), which stops the spinner, detaches the download listener
            // and recycles the bitmap.
            if (view.photo != null)
                view.setPhoto(null);
        }
    }

    ///////// ViewClickListener

    @Override
    public void onClick(View v) {
        finish();
    }

    ///////// inner adapter

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public Object getItem(int position) {
            return photoList.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled page views are reused; only newly built ones get the tap-to-close listener
            // and are added to the list for cleanup.
            ImageViewWithLoad imgView = (ImageViewWithLoad) convertView;
            if (imgView == null) {
                imgView = new ImageViewWithLoad(ActivityRecordPhotosBrowser.this);
                imgView.setOnClickListener(ActivityRecordPhotosBrowser.this);
                views.add(imgView);
            }
            // Reassigning a photo first clears the view's previous photo, bitmap and listener
            // inside setPhoto.
            imgView.setPhoto(photoList.get(position));
            return imgView;
        }
    }

    /**
     * Two stacked layers: the full-size photo, and a centered loading icon that spins while the
     * file downloads.
     */
    private class ImageViewWithLoad extends FrameLayout
            implements IFile.FileDownloadListener, ViewClearable {
        private ImageView imageView;
        private ImageView imageLoad;
        private RecordPhoto photo;
        private RotateAnimation animation;
        private Bitmap bmp;

        public ImageViewWithLoad(Context context) {
            super(context);

            setBackgroundColor(getResources().getColor(R.color.black));
            imageView = new ImageView(context);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(imageView, lp);

            imageLoad = new ImageView(context);
            int dim = getResources().getDimensionPixelSize(R.dimen.progress_img_big_size);
            lp = new LayoutParams(dim, dim);
            lp.gravity = Gravity.CENTER;
            imageLoad.setVisibility(INVISIBLE);
            addView(imageLoad, lp);
            imageLoad.setImageResource(R.drawable.progress_img);

            // One full turn per second around the icon's center, at constant speed and repeating
            // without end until cleared.
            this.animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            this.animation.setInterpolator(new LinearInterpolator());
            this.animation.setDuration(1000);
            this.animation.setFillAfter(true);
            this.animation.setRepeatCount(RotateAnimation.INFINITE);
            this.animation.setRepeatMode(RotateAnimation.RESTART);
        }

        public void setPhoto(RecordPhoto photo) {
            // clear() must run before photo is replaced, because it unregisters the listener from
            // the old photo's file.
            clear();
            this.photo = photo;
            if (photo == null)
                return;
            IFile f = photo.getPhoto();
            // The listener is registered even when the file is already local, and it stays
            // registered until clear() is called.
            f.registerDownloadListener(this);
            String path = f.path();
            // A null path means the file is not on the device yet, so a download is started and
            // the spinner runs.
            if (path == null) {
                f.download();
                imageView.setImageBitmap(null);
                imageLoad.startAnimation(this.animation);
            } else {
                bmp = Util.loadImage(path, 1280);
                imageView.setImageBitmap(bmp);
            }
        }

        @Override
        public void clear() {
            imageLoad.clearAnimation();
            // The bitmap is recycled and dropped here so switching photos or destroying the screen
            // frees its memory.
            if (photo != null)
                photo.getPhoto().unregisterDownloadListener(this);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }

        ////// IFile.FileDownloadListener

        @Override
        public void onFileDownloadFinish(IFile.FileType fileType, boolean success) {
            // On failure nothing changes, so the spinner keeps turning and no image is shown.
            if (success) {
                // The path is read from the current photo; listeners from earlier photos were
                // removed in clear(), so this callback belongs to the photo now shown.
                bmp = Util.loadImage(photo.getPhoto().path(), 1280);
                imageView.setImageBitmap(bmp);
                imageLoad.clearAnimation();
            }
        }
    }
}
