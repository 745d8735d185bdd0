/*
 * Grid cell for picking media: a thumbnail with a check mark, an optional video badge with
 * duration, and an overlay for items already imported. Check state lives in the checked field, and
 * every setChecked call reloads the mark's bitmap through BitmapCache. clear() recycles the
 * bitmaps held by the three SDImageViews.
 */
package cn.bridaren.shuidi.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.ui.bitmap.BitmapCache;
import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.SDImageView;
import cn.cydevex.ui.widget.ViewClearable;
import cn.bridaren.shuidi.R;

public class ImageViewCheckable extends FrameLayout implements Checkable, ViewClearable {
    protected SDImageView thumbnail;
    protected boolean checked;
    protected SDImageView checkedFlag;

    private View videoInfo;
    private TextView videoDuration;
    private SDImageView videoFlag;
    private View importedView;


    public ImageViewCheckable(Context context) {
        super(context);
        // Inflates with attach set to true, so the ids looked up below are children of this frame.
        LayoutInflater.from(context).inflate(R.layout.view_import_media_item, this, true);
        thumbnail = (SDImageView) findViewById(R.id.imgThumbnail);
        checkedFlag = (SDImageView) findViewById(R.id.imgCheckedFlag);
        videoInfo = findViewById(R.id.vgItemVideoInfo);
        videoDuration = (TextView) findViewById(R.id.textVideoDuration);
        videoFlag = (SDImageView) findViewById(R.id.imgVideoFlag);
        importedView = findViewById(R.id.viewHasImported);
        // Starting unchecked goes through updateCheckedImage, so the flag shows the grey mark from
        // the start.
        setChecked(false);
    }

    @Override
    public void clear() {
        thumbnail.recycle();
        checkedFlag.recycle();
        videoFlag.recycle();
    }

    protected void updateCheckedImage() {
        if (isChecked()) {
            checkedFlag.setSdBitmap(BitmapCache.instance().loadRes(getResources(), R.drawable.select_normal_2x));
        } else {
            checkedFlag.setSdBitmap(BitmapCache.instance().loadRes(getResources(), R.drawable.select_gray_2x));
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        if (checked != isChecked) {
            checked = isChecked;
        }
        // Called even when the state did not change, which is how setChecked(false) in the
        // constructor still loads an image.
        updateCheckedImage();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    protected void setImage(SDBitmap sdBitmap) {
        thumbnail.setSdBitmap(sdBitmap);
    }

    /**
     * INVISIBLE rather than GONE keeps each view's space, so the cell does not shift; an imported
     * item shows the overlay in place of the check mark.
     */
    protected void setImported(boolean isImported) {
        if (isImported) {
            importedView.setVisibility(VISIBLE);
            checkedFlag.setVisibility(INVISIBLE);
        } else {
            importedView.setVisibility(INVISIBLE);
            checkedFlag.setVisibility(VISIBLE);
        }
    }

    protected void setVideoDuration(long duration) {
        // Splits the value into quotient and remainder by 60: 125 gives "2:05", while 3725 gives
        // "62:05" because the first part is not split further.
        String s = String.format("%d:%02d", duration / 60, duration % 60);
        videoDuration.setText(s);
    }

    protected void setVideoViewState(boolean isVideo) {
        if (isVideo) {
            videoInfo.setVisibility(VISIBLE);
            videoFlag.setSdBitmap(BitmapCache.instance().loadRes(getResources(), R.drawable.flag_video_in_item));
        } else {
            // videoFlag is not cleared here. Its bitmap stays set until clear().
            videoInfo.setVisibility(INVISIBLE);
        }
    }
}
