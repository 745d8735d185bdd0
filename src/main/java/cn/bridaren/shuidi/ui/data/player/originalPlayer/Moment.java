/*
 * Base for timed slideshow moments: create picks a subclass from the frame's photo count, and each
 * moment keeps its own wall-clock play time with pause and resume. Callers start a moment, draw it
 * each frame, and ask validate whether its duration has run out, while stop resets the clock.
 * Subclasses draw through shared helpers for captions, cropped and scaled photos, fades,
 * separators and shades, all using one Paint that each helper resets first.
 */
package cn.bridaren.shuidi.ui.data.player.originalPlayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import cn.bridaren.shuidi.background.data.album.IAlbumFrame;

public abstract class Moment {
    protected static final int kPhotoSpace = 400;
    /**
     * Fade-in length in ms, so drawFadeIn reaches alpha 255 once this much time has played.
     */
    protected static final int kFadeInDuration = 200;
    /**
     * Default shade alpha; the Rect overload without a duration uses 192 / 3 * 2 = 128 instead.
     */
    private final int kShadowAlpha = 192;
    protected static final long kSinglePhotoMomentDuration = 3000;
    protected static final long kTwoPhotoMomentDuration = 4000;
    protected static final long kThreePhotoMomentDuration = 4500;
    protected static final long kBlackMomentDuration = 3000;
    protected static final float kScalePerMs = 0.00008f;
    protected static final int kBgFrameCount = 4;

    private static final String TAG = "moment";

    /**
     * -1 marks not started (beginTime) or not paused (beginPause).
     */
    protected long beginTime = -1;
    protected long beginPause = -1;

    public Moment(IAlbumFrame frame, Moment frontMoment) {
        this.albumFrame = frame;
        this.frontMoment = frontMoment;
        this.paint = new Paint();
    }

    public boolean isPauseed() {
        return -1 != beginPause;
    }

    /**
     * The first call stamps beginTime, a call while running does nothing, and a call while paused
     * resumes the clock.
     */
    public void start() {
        if (beginTime == -1)
            beginTime = System.currentTimeMillis();
        else if (beginPause != -1) {
            Log.v(TAG, "moment restart");
            // Shifts beginTime by the pause length: begun at 1000, paused at 2500, resumed at 5000
            // gives beginTime 3500, so 1500 ms stay played.
            beginTime = System.currentTimeMillis() - (beginPause - beginTime);
            beginPause = -1;
        }
    }

    /**
     * A second pause without a start overwrites the stamp, so the time between the two calls
     * counts as played.
     */
    public void pause() {
        beginPause = System.currentTimeMillis();
    }

    public long getPlayedTime() {
        // Reading the time folds in any pending pause and clears it, which resumes the clock just
        // as start does.
        if (beginPause != -1) {
            beginTime = System.currentTimeMillis() - (beginPause - beginTime);
            beginPause = -1;
        }
        return System.currentTimeMillis() - beginTime;
    }

    public boolean hasStart() {
        return beginTime != -1;
    }

    /**
     * Both beginTime and beginPause are reset, so a later start() treats the moment as new.
     */
    public void stop() {
        beginTime = -1;
        beginPause = -1;
    }

    /**
     * Play length in ms, set in subclass constructors as BlackMoment does, and compared against
     * played time by validate.
     */
    long duration;
    IAlbumFrame albumFrame;
    /**
     * The moment shown before this one, as handed to create.
     */
    Moment frontMoment;

    /**
     * Shared by every helper, which is why each one calls reset before setting its color and
     * alpha.
     */
    protected Paint paint;

    // Still valid while the played time (up to the pause, if paused) is below the duration
    public boolean validate() {
        boolean valid = true;
        if (beginPause == -1) {
            // Before start, beginTime is -1, so elapsed time exceeds any duration and the moment
            // reports invalid.
            if (System.currentTimeMillis() - beginTime >= duration)
                valid = false;
        } else if (beginPause - beginTime >= duration) {
            valid = false;
        }
        return valid;
    }

    public boolean needPrepare() {
        return false;
    }

    public void prepare() {
    }

    public abstract void release();

    public abstract void draw(Canvas canvas, Rect frame);

    /**
     * Text size is frame.bottom / 12, for example 100 for a bottom of 1200, and each line is
     * centred on frame.right.
     */
    protected void drawText(Canvas canvas, Rect frame, String text, long drawDuration) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(frame.bottom / 12.0f);

        Rect textFrame = new Rect();
        paint.getTextBounds(text, 0, text.length(), textFrame);

