/*
 * Template grid tile that shows a cover, a title, an action button and a download progress bar.
 * setTemplate builds the cover's thumbnail file under the template directory, listens for its
 * download, and picks the downloaded or downloadable look from the template. Template downloads
 * are then driven from outside through showDownloading, updateProgress, onDownloadFinished and
 * onDownloadFailed. The last three compare the passed id with the current template's id and ignore
 * events for any other template. refreshState rebuilds the look from the template.
 */
package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.TemplateThumbnail;

/**
 * Template tile that switches between downloaded, downloadable and downloading states and shows
 * the cover from its thumbnail file.
 */
public class ViewDAlbumTemplateItem extends FrameLayout implements IFile.FileDownloadListener {
    private ImageView coverView;
    private TextView titleView;
    private TextView downloadButton;
    private ImageView notDownloadFlag;
    private ProgressBar downloadProgress;

    /**
     * Created anew for each template by setTemplate. This tile stays its download listener until
     * releaseThumbnail runs.
     */
    private TemplateThumbnail thumbnailFile;
    private SDBitmap thumbnail;

    private DAlbumTemplate template;

    /**
     * Scale for updateProgress values: with 10000, a progress of 5000 fills half the bar.
     */
    public static int MAX_PROGRESS = 10000;

    private int downloadState = 1;


    public ViewDAlbumTemplateItem(Context context) {
        super(context);
        initView(context);
    }

    public ViewDAlbumTemplateItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_item_template, this, true);
        coverView = (ImageView) findViewById(R.id.imgCover);
        titleView = (TextView) findViewById(R.id.textTitle);
        downloadButton = (TextView) findViewById(R.id.downLoadButton);
        notDownloadFlag = (ImageView) findViewById(R.id.notDownloadFL);
        downloadProgress = (ProgressBar) findViewById(R.id.downloadProgress);
        // The bar takes its max from MAX_PROGRESS when the view is created, so changing MAX_PROGRESS
        // later does not affect existing views.
        downloadProgress.setMax(MAX_PROGRESS);
    }

    /**
     * Unregistering before dropping the reference keeps the old file's completion from setting
     * this tile's cover.
     */
    private void releaseThumbnail() {
        if (thumbnailFile != null) {
            thumbnailFile.unregisterDownloadListener(this);
            thumbnailFile = null;
        }
        if (thumbnail != null) {
            thumbnail.release();
            thumbnail = null;
        }
    }

    private void showDownloaded() {
        downloadProgress.setVisibility(View.GONE);
        notDownloadFlag.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        // The ARGB string is black with alpha 0x66, so the title strip is semi-transparent over
        // the cover.
        titleView.setBackgroundColor(Color.parseColor("#66000000"));
        setButton(R.drawable.button_use_selector, "使用");
    }

    private void showDownloadable() {
        notDownloadFlag.setVisibility(View.VISIBLE);
        // The bar is INVISIBLE here but GONE in showDownloaded, so it keeps its space while the
        // template is not yet downloaded.
        downloadProgress.setVisibility(View.INVISIBLE);
        // A positive credit shows the credit-styled button with the number before the fixed
        // suffix, so credit 20 gives "20" followed by that suffix. Zero or a negative value shows
        // the plain download button.
        if (template.getCredit() > 0 && template.getCredit() != -1) {
            setButton(R.drawable.button_integral_selector, template.getCredit() + "积分");
        } else {
            setButton(R.drawable.button_download_selector, "下载");
        }

    }

    /**
     * Public so callers can switch the tile to this look when a template download starts. It hides
     * the title and shows the bar but does not reset its progress.
     */
    public void showDownloading() {
        notDownloadFlag.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        setButton(R.drawable.button_download_selector, "下载中");
        downloadProgress.setVisibility(View.VISIBLE);
    }

    /**
     * progress is read on the 0..MAX_PROGRESS scale set in initView, and ProgressBar clamps values
     * outside it. The id check drops updates for a template this tile no longer shows.
     */
    public void updateProgress(int progress, long id) {
        if (this.template != null && id == this.template.id) {
            downloadProgress.setProgress(progress);
        }
    }

    public void setButton(int resId, String buttonText) {
        downloadButton.setBackgroundResource(resId);
        downloadButton.setText(buttonText);
    }

    /**
     * A matching localID switches the tile to the downloaded look; any other id is ignored.
     */
    public void onDownloadFinished(long localID) {
        if (this.template != null && localID == this.template.id) {
            showDownloaded();
        }
    }

    /**
     * A matching id returns the tile to the downloadable look, with the button again chosen by
     * credit.
     */
    public void onDownloadFailed(long localID) {
        if (this.template != null && localID == this.template.id) {
            this.showDownloadable();
        }
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType fileType, boolean ok) {
        // setTemplate also calls this directly when the thumbnail is already on disk, so the
        // bitmap is read from the file rather than passed in.
        if (ok) {
            thumbnail = thumbnailFile.bitmap();
            coverView.setImageBitmap(thumbnail.getBitmap());
        } else {
            Log.e("TEST", "封面下载失败!");
        }
    }

    /**
     * Does nothing until a template is set, and never switches to the downloading look.
     */
    public void refreshState() {
        if (template != null) {
            if (template.hasDownloaded()) {
                this.showDownloaded();
            } else {
                this.showDownloadable();
            }
        }
    }

    public DAlbumTemplate getTemplate() {
        return template;
    }

    public void setTemplate(DAlbumTemplate template) {
        // Calls releaseThumbnail so no stale loader listener can overwrite the cover; a null
        // template would throw at template.name.
        if (this.template != template) {
            releaseThumbnail();
            this.template = template;
            titleView.setText(template.name);
            // Clears the previous template's cover before the new one loads.
            coverView.setImageBitmap(null);
            // The cover path is the template directory, then the cover name, then a fixed suffix.
            // The same path is given for both path arguments of TemplateThumbnail.
            String coverPath = PathManager.instance().dAlbumTemplateDir() + template.cover + "thumbnail.jpgti";
            thumbnailFile = new TemplateThumbnail(template.cover, coverPath, coverPath);
            // Registered before the hasDownloaded check. When the file is already present, the
            // handler is called directly instead of starting a download.
            thumbnailFile.registerDownloadListener(this);
            if (thumbnailFile.hasDownloaded()) {
                onFileDownloadFinish(IFile.FileType.kFileThumbnail, true);
            } else {
                thumbnailFile.download();
            }

            if (template.hasDownloaded()) {
                showDownloaded();
            } else {
                showDownloadable();
            }
        }
    }
}
