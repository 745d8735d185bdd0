/*
 * setThemeAlbumCoverFile moves the view onto a new IFile and stops listening to the previous one.
 * If the file has a local path the cover shows at once; otherwise the view registers as listener
 * and starts a download, and onFileDownloadFinish shows the cover later. Only one decoded bitmap
 * is held. showCover sets the new bitmap before recycling the old one, so the ImageView never
 * draws a recycled bitmap. clear drops both the file and the image.
 */
package cn.bridaren.shuidi.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.cydevex.util.image.Util;

/**
 * The cover of a theme album on its description page: the cover image in a tappable container
 * (viewThemeAlbumImgContainer). A cover not yet on disk is downloaded and shown when it arrives.
 */
public class ViewThemeOverView extends FrameLayout implements IFile.FileDownloadListener {
    /**
     * Passed to Util.loadImage with the path to bound the decoded cover's size.
     */
    private static final int kCoverMaxSideLen = 1024;
    private final ImageView coverImage;
    private IFile coverFile;
    private Bitmap cover;

    public ViewThemeOverView(Context context) {
        super(context);
        FrameLayout container = new FrameLayout(context);
        container.setId(R.id.viewThemeAlbumImgContainer);
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverImage.setAdjustViewBounds(true);
        container.addView(coverImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setThemeAlbumCoverFile(IFile file) {
        if (coverFile != null)
            coverFile.unregisterDownloadListener(this);
        coverFile = file;
        if (file == null) {
            showCover(null);
        } else if (file.path() != null) {
            showCover(file.path());
        } else {
            file.registerDownloadListener(this);
            file.download();
        }
    }

    private void showCover(String path) {
        Bitmap old = cover;
        cover = path == null ? null : Util.loadImage(path, kCoverMaxSideLen);
        coverImage.setImageBitmap(cover);
        if (old != null)
            old.recycle();
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean succ) {
        // With no file set there is nothing to show. A failed download leaves the current image in
        // place.
        if (coverFile == null)
            return;
        coverFile.unregisterDownloadListener(this);
        if (succ && coverFile.path() != null)
            showCover(coverFile.path());
    }

    public void clear() {
        if (coverFile != null)
            coverFile.unregisterDownloadListener(this);
        coverFile = null;
        showCover(null);
    }
}
