/*
 * Square image cell that shows a media item's thumbnail, cropped to fill the cell. setItem and
 * both setThumbnail overloads first clear the previous bitmap, listener and image. Each then shows
 * a ready bitmap at once, or registers as the file's download listener and starts a download that
 * onFileDownloadFinish completes. setItem also records a position index, and it reloads only when
 * a different item object is passed.
 */
package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.SDSquareImageView;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.media.IMedia;

public class ViewImediaSquareImageView extends SDSquareImageView implements IFile.FileDownloadListener {
    /**
     * The file currently listened to. clearThumbnail unregisters it so a reused cell ignores
     * downloads for an earlier item.
     */
    private IThumbnail thumbnailFile;
    private SDBitmap thumbnail;

    public ViewImediaSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewImediaSquareImageView(Context context) {
        super(context);
    }

    private void clearThumbnail() {
        if (thumbnail != null) {
            thumbnail.release();
            thumbnail = null;
        }
        if (thumbnailFile != null) {
            thumbnailFile.unregisterDownloadListener(this);
            thumbnailFile = null;
        }
        // A null bitmap blanks the cell, so nothing from the previous item shows while a new
        // download runs.
        this.setImageBitmap(null);
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType fileType, boolean ok) {
        // On failure nothing changes and the cell stays blank.
        if (ok) {
            thumbnail = thumbnailFile.bitmap();
            this.setImageBitmap(thumbnail.getBitmap());
        }
    }

    private IMedia item;
    /**
     * Stored on every setItem call, even when the item is unchanged, so getIndex returns the
     * latest bind position.
     */
    private int index;

    public void setItem(IMedia item, int index) {
        this.index = index;
        // Identity comparison. Setting null clears the cell and leaves it empty.
        if (this.item != item) {
            clearThumbnail();
            this.item = item;
            this.setScaleType(ScaleType.CENTER_CROP);
            if (item != null) {
                thumbnailFile = item.thumbnail();
                thumbnail = item.thumbnail().bitmap();
                if (thumbnail == null) {
                    thumbnailFile.registerDownloadListener(this);
                    thumbnailFile.download();
                } else {
                    this.setImageBitmap(thumbnail.getBitmap());
                }
            }
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * A null loader only clears the cell.
     */
    public void setThumbnail(IThumbnail thumbnailLoader) {
        clearThumbnail();
        setScaleType(ScaleType.CENTER_CROP);
        if (thumbnailLoader != null) {
            thumbnailFile = thumbnailLoader;
            thumbnail = thumbnailLoader.bitmap();
            if (thumbnail == null) {
                thumbnailLoader.registerDownloadListener(this);
                thumbnailLoader.download();
            } else {
                setImageBitmap(thumbnail.getBitmap());
            }
        }
    }

    /**
     * Works like setItem but without the identity check or the index, so it always reloads. The
     * stored item is not changed.
     */
    public void setThumbnail(IMedia item) {
        clearThumbnail();
        setScaleType(ScaleType.CENTER_CROP);
        if (item != null) {
            thumbnailFile = item.thumbnail();
            thumbnail = item.thumbnail().bitmap();
            if (thumbnail == null) {
                thumbnailFile.registerDownloadListener(this);
                thumbnailFile.download();
            } else {
                setImageBitmap(thumbnail.getBitmap());
            }
        }
    }
}
