/*
 * Shows one sticker template as a list item: its cover image, its title, and an action button
 * whose label and background show whether the template is on disk, costs credits, or is still to
 * be downloaded. setTemplate sets the first state and loads the cover. If the cover thumbnail is
 * not yet local, setTemplate registers this view as the thumbnail's download listener, and
 * onFileDownloadFinish decodes the cover and unregisters. Outside callers move the view through
 * the download with showDownload and updateProgress. updateProgress switches to showUse once the
 * transferred count reaches the total.
 */
package cn.bridaren.shuidi.ui.data.sticker.sticker_template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.sticker.sticker_template.StickerTemplate;

public class StickerTemplateView extends LinearLayout implements IFile.FileDownloadListener {
    private StickerTemplate template;
    private ImageView coverImage;
    private TextView downloadButton;
    private TextView templateName;
    private FrameLayout notDownloadLayout;
    private ProgressBar progressBar;
    /**
     * The thumbnail this view is listening to, if any. It is kept so that a later setTemplate, or
     * the finish callback, unregisters from the same object it registered with.
     */
    private IThumbnail file;

    public StickerTemplateView(Context context) {
        super(context);
        initView(context);
    }

    public StickerTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StickerTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * A null path gives a null bitmap, so setImageBitmap clears the cover instead of throwing;
     * BitmapFactory also returns null for a file it cannot decode.
     */
    private Bitmap decodeBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * All three constructors end here, so the child views are found before any public method runs.
     * Inflating with attachToRoot true makes the layout's children direct children of this
     * LinearLayout.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sticker_template_view, this, true);
        coverImage = (ImageView) findViewById(R.id.cover);
        downloadButton = (TextView) findViewById(R.id.downLoadButton);
        templateName = (TextView) findViewById(R.id.templateName);
        notDownloadLayout = (FrameLayout) findViewById(R.id.notDownloadFL);
        progressBar = (ProgressBar) findViewById(R.id.downloadProgress);
    }

    /**
     * Hides the title, shows the not-downloaded overlay and the progress bar, and sets the button
     * to the download label and background. It leaves the bar's max and progress values as they
     * were.
     */
    public void showDownload() {
        notDownloadLayout.setVisibility(VISIBLE);
        templateName.setVisibility(GONE);
        setButton(R.drawable.button_download_selector, "下载");
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Progress for any other template, or arriving before a template is set, is ignored, because
     * events are matched only by serverId. For example, with total 200 and transfered 150 the bar
     * shows three quarters. With transfered 200 the check below is met and the view switches to
     * the use state.
     */
    public void updateProgress(int total, int transfered, long id) {
        if (template == null || id != template.serverId()) {
            return;
        }
        progressBar.setMax(total);
        progressBar.setProgress(transfered);
        if (transfered >= total) {
            showUse();
        }
    }

    public void setButton(int drawableId, String str) {
        this.downloadButton.setBackgroundResource(drawableId);
        this.downloadButton.setText(str);
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean isSuccessed) {
        // The listener is removed first, so each registration gets at most one finish callback.
        // The cover is set only on success; a failed download leaves the previous image.
        this.file.unregisterDownloadListener(this);
        if (isSuccessed) {
            Bitmap bm = decodeBitmap(this.file.path());
            coverImage.setImageBitmap(bm);
        }
    }

    /**
     * Gives the same layout as the already-downloaded branch of setTemplate, plus hiding the title
     * background's counterpart overlay, so a finished download looks like a template that was
     * local from the start.
     */
    public void showUse(){
        progressBar.setVisibility(GONE);
        notDownloadLayout.setVisibility(GONE);
        templateName.setVisibility(VISIBLE);
        templateName.setBackgroundColor(Color.parseColor("#66000000"));
        setButton(R.drawable.button_use_selector, "使用");
    }

    public StickerTemplate getTemplate() {
        return template;
    }

    /**
     * A null template is ignored, and the view keeps showing the previous one. The old thumbnail
     * is unregistered before the new one is taken, so a late download of an earlier template
     * cannot replace the new cover when the view is reused.
     */
    public void setTemplate(StickerTemplate template) {
        if (template != null) {
            this.template = template;
            if (file != null) {
                file.unregisterDownloadListener(this);
            }
            file = template.thumbnail();

            templateName.setText(template.title());

            // A non-null content path means the template itself is already on disk, so the view
            // goes straight to the use state.
            if (template.fileBase.path() != null) {
                notDownloadLayout.setVisibility(GONE);
                templateName.setBackgroundColor(Color.parseColor("#66000000"));
                setButton(R.drawable.button_use_selector, "使用");
                progressBar.setVisibility(GONE);
            } else {
                notDownloadLayout.setVisibility(VISIBLE);
                // Any positive credit shows the price on the button; for example, a credit of 30
                // gives "30积分". Zero or negative gives the plain download label.
                if (template.getCredit() > 0 && template.getCredit() != -1) {
                    setButton(R.drawable.button_integral_selector, template.getCredit() + "积分");
                } else {
                    setButton(R.drawable.button_download_selector, "下载");
                }
                progressBar.setVisibility(GONE);
            }

            // A cover already on disk is decoded at once; otherwise this view subscribes and
            // onFileDownloadFinish shows it when the load completes.
            if (file.path() != null) {
                Bitmap bm = decodeBitmap(file.path());
                coverImage.setImageBitmap(bm);
            } else {
                file.registerDownloadListener(this);
                file.download();
            }
        }
    }
}
