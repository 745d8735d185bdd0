/*
 * Download listener for the picture file. When the download ends it first unregisters itself.
 * Then, if the download succeeded and the activity is not finishing, it decodes the file at path()
 * through Util.loadImage and sets the result on the image view.
 */
package cn.bridaren.shuidi.ui.comment;

import android.widget.ImageView;

import cn.bridaren.shuidi.background.base.file.IFile;
import cn.cydevex.util.image.Util;

/**
 * Shows the picture above the comments once its file has downloaded, unless the screen has closed.
 */
class ImageLoadCallback implements IFile.FileDownloadListener {
    private final ActivityMediaComment activity;
    private final ImageView imageView;
    private final IFile file;

    ImageLoadCallback(ActivityMediaComment activity, ImageView imageView, IFile file) {
        this.activity = activity;
        this.imageView = imageView;
        this.file = file;
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean succ) {
        // Unregistering happens on success and on failure alike, so the file keeps no reference to
        // this listener or to the activity afterwards.
        file.unregisterDownloadListener(this);
        if (succ && !activity.isFinishing())
            imageView.setImageBitmap(Util.loadImage(file.path(), 800));
    }
}