        float maxW = (float) frame.width() * 2.0f / 3.0f;
        // Text wider than two thirds of the frame is split at its middle character: the second
        // half goes on the lower line and the first half 1.5 text heights above it.
        if (textFrame.width() > maxW) {
            int splitIndex = text.length() / 2;
            paint.getTextBounds(text, splitIndex, text.length(), textFrame);
            // The baseline sits 1.5 text heights above the bottom edge.
            float y = frame.bottom - textFrame.height() * 1.5f;
            float x = (frame.right - textFrame.width()) / 2;
            canvas.drawText(text, splitIndex, text.length(), x, y, paint);
            y -= textFrame.height() * 1.5;
            paint.getTextBounds(text, 0, splitIndex, textFrame);
            x = (frame.right - textFrame.width()) / 2;
            canvas.drawText(text, 0, splitIndex, x, y, paint);
        } else {
            float x = (frame.right - textFrame.width()) / 2;
            float y = frame.bottom - textFrame.height() * 1.5f;
            canvas.drawText(text, x, y, paint);
        }
    }

    /**
     * Scales the bitmap to cover destRect while keeping its aspect ratio, applies scale, centres
     * it and clips overflow; a null bitmap draws nothing.
     */
    private void drawPhoto(Canvas canvas, RectF destRect, Bitmap bmp, float scale, int alpha) {
        if (null != bmp) {
            paint.reset();
            paint.setAlpha(alpha);
            paint.setAntiAlias(true);
            RectF tmpDestRect = new RectF();
            canvas.save();
            canvas.clipRect(destRect);
            float whRatio = (1.0f * bmp.getWidth()) / bmp.getHeight();
            float destWHRatio = destRect.width() / destRect.height();
            float basicDestW = destRect.width();
            float basicDestH = destRect.height();
            float destW, destH;
            // For a 400x200 bitmap in a 300x300 rect, ratio 2 > 1 gives 600x300; at scale 1.1 this
            // becomes 660x330 with left = (300 - 660) / 2 = -180 plus destRect.left.
            if (Float.compare(whRatio, destWHRatio) > 0) {
                destH = basicDestH;
                destW = destH * whRatio;
            } else {
                destW = basicDestW;
                destH = destW / whRatio;
            }
            destW *= scale;
            destH *= scale;
            tmpDestRect.left = (basicDestW - destW) / 2 + destRect.left;
            tmpDestRect.right = tmpDestRect.left + destW;
            tmpDestRect.top = (basicDestH - destH) / 2 + destRect.top;
            tmpDestRect.bottom = tmpDestRect.top + destH;
            canvas.drawBitmap(bmp, null, tmpDestRect, paint);
            canvas.restore();
        }
    }

    protected void drawPhoto(Canvas canvas, RectF destRect, Bitmap bmp, float scale) {
        drawPhoto(canvas, destRect, bmp, scale, 0xff);
    }

    protected void drawFadeIn(Canvas canvas, RectF destRect, Bitmap bmp, long drawDuration) {
        // Alpha grows linearly with played time: at 100 ms it is (int) (0.5 * 255) = 127.
        int alpha = (int) ((1.0f * drawDuration / kFadeInDuration) * 255);
        drawPhoto(canvas, destRect, bmp, 1, alpha);
    }

    protected void drawSeparate(Canvas canvas, Rect destRect) {
        paint.reset();
        paint.setColor(Color.BLACK);
        canvas.drawRect(destRect, paint);
    }

    protected void drawSeparate(Canvas canvas, RectF destRect) {
        paint.reset();
        paint.setColor(Color.BLACK);
        canvas.drawRect(destRect, paint);
    }

    /**
     * Fills calcutedRect with a centred source region of the target aspect ratio, cropping the
     * longer side, padding the cropped side by 4 px and clamping to the bitmap. For a 400x200
     * bitmap and ratio 1: h1 = 200, w1 = 204, giving left 98, right 302, top 0, bottom 200.
     */
    protected void getBasicBitmapRectForDrawInDestRect(Bitmap bmp, float destWHRatio, Rect calcutedRect) {
        float whRatio = (1.0f * bmp.getWidth()) / bmp.getHeight();
        int w1, h1;
        if (Float.compare(whRatio, destWHRatio) > 0) {
            h1 = bmp.getHeight();
            w1 = (int) (h1 * destWHRatio + 4.0f);
        } else {
            w1 = bmp.getWidth();
            h1 = (int) (w1 / destWHRatio + 4.0f);
        }
        if (w1 > bmp.getWidth())
            w1 = bmp.getWidth();
        if (h1 > bmp.getHeight())
            h1 = bmp.getHeight();
        calcutedRect.left = (bmp.getWidth() - w1) / 2;
        calcutedRect.right = calcutedRect.left + w1;
        calcutedRect.top = (bmp.getHeight() - h1) / 2;
        calcutedRect.bottom = calcutedRect.top + h1;
    }

    protected void drawShade(Canvas canvas, Rect destRect, long drawDuration) {
        paint.reset();
        paint.setColor(Color.BLACK);
        // Darkens at 192 of 255 alpha, the same as the RectF overload.
        paint.setAlpha(kShadowAlpha);
        canvas.drawRect(destRect, paint);
    }

    protected void drawShade(Canvas canvas, Rect destRect) {
        paint.reset();
        paint.setColor(Color.BLACK);
        paint.setAlpha(kShadowAlpha / 3 * 2);
        canvas.drawRect(destRect, paint);
    }

    protected void drawShade(Canvas canvas, RectF destRect) {
        paint.reset();
        paint.setColor(Color.BLACK);
        paint.setAlpha(kShadowAlpha);
        canvas.drawRect(destRect, paint);
    }

    /**
     * Photo counts 0 to 3 map to BlackMoment, SinglePhotoMoment, TwoPhotoMoment and
     * ThreePhotoMoment; larger counts are logged as errors and still get a ThreePhotoMoment.
     */
    static Moment create(IAlbumFrame frame, Moment frontMoment) {
        Log.v(TAG, "new moment");
        Moment moment;
        switch (frame.photos().size()) {
            case 0:
                moment = new BlackMoment(frame, frontMoment);
                break;
            case 1:
                moment = new SinglePhotoMoment(frame, frontMoment);
                break;
            case 2:
                moment = new TwoPhotoMoment(frame, frontMoment);
                break;
            case 3:
                moment = new ThreePhotoMoment(frame, frontMoment);
                break;
            default:
                Log.e("album", "error photo count:" + frame.photos().size());
                moment = new ThreePhotoMoment(frame, frontMoment);
                break;
        }
        return moment;
    }
}
