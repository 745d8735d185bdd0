/*
 * Shows an album cover taken from an IFile, along with an album view, play button and progress bar
 * that callers reach through public fields. setCoverFile loads the cover at once when the file has
 * content on disk; otherwise it registers for and starts a download, and the cover loads in
 * onFileDownloadFinish. onBitmapLoaded applies a bitmap only when its tag is the current file.
 * clear() unregisters the listener and empties the image, so the view can move to another file.
 */
package cn.bridaren.shuidi.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.cydevex.ui.widget.ViewClearable;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.IFile;

import java.io.File;

public class ViewAlbumOverView extends FrameLayout implements ViewClearable, IFile.FileDownloadListener {
    public View albumView;
    public View playButton;
    public ProgressBar progressBar;

    private ImageView coverImage;
    private IFile file;
    private Bitmap coverBitmap;

    public ViewAlbumOverView(Context context) {
        super(context);
        initViews(context);
    }

    public ViewAlbumOverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ViewAlbumOverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_dynamic_album_desc_content, this, true);
        albumView = findViewById(R.id.album);
        coverImage = (ImageView) findViewById(R.id.imgCover);
        playButton = findViewById(R.id.bnPlay);
        progressBar = (ProgressBar) findViewById(R.id.progressAlbum);
    }

    private void loadCover(String coverPath) {
        // The file is passed as the tag. onBitmapLoaded compares it with the current file.
        onBitmapLoaded(file, Util.loadImage(coverPath, 800));
    }

    @Override
    public void clear() {
        // Unregistering before dropping the file keeps a pending download from calling back into
        // this view for a file it no longer shows.
        if (file != null) {
            file.unregisterDownloadListener(this);
            file = null;
        }
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap = null;
        }
        coverImage.setImageBitmap(null);
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean success) {
        // file can be null here if clear() ran before this callback arrived.
        if (success && file != null)
            loadCover(file.path());
    }

    public void onBitmapLoaded(Object object, Bitmap bitmap) {
        // Identity comparison: a bitmap tagged with a file other than the current one, for example
        // after setCoverFile switched files, is not shown.
        if (file == object) {
            coverBitmap = bitmap;
            coverImage.setImageBitmap(coverBitmap);
        } else {
            if (bitmap != null && !bitmap.isRecycled()) {
            }
        }
    }

    public void setCoverFile(IFile file) {
        // clear() runs first, so the previous file's download listener is removed before the new
        // file is stored.
        clear();
        this.file = file;
        if (file == null) {
            coverImage.setImageBitmap(null);
        } else {
            String path = file.path();
            // A missing path or an empty or absent file (length 0) means the file is not local
            // yet. Preparation then loads the cover through onFileDownloadFinish.
            if (path == null || new File(path).length() == 0) {
                file.registerDownloadListener(this);
                file.download();
            } else loadCover(file.path());
        }
    }
}
