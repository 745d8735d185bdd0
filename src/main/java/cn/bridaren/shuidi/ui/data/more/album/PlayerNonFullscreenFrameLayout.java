/*
 * Shows a media item's thumbnail as a still cover on a SurfaceView, inside a frame whose height
 * follows its width at a fixed ratio. setCoverFile drops any earlier cover and takes the media's
 * thumbnail. A thumbnail that already has a local path is decoded at once. Otherwise this view
 * registers as its download listener, starts the download, and decodes the file once
 * onFileDownloadFinish reports success. onBitmapLoaded paints only bitmaps tagged with the current
 * coverFile, by locking the surface canvas, cropping the bitmap in drawCover and posting the
 * frame.
 */
package cn.bridaren.shuidi.ui.data.more.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.ui.data.player.originalPlayer.Player;
import cn.bridaren.shuidi.ui.data.player.templatePlayer.TemplatePlayer;

public class PlayerNonFullscreenFrameLayout extends FrameLayout implements IFile.FileDownloadListener {
    public SurfaceView surfaceView;
    private IFile coverFile;
    private Bitmap coverBitmap;


    public PlayerNonFullscreenFrameLayout(Context context) {
        super(context);
        initSurfaceView(context);
    }

    public PlayerNonFullscreenFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceView(context);
    }

    public PlayerNonFullscreenFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSurfaceView(context);
    }

    /**
     * Unregisters from the old thumbnail so a download that finishes later no longer calls back
     * into this view, then drops the old bitmap reference when that bitmap is still unrecycled.
     */
    private void releaseCover() {
        if(null != coverFile) {
            coverFile.unregisterDownloadListener(this);
            coverFile = null;
        }

        if(null != coverBitmap && !coverBitmap.isRecycled()) {
            coverBitmap = null;
        }
    }

    private void initSurfaceView(Context context) {
        // The surface is created in every constructor, so the measure and layout code can use it
        // without a null check.
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
    }

    // Crops the center of the cover to the template player's aspect ratio and fills the view with it
    private void drawCover(Canvas canvas) {
        Rect dstRect = new Rect(0, 0, getWidth(), getHeight());

        int srcWidth = coverBitmap.getWidth(), srcHeight = coverBitmap.getHeight();
        float bitmapScale = (1.0f * srcWidth) / srcHeight;
        final float kLimitRatio = TemplatePlayer.defaultAspect;
        // Example: a 1000x500 bitmap has scale 2.0; with a limit ratio of 1.5 it is wider, so
        // srcWidth becomes 500*1.5=750, giving left=(1000-750)/2=125 and top=0.
        boolean isWidthScale = Float.compare(bitmapScale, kLimitRatio) > 0;
        if(isWidthScale) {
            srcWidth = (int) (1.0f * srcHeight * kLimitRatio);
        }
        else {
            srcHeight = (int) (1.0f * srcWidth / kLimitRatio);
        }

        int left = (coverBitmap.getWidth() - srcWidth) / 2, top = (coverBitmap.getHeight() - srcHeight) / 2;
        Rect srcRect = new Rect(left, top, left + srcWidth, top + srcHeight);
        canvas.drawBitmap(coverBitmap, srcRect, dstRect, null);
    }

    private void loadCover(String path) {
        // Decodes on the calling thread and tags the result with coverFile, so onBitmapLoaded
        // accepts it as the current cover.
        onBitmapLoaded(coverFile, Util.loadImage(path, 800));
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean isSuccess) {
        // On failure nothing is loaded and the surface keeps whatever it showed before; the file
        // type is not checked.
        if(isSuccess) {
            loadCover(coverFile.path());
        }
    }

    public void onBitmapLoaded(Object o, Bitmap bitmap) {
        // Identity check against the current thumbnail, so a bitmap whose file was replaced by a
        // later setCoverFile call is not drawn.
        if(coverFile == o) {
            coverBitmap = bitmap;
            SurfaceHolder holder = surfaceView.getHolder();
            // lockCanvas is only tried for a non-null bitmap, which drawCover needs; it returns
            // null while the surface is not ready, and then nothing is drawn.
            Canvas canvas = null != bitmap ? holder.lockCanvas() : null;
            if(null != canvas) {
                drawCover(canvas);
                holder.unlockCanvasAndPost(canvas);
            }
        }
        else {
            if(null != bitmap && !bitmap.isRecycled()) {
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Child coordinates are relative to this frame, so the surface is stretched over the full
        // width and height.
        surfaceView.layout(0, 0, right - left, bottom - top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The incoming height spec is ignored: height always comes from width, e.g. a ratio of 2
        // turns a width of 1080 into a height of 540.
        int measuredHeight = (int)(measuredWidth / Player.scaleRatio);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);

        surfaceView.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setCoverFile(IMedia info) {
        // Releasing first means a pending download of the previous thumbnail cannot overwrite the
        // new cover.
        releaseCover();

        if(null != info) {
            coverFile = info.thumbnail();
            if(null != coverFile) {
                // No path yet means the file is not local; the listener is notified via onFileDownloadFinish
                // once the file is ready.
                if(null == coverFile.path()) {
                    coverFile.registerDownloadListener(this);
                    coverFile.download();
                }
                else {
                    loadCover(coverFile.path());
                }
            }
        }
    }
}
