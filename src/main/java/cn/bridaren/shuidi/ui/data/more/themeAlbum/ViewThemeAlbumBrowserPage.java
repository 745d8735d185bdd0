/*
 * Shows one page of a themed photo album: it gets the page photo, crops it to the template's photo
 * slot, overlays background and frame images, places the text and voice widgets by template
 * fractions, and plays the page's voice clip. Control starts in updatePage, which drops the
 * previous page's listeners and bitmaps. It then either waits for the media download
 * (onFileDownloadFinish) or calls onGotPhoto at once. onGotPhoto picks the page template, crops
 * the photo, loads the overlays, lays everything out through updateViewSizeAndLoc and prefetches
 * the next page. setTemplate must run before a photo arrives, because onGotPhoto and tryLoadNext
 * read template and album.
 */
package cn.bridaren.shuidi.ui.data.more.themeAlbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.Voice;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbum;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbumPage;
import cn.bridaren.shuidi.background.data.theme_album.theme_album_template.ThemeAlbumPageTemplate;
import cn.bridaren.shuidi.background.data.theme_album.theme_album_template.ThemeAlbumTemplate;
import cn.bridaren.shuidi.ui.views.ViewLoadFailNew;
import cn.bridaren.shuidi.ui.widget.viewpager.LoadingView;

import java.io.File;
import java.io.IOException;

/**
 * The view is its own photo-download listener, voice-checkbox listener and player-completion
 * listener; the voice file gets a separate listener so the two downloads are handled apart.
 */
public class ViewThemeAlbumBrowserPage extends FrameLayout implements IFile.FileDownloadListener, CompoundButton.OnCheckedChangeListener, MediaPlayer.OnCompletionListener {
    /**
     * These describe a 3:4 page box fitted to the view's measured width and centred vertically;
     * startY is that box's top offset, and every template fraction is scaled against this box.
     */
    private int standardWidth;
    private int standardHeight;
    private int startY;

    private ImageView imgPhoto;
    private ImageView imgFrame;
    private LoadingView loadingView;
    private ThemeAlbumTemplate template;
    private ThemeAlbumPageTemplate pageTemplate;
    private View vgVoice;
    private CheckBox ckVoicePlay;
    private TextView textVoiceDuration;
    private TextView textView;
    private View vgText;
    private ViewLoadFailNew viewLoadFail;
    private ImageView imgBg;
    private ThemeAlbumPage page;
    private TextView textDate;

    private TextView textPage;
    private ThemeAlbum album;
    /**
     * Position of the page in the album, used for the "n/size" label, for choosing the page
     * template and for prefetching the next page.
     */
    private int size;
    private int index;

    private Bitmap bmpPhoto;
    private Bitmap bmpBg;
    private Bitmap bmpFrame;
    private MediaPlayer voicePlayer;
    private IFile.FileDownloadListener voiceOnDownloadListener;
    /**
     * playable turns true only once the voice file is local and startVoice has prepared it; until
     * then onCheckedChanged ignores taps.
     */
    private boolean isAutoPlay;
    private boolean playable;
    /**
     * True while code changes the checkbox, so onCheckedChanged can tell those changes apart from
     * user taps.
     */
    private boolean inEdit = false;

    /**
     * Must be called before any photo is shown, as onGotPhoto dereferences template without a null
     * check.
     */
    public void setTemplate(ThemeAlbumTemplate temp, ThemeAlbum album) {
        template = temp;
        this.album = album;
    }

    public ViewThemeAlbumBrowserPage(Context context) {
        super(context);
        commonInit(context);
    }

    public ViewThemeAlbumBrowserPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public ViewThemeAlbumBrowserPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    private void commonInit(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_theme_album_browser, this, true);
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        imgFrame = (ImageView) findViewById(R.id.imgFrame);
        loadingView = (LoadingView) findViewById(R.id.viewLoading);
        vgVoice = findViewById(R.id.vgVoice);
        ckVoicePlay = (CheckBox) findViewById(R.id.ckVoicePlay);
        textVoiceDuration = (TextView) findViewById(R.id.textVoiceDuration);
        textView = (TextView) findViewById(R.id.textText);
        vgText = findViewById(R.id.vgTextView);
        viewLoadFail = (ViewLoadFailNew) findViewById(R.id.viewLoadFail);
        imgBg = (ImageView) findViewById(R.id.imgBg);
        textDate = (TextView) findViewById(R.id.textDate);
        textPage = (TextView) findViewById(R.id.textPage);
        ckVoicePlay.setOnCheckedChangeListener(this);

        // One player serves every page shown in this view; startVoice stops and resets it for each
        // new clip, and release() frees it.
        voicePlayer = new MediaPlayer();
        voicePlayer.setOnCompletionListener(this);

