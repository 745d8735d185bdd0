package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.SquareImageView;
import cn.bridaren.shuidi.bg.base.file.FileLoader;
import cn.bridaren.shuidi.bg.base.file.IFile;
import cn.bridaren.shuidi.bg.data.media.MediaItem;

/**
 * Square thumbnail for a media item; loading works the same way as in the album tile.
 */
public class ViewImediaSquareImageView extends SquareImageView implements IFile.FileTypeCallback {
    private FileLoader thumbnailFile;
    private SDBitmap thumbnail;

    public ViewImediaSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewImediaSquareImageView(Context context) {
        super(context);
    }

    /**
     * Releases the bitmap and detaches the listener, then blanks the image so no old picture shows
     * while loading.
     */
    private void clearThumbnail() {
        if (thumbnail != null) {
            thumbnail.release();
            thumbnail = null;
        }
        if (thumbnailFile != null) {
            thumbnailFile.removeListener(this);
            thumbnailFile = null;
        }
        this.setImageBitmap(null);
    }

    @Override
    public void onResult(IFile.FileType fileType, boolean ok) {
        if (ok) {
            thumbnail = thumbnailFile.getCachedBitmap();
            this.setImageBitmap(thumbnail.getBitmap());
        }
    }

    private MediaItem item;
    private int index;

    public void setItem(MediaItem item, int index) {
        // The index is always updated, even when the item is unchanged and nothing is reloaded.
        this.index = index;
        // Rebinding the same item keeps the current thumbnail and listener.
        if (this.item != item) {
            clearThumbnail();
            this.item = item;
            this.setScaleType(ScaleType.CENTER_CROP);
            if (item != null) {
                thumbnailFile = item.getThumbnailFile();
                thumbnail = item.getThumbnailFile().getCachedBitmap();
                if (thumbnail == null) {
                    thumbnailFile.addListener(this);
                    thumbnailFile.isReady();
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
     * Unlike setItem, this always clears and reloads, even for the same loader.
     */
    public void setThumbnail(FileLoader thumbnailLoader) {
        clearThumbnail();
        setScaleType(ScaleType.CENTER_CROP);
        if (thumbnailLoader != null) {
            thumbnailFile = thumbnailLoader;
            thumbnail = thumbnailLoader.getCachedBitmap();
            if (thumbnail == null) {
                thumbnailLoader.addListener(this);
                thumbnailLoader.isReady();
            } else {
                setImageBitmap(thumbnail.getBitmap());
            }
        }
    }

    public void setThumbnail(MediaItem item) {
        clearThumbnail();
        setScaleType(ScaleType.CENTER_CROP);
        if (item != null) {
            thumbnailFile = item.getThumbnailFile();
            thumbnail = item.getThumbnailFile().getCachedBitmap();
            if (thumbnail == null) {
                thumbnailFile.addListener(this);
                thumbnailFile.isReady();
            } else {
                setImageBitmap(thumbnail.getBitmap());
            }
        }
    }
}
