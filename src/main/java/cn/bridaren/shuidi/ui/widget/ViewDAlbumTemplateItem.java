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
import cn.bridaren.shuidi.bg.base.file.IFile;
import cn.bridaren.shuidi.bg.data.album_template.template.data_structure.AlbumTemplate;
import cn.bridaren.shuidi.bg.data.album_template.template.data_structure.TemplateCoverLoader;
import cn.bridaren.shuidi.mgr.image.loader.ImageLoader;

/**
 * Template tile that switches between downloaded, downloadable and downloading states and shows
 * the cover through ImageLoader.
 */
public class ViewDAlbumTemplateItem extends FrameLayout implements IFile.FileTypeCallback {
    private ImageView coverView;
    private TextView titleView;
    private TextView downloadButton;
    private ImageView notDownloadFlag;
    private ProgressBar downloadProgress;

    private TemplateCoverLoader thumbnailFile;
    private SDBitmap thumbnail;

    private AlbumTemplate template;

    /**
     * Progress values passed to updateProgress are on a scale of 0 to this maximum.
     */
    public static int maxProgress = 10000;

    /**
     * Only ever holds its initial value; nothing shown reads or writes it.
     */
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
        // The bar takes its max from maxProgress when the view is created, so changing maxProgress
        // later does not affect existing views.
        downloadProgress.setMax(maxProgress);
    }

    private void releaseThumbnail() {
        if (thumbnailFile != null) {
            thumbnailFile.removeListener(this);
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
        titleView.setBackgroundColor(Color.parseColor("#66000000"));
        setButton(R.drawable.button_use_selector, "使用");
    }

    private void showDownloadable() {
        notDownloadFlag.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.INVISIBLE);
        // Templates with positive points show a points-price button, for example 30 gives "30积分";
        // zero or negative points show a plain download button.
        if (template.getPoints() > 0 && template.getPoints() != -1) {
            setButton(R.drawable.button_integral_selector, template.getPoints() + "积分");
        } else {
            setButton(R.drawable.button_download_selector, "下载");
        }

    }

    public void showDownloading() {
        notDownloadFlag.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        setButton(R.drawable.button_download_selector, "下载中");
        downloadProgress.setVisibility(View.VISIBLE);
    }

    public void updateProgress(int progress, long id) {
        // Callbacks carry a template id, and a recycled view ignores updates meant for a template
        // it no longer shows.
        if (this.template != null && id == this.template.id) {
            downloadProgress.setProgress(progress);
        }
    }

    public void setButton(int resId, String buttonText) {
        downloadButton.setBackgroundResource(resId);
        downloadButton.setText(buttonText);
    }

    public void onDownloadFinished(long localID) {
        if (this.template != null && localID == this.template.id) {
            showDownloaded();
        }
    }

    public void onDownloadFailed(long localID) {
        if (this.template != null && localID == this.template.id) {
            this.showDownloadable();
        }
    }

    @Override
    public void onResult(IFile.FileType fileType, boolean ok) {
        if (ok) {
            thumbnail = thumbnailFile.getCachedBitmap();
            coverView.setImageBitmap(thumbnail.getBitmap());
            thumbnail.release();
        } else {
            Log.e("TEST", "封面下载失败!");
        }
    }

    public void refreshState() {
        if (template != null) {
            if (template.isDownloaded()) {
                this.showDownloaded();
            } else {
                this.showDownloadable();
            }
        }
    }

    public AlbumTemplate getTemplate() {
        return template;
    }

    public void setTemplate(AlbumTemplate template) {
        // Calls releaseThumbnail so no stale loader listener can overwrite the cover; a null
        // template would throw at template.title.
        if (this.template != template) {
            releaseThumbnail();
            this.template = template;
            titleView.setText(template.title);
            // Loads the cover by URL with a new ImageLoader, not through thumbnailFile.
            ImageLoader imageLoader = new ImageLoader(getContext());
            imageLoader.load(false, coverView, 0, template.coverUrl, 2);

            if (template.isDownloaded()) {
                showDownloaded();
            } else {
                showDownloadable();
            }
        }
    }
}