        // On a successful voice download the clip is prepared and started, then paused at once
        // when auto-play is off, so a later tap can resume it; a failed download changes nothing.
        voiceOnDownloadListener = new IFile.FileDownloadListener() {
            @Override
            public void onFileDownloadFinish(IFile.FileType type, boolean succ) {
                if (succ) {
                    playable = true;
                    startVoice(page.getVoice().getVoiceFile().path());
                    if (!isAutoPlay)
                        pauseVoice();
                }
            }
        };

        // Retry after a failed photo download; this view is still registered as the media
        // listener, because updatePage only unregisters it when the page changes.
        viewLoadFail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewLoadFail.setVisibility(GONE);
                showLoading();
                page.getMedia().download();
            }
        });
    }

    /**
     * Acts only once a photo has been decoded; it reapplies data and layout, then starts and
     * pauses the voice so the clip is prepared but silent.
     */
    public void reloadPage(){
        if (page != null && bmpPhoto != null) {
            updateViewByData();
            updateViewSizeAndLoc();
            tryPlayVoice();
            pauseVoice();
        }
    }

    public void updatePage(ThemeAlbumPage page, int index, int size) {
        playable = false;
        // A repeat call for the same page returns early unless the failure view is showing, in
        // which case the page is loaded again.
        if (page == this.page && viewLoadFail.getVisibility() != VISIBLE)
            return;

        //different page
        if (this.page != null) {
            // Unregistering both listeners keeps late downloads for the old page from reaching
            // this view.
            this.page.getMedia().unregisterDownloadListener(this);
            if (this.page.getVoice() != null)
                this.page.getVoice().getVoiceFile().unregisterDownloadListener(voiceOnDownloadListener);
            this.page = null;
        }
        // Each ImageView is cleared after its bitmap is recycled, so it never draws a recycled
        // bitmap.
        if (bmpPhoto != null) {
            bmpPhoto.recycle();
            bmpPhoto = null;
            imgPhoto.setImageBitmap(null);
        }
        if (bmpBg != null) {
            bmpBg.recycle();
            bmpBg = null;
            imgBg.setImageBitmap(null);
        }
        if (bmpFrame != null) {
            bmpFrame.recycle();
            bmpFrame = null;
            imgFrame.setImageBitmap(null);
        }
        cancelLoading();
        viewLoadFail.setVisibility(INVISIBLE);

        // A null page, as passed by release(), leaves the view empty.
        if (page != null) {
            this.index = index;
            this.size = size;
            this.page = page;
            textDate.setText(this.page.getDataText());
            // For example index 0 and size 5 give "1/5".
            textPage.setText(String.format("%d/%d", index + 1, size));

            Voice v = page.getVoice();
            if (v == null)
                vgVoice.setVisibility(INVISIBLE);
            else {
                vgVoice.setVisibility(VISIBLE);
                // Marks the box as checked without starting playback, since setVoiceChecked
                // suppresses onCheckedChanged.
                setVoiceChecked(true);

                // This only registers the listener; the voice download itself is started by
                // tryPlayVoice or by the previous page's prefetch.
                v.getVoiceFile().registerDownloadListener(voiceOnDownloadListener);
            }

            IFile pageFile = page.getMedia();
            String path = pageFile.path();
            // A null path means the photo is not local yet; pageTemplate is cleared so
            // updateViewSizeAndLoc skips layout until onGotPhoto sets it.
            if (path == null) {
                imgPhoto.setImageBitmap(null);
                pageFile.registerDownloadListener(this);
                pageTemplate = null;
                pageFile.download();
                showLoading();
            } else {
                onGotPhoto();
            }
        }

    }

    //download the next page's photo and voice ahead of time
    private void tryLoadNext() {
        // Prefetched downloads have no listener here; when updatePage later shows that page, its
        // path is already set and onGotPhoto runs directly.
        if (index + 1 < size) {
            ThemeAlbumPage nextPage = album.itemAt(index + 1);
            IFile f = nextPage.getMedia();
            if (f.path() == null)
                f.download();
            Voice v = nextPage.getVoice();
            if (v != null && v.getVoiceFile().path() == null)
                v.getVoiceFile().download();
        }
    }

    /**
     * While the photo is still loading, playback is left to onGotPhoto, which checks isAutoPlay
     * when the photo arrives.
     */
    public void setAutoPlay(boolean play) {
        isAutoPlay = play;
        if (!play) {
            pauseVoice();
        } else if (!loadingView.isLoading()){
            tryPlayVoice();
        }
    }

    private void pauseVoice() {
        voicePlayer.pause();
    }

    private void playVoice() {
        voicePlayer.start();
    }

    /**
     * Needs a current page. When the clip is not local it only starts the download, and the voice
     * listener registered in updatePage begins playback when the download finishes.
     */
    private void tryPlayVoice() {
        Voice v = page.getVoice();
        if (v != null) {
            IFile f = v.getVoiceFile();
            String path = f.path();
            if (path == null)
                f.download();
            else {
                playable = true;
                startVoice(path);
            }
        }
    }

    private void startVoice(String path) {
        // stop and reset bring the player back to the idle state so setDataSource accepts a new
        // path; setup errors are only printed, and start is still called.
        voicePlayer.stop();
        voicePlayer.reset();
        try {
            voicePlayer.setDataSource(path);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            voicePlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The box is checked before playback starts, and the inEdit guard keeps this from calling
        // playVoice a second time.
        setVoiceChecked(true);
        voicePlayer.start();
    }

    private void onGotPhoto() {
        IFile pageFile = page.getMedia();
        Bitmap tmpBmp = Util.loadImage(pageFile.path(), 800);

        if (isAutoPlay)
            tryPlayVoice();

        // A wider-than-tall photo gets the landscape template; a square photo counts as portrait.
        if (tmpBmp.getWidth() > tmpBmp.getHeight())
            pageTemplate = template.getPageTemplate(index, true);
        else
            pageTemplate = template.getPageTemplate(index, false);
        int bmpWidth = tmpBmp.getWidth();
        int bmpHeight = tmpBmp.getHeight();
        // The slot's pixel aspect is (photo height fraction × 4/3) / width fraction, so the crop
        // keeps the full width and centres vertically: a 600×800 photo with a 0.8×0.5 slot gives
        // destHeight 500 and bmpY 150.
        int destHeight = (int) (bmpWidth * 4f / 3f / pageTemplate.getPhotoSize().width * pageTemplate.getPhotoSize().height);
        int bmpY = (bmpHeight - destHeight) / 2;
        int bmpHeight1 = destHeight;
        int bmpWidth1 = bmpWidth;
        int bmpX = 0;
        // When the photo is too short, the full height is kept and the width is centred instead:
        // 800×600 with the same slot gives destHeight 666 > 600, so bmpWidth1 = 600×0.8/0.5×3/4 =
        // 720 and bmpX = 40.
        if (bmpHeight1 > bmpHeight) {
            bmpY = 0;
            bmpHeight1 = bmpHeight;
            bmpWidth1 = (int) (bmpHeight * pageTemplate.getPhotoSize().width / pageTemplate.getPhotoSize().height * 3 / 4f);
            bmpX = (bmpWidth - bmpWidth1) / 2;
        }
        bmpPhoto = Bitmap.createBitmap(tmpBmp, bmpX, bmpY, bmpWidth1, bmpHeight1);
        // createBitmap can return the source itself when the crop covers all of it, so the source
        // is recycled only if a new bitmap was made.
        if (bmpPhoto != tmpBmp)
            tmpBmp.recycle();

        imgPhoto.setImageBitmap(bmpPhoto);

        File bgFile = pageTemplate.getBgImg();
        if (bgFile != null) {
            bmpBg = Util.loadImage(bgFile.getAbsolutePath(), 1600);
            imgBg.setImageBitmap(bmpBg);
        }

        File frameFile = pageTemplate.getFrameImg();
        if (frameFile != null){
            bmpFrame = Util.decodeFileUnthrow(frameFile.getAbsolutePath(), null);
            imgFrame.setImageBitmap(bmpFrame);
        }

        // Layout runs only after pageTemplate is set, and prefetching waits until this page is
        // showing.
        updateViewByData();
        updateViewSizeAndLoc();
        tryLoadNext();
    }

    /**
     * This setChecked is not wrapped by setVoiceChecked, so if it changes the box,
     * onCheckedChanged resumes the player whenever playable is true.
     */
    public void updateViewByData() {
        if (!TextUtils.isEmpty(page.getText())) {
            textView.setText(page.getText());
            vgText.setVisibility(VISIBLE);
        } else
            vgText.setVisibility(GONE);

        Voice v = page.getVoice();
        if (v != null) {
            vgVoice.setVisibility(VISIBLE);
            textVoiceDuration.setText(((Integer) v.getDuration()).toString() + "\"");

            ckVoicePlay.setChecked(true);
        } else
            vgVoice.setVisibility(GONE);
    }

    /**
     * With a width of 1080 and a height of 1920, the box is 1080×1440 and startY is 240. A zero
     * width before measurement skips layout, and onSizeChanged repeats it later.
     */
    public void updateViewSizeAndLoc() {
        if (pageTemplate == null)
            return;
        standardWidth = getMeasuredWidth();
        standardHeight = (int) (standardWidth * 4f / 3f);
        startY = (getMeasuredHeight() - standardHeight) / 2;

        if (standardHeight != 0) {
            updateFrameByTemplate();
            updatePhotoViewByTemplate();
            updateTextByTemplate();
            updateVoiceByTemplate();
            requestLayout();
        }
    }

    private void updatePhotoViewByTemplate() {
        if (pageTemplate == null)
            return;

        LayoutParams params = (LayoutParams) imgPhoto.getLayoutParams();
        // The photo view grows by one pixel on each side: a 0.8 width fraction at 1080 gives 864 +
        // 2 = 866 px, starting one pixel left of the slot.
        params.leftMargin = (int) (standardWidth * pageTemplate.getPhotLoc().x) - 1;
        params.width = (int) (standardWidth * pageTemplate.getPhotoSize().width) + 2;
        params.topMargin = (int) (standardHeight * pageTemplate.getPhotLoc().y) + startY - 1;
        params.height = (int) (standardHeight * pageTemplate.getPhotoSize().height) + 2;
        imgPhoto.setLayoutParams(params);

        LayoutParams textParams = (LayoutParams) textDate.getLayoutParams();
        // Centres the date in the band above the page box, but never less than 20 px from the top.
        textParams.topMargin = Math.max((startY - textDate.getMeasuredHeight()) / 2, 20);
        textDate.setLayoutParams(textParams);
    }

    private void updateFrameByTemplate() {
        if (pageTemplate == null)
            return;

        LayoutParams params = (LayoutParams) imgFrame.getLayoutParams();
        params.leftMargin = (int) (standardWidth * pageTemplate.getFrameLoc().x);
        params.width = (int) (standardWidth * pageTemplate.getFrameSize().width);
        params.topMargin = (int) (standardHeight * pageTemplate.getFrameLoc().y) + startY;
        params.height = (int) (standardHeight * pageTemplate.getFrameSize().height);
        imgFrame.setLayoutParams(params);
    }

    /**
     * Sets only the position; the size comes from the layout. There is no pageTemplate check here,
     * so it relies on updateViewSizeAndLoc having checked.
     */
    private void updateVoiceByTemplate() {
        LayoutParams params = (LayoutParams) vgVoice.getLayoutParams();
        params.leftMargin = (int) (standardWidth * pageTemplate.getVoiceLoc().x);
        params.topMargin = (int) (standardHeight * pageTemplate.getVoiceLoc().y) + startY;
        vgVoice.setLayoutParams(params);
    }

    private void updateTextByTemplate() {
        // Hidden here with INVISIBLE, whereas updateViewByData uses GONE.
        if (TextUtils.isEmpty(page.getText())) {
            vgText.setVisibility(INVISIBLE);
        } else {
            vgText.setVisibility(VISIBLE);
            LayoutParams params = (LayoutParams) vgText.getLayoutParams();
            params.leftMargin = (int) (standardWidth * pageTemplate.getTextLoc().x);
            params.width = (int) (standardWidth * pageTemplate.getTextSize().width);
            params.topMargin = (int) (standardHeight * pageTemplate.getTextLoc().y) + startY;
            params.height = (int) (standardHeight * pageTemplate.getTextSize().height);
            vgText.setLayoutParams(params);
            textView.setText(page.getText());
        }
    }

    /**
     * The image layers stay hidden while the photo downloads; cancelLoading shows them again.
     */
    private void showLoading() {
        loadingView.startLoading();

        imgBg.setVisibility(INVISIBLE);
        imgFrame.setVisibility(INVISIBLE);
        imgPhoto.setVisibility(INVISIBLE);
    }

    private void showLoadFail() {
        if (loadingView.isLoading())
            loadingView.stopLoading();
        viewLoadFail.setVisibility(VISIBLE);
    }

    private void cancelLoading() {
        loadingView.stopLoading();
        imgBg.setVisibility(VISIBLE);
        imgFrame.setVisibility(VISIBLE);
        imgPhoto.setVisibility(VISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateViewSizeAndLoc();
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean succ) {
        // Loading is cancelled on both outcomes; on failure the retry view appears over the
        // restored, empty layers.
        cancelLoading();
        if (succ)
            onGotPhoto();
        else
            showLoadFail();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //set by user, not by code
        if (!inEdit && playable) {
            Voice v = page.getVoice();
            if (v == null)
                return;
            if (isChecked)
                playVoice();
            else
                pauseVoice();
        }
    }

    /**
     * Frees the player, then reuses updatePage with a null page to unregister listeners and
     * recycle bitmaps; the size argument has no effect for a null page.
     */
    public void release() {
        if (voicePlayer != null)
            voicePlayer.release();
        updatePage(null, 0, 1);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Unchecks the box at the end of the clip without calling pauseVoice.
        setVoiceChecked(false);
    }

    private void setVoiceChecked(boolean chk) {
        // The flag brackets the change because setChecked calls onCheckedChanged synchronously.
        inEdit = true;
        ckVoicePlay.setChecked(chk);
        inEdit = false;
    }
}
